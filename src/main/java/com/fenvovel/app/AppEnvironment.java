package com.fenvovel.app;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.ui.uilite.ScreenHolder;

/**
 * The name under which the map decorations reach the app's strings, screen size and message
 * formatter: each hands on to the app's own service.
 */
public final class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private AppEnvironment() {
    }

    public static AppEnvironment getInstance() {
        return INSTANCE;
    }

    public ResourceStore getStringTable() {
        return BaseApplication.getInstance().getResourceStore();
    }

    public int getDisplayWidth() {
        return ScreenHolder.getScreen().getWidth();
    }

    public int getDisplayHeight() {
        return ScreenHolder.getScreen().getHeight();
    }

    /**
     * The formatter of the string table's templates: this environment (see format).
     */
    public AppEnvironment getFormatter() {
        return this;
    }

    /**
     * Replaces each "${i}" of the template with values[i], as the tooltip does with the same
     * string (1025). A null template or array gives null.
     */
    public String format(String template, String[] values) {
        if (template == null || values == null) {
            return null;
        }
        String text = template;
        for (int i = 0; i < values.length; i++) {
            String tag = "${" + i + "}";
            int index = text.indexOf(tag);
            if (index != -1) {
                text = text.substring(0, index) + values[i] + text.substring(index + tag.length());
            }
        }
        return text;
    }
}
