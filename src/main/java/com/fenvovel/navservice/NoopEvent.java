package com.fenvovel.navservice;

/**
 * Implementation of the NOOP controller event, which results in no action at all.
 */

final class NoopEvent extends ControllerEvent {

    /**
     * Create a NOOP event.
     */
    NoopEvent(int op, int interval, String param) {
        super(0, 0, null);
    }
    
    @Override
    final void execute() {}
}
