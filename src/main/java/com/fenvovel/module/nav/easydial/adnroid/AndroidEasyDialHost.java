/*
 * Final host whose createView hook returns a new AndroidEasyDialView, so each instance's view
 * starts as that type.
 */
package com.fenvovel.module.nav.easydial.adnroid;

import com.fenvovel.module.nav.easydial.EasyDialHost;
import com.fenvovel.module.nav.easydial.EasyDialView;

public final class AndroidEasyDialHost extends EasyDialHost {
    @Override
    protected final EasyDialView createView() {
        return new AndroidEasyDialView();
    }
}
