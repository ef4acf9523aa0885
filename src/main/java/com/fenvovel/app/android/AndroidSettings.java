package com.fenvovel.app.android;

import com.fenvovel.app.ResourceManager;

public final class AndroidSettings extends ResourceManager {

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new AndroidSettings();
        }

        return instance;
    }
}
