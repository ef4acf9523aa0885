package com.fenvovel.app;

/**
 * The name under which the map decorations reach the app for its UI factory: the app itself.
 */
public final class UiManager {

    private UiManager() {
    }

    public static BaseApplication getInstance() {
        return BaseApplication.getInstance();
    }
}
