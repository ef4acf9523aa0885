/*
 * When this page stops, it turns the checked rows of an on-screen tree into one bitmask and stores
 * it in the flow context under optionsKey. A checked EditableItem at row i adds values[i], taken
 * from traffic item 15, to the mask.
 */
package com.fenvovel.module.nav.routeconfirm.android;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmPage;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.EditableItem;

/**
 * Android binding for <code>RouteConfirmPage</code>.
 */

public final class AndroidRouteConfirmFlags extends RouteConfirmPage{

    /**
     * Constructs AndroidRouteConfirmFlags.
     * @param sv
     * @param disp
     */
    public AndroidRouteConfirmFlags(final AudioHost sv, final Toolkit disp) {
        super(sv, disp);
    }

    /** {@inheritDoc} */
    @Override
    protected final void stop() {
        // Row i maps to values[i], so these values must follow the order of the tree's rows.
        final int[] values = ServerProxyRegistry.getInstance().getTraffic().getItem(15).getValues();
        final Container tree = (Container) currentScreen.getParent().getChild(0);

        int options = 0;
        // When the first child is missing or is not a Tree, the loop is skipped and 0 is still
        // stored.
        if (tree != null && tree instanceof Tree) {
            // Only as many rows as there are values are read; with 5 rows and 3 values, rows 3 and
            // 4 are ignored.
            final int n = tree.countChildren() > values.length ? values.length : tree.countChildren();
            for (int i = 0; i < n; i++) {
                final Component child = tree.getChild(i);
                // The values are ORed, so checked rows 0 and 2 with values 1 and 4 give options 5.
                // Rows that are not EditableItem add nothing.
                if (child instanceof EditableItem && ((EditableItem)child).isChecked()) {
                    options |= values[i];
                }
            }
        }
        context.putInt(optionsKey, options);
    }
}
