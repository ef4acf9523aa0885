/*
 * A Runnable that delivers one code to one handler, letting FlowState post BaseFlow notifications
 * through a TaskPoster instead of calling them directly.
 */
package com.fenvovel.flow;

final class ListenerNotifier implements Runnable {
    private CommandHandler listener;

    private int code;

    ListenerNotifier(FlowState state, CommandHandler listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public final void run() {
        listener.handleCommand(code);
    }
}
