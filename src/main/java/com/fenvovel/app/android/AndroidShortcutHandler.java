package com.fenvovel.app.android;

import com.fenvovel.app.shortcutapp.ShortcutManager;

public final class AndroidShortcutHandler extends ShortcutManager {

    public static ShortcutManager getInstance() {
        if (instance == null) {
            instance = new AndroidShortcutHandler();
        }

        return instance;
    }

}
