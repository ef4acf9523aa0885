/*
 * Abstract holder whose constructor fills view from the subclass's createView hook.
 */
package com.fenvovel.module.nav.easydial;

public abstract class EasyDialHost {
    public EasyDialView view;

    public EasyDialHost() {
        view = createView();
    }

    protected abstract EasyDialView createView();
}
