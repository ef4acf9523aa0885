/*
 * Adds a pressed flag to an anchored image decoration: activate, deactivate and setActiveOption
 * set or clear it, deactivateIfMissed clears it when a point misses hitTest, and isPressed reports
 * it. The constructor starts released and enabled.
 */
package com.fenvovel.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;

public class ToggleDecoration extends AnchoredImageDecoration {
    private boolean activated;

    public ToggleDecoration(final int image, final int anchor, final int index, final MapEngine map,
        final int inlineXOffset, final int inlineYOffset) {
        super(image, anchor, index, map, inlineXOffset, inlineYOffset);
        activated = false;
        enabled = true;
    }

    public final void deactivateIfMissed(final int x, final int y) {
        if (!hitTest(x, y)) {
            activated = false;
        }
    }

    public final void activate() {
        activated = true;
    }

    public final void deactivate() {
        activated = false;
    }

    /** Option 0 is the pressed state (a tap on the image), option 1 the released one. */
    public final boolean isOnFirstOption(final int x, final int y) {
        return hitTest(x, y);
    }

    /**
     * Any option other than 0, such as 1 or -1, releases.
     */
    public final void setActiveOption(final int option) {
        activated = option == 0;
    }

    @Override
    public final boolean isPressed() {
        return activated;
    }
}
