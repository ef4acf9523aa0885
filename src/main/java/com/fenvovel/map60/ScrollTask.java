/*
 * Scrolls the view in ten steps. Each step sends the controller an input event carrying one eighth
 * of its pending offset, with the x step negated.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.uilite.Toolkit;

/**
 * Scrolls the map view in timed steps
 */
final class ScrollTask implements Runnable {

    private MapViewController map;

    /** Pointer to map */
    ScrollTask(MapViewController map) {
        this.map = map;
    }

    @Override
    public final void run() {
        int stepX = -this.map.pendingOffsetX / 8;
        int stepY = this.map.pendingOffsetY / 8;

        int elapsed = 0;
        while (elapsed < 100) {
            InputEvent event = ((Toolkit) map.themeManager).createEvent(11, 2, 0, null);
            event.setModifiers(stepX);
            event.setFlags(stepY);
            this.map.handleEvent(event);
            elapsed += 10;
            try {
                // The pause grows by 10 ms each step, from 10 up to 100, so the ten steps take
                // about 550 ms; with a pendingOffsetX of 80, each event carries -10.
                Thread.sleep(elapsed);
            } catch (InterruptedException e) {
            }
        }
    }
}
