package com.fenvovel.app.android;

import android.content.Context;
import android.content.Intent;

import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.app.shortcutapp.ShortcutManager;

public final class AndroidShortcutHandler extends ShortcutManager {

    public static ShortcutManager getInstance() {
        if (instance == null) {
            instance = new AndroidShortcutHandler();
        }

        return instance;
    }

    /**
     * Asks the launcher to add a shortcut named appName that starts FenvoVel.
     */
    @Override
    protected final void createShortcut() {
        Context context = AndroidDataManager.getInstance().context;
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(context, FenvoVel.class.getName());
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
