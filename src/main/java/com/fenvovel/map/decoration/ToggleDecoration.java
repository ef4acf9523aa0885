package com.fenvovel.map.decoration;

import com.fenvovel.sdk.api.map.MapEngine;

/**
 * Anchored image whose pressed state is a flag. activate sets it; deactivate or a tap outside the
 * image clears it.
 */
public class ToggleDecoration extends AnchoredImageDecoration {
    private boolean active2;

    public ToggleDecoration(final int image, final int anchor, final int index, final MapEngine map,
        final int inlineXOffset, final int inlineYOffset) {
        super(image, anchor, index, map, inlineXOffset, inlineYOffset);
        active2 = false;
        enabled = true;
    }

    public final void deactivateIfMissed(final int x, final int y) {
        // A tap inside leaves the state unchanged.
        if (!hitTest(x, y)) {
            active2 = false;
        }
    }

    public final void activate() {
        active2 = true;
    }

    public final void deactivate() {
        active2 = false;
    }

    /** Option 0 is the pressed state (a tap on the image), option 1 the released one. */
    public final boolean isOnFirstOption(final int x, final int y) {
        return hitTest(x, y);
    }

    public final void setActiveOption(final int option) {
        active2 = option == 0;
    }

    @Override
    public final boolean isPressed() {
        return active2;
    }
}
