/*
 * Declares identity keys for the entry flow's attributes and flags. Each key is an Object compared
 * by reference, so a value is found by the key object itself, not by any name.
 */
package com.fenvovel.module.entry;

import com.fenvovel.module.flow.FlowConstants;

public interface EntryKeys extends FlowConstants {
    // Keys of the entry flow's attributes and flags
    Object keyReducedLimit = new Object();
    Object KEY_SPLASH_COMPLETE = new Object();
    Object keyProgressBar = new Object();
    Object KEY_STATUS_MESSAGE = new Object();
    Object KEY_ERROR_MESSAGE = new Object();
    /**
     * Some input keys reuse FlowConstants keys instead of new objects, so KEY_INPUT_TEXT and
     * KEY_PLUGIN_STOPS are the same key, stopsKey, and a value stored under one is read under the
     * other.
     */
    Object KEY_INPUT_TEXT = stopsKey;
    Object KEY_INPUT_TITLE = originKey;
    Object keyResourcesReady = new Object();
    Object KEY_INPUT_TAG = pluginActionKey;
    Object KEY_DOWNLOAD_STARTED = new Object();
    Object KEY_CARRIER_TERMS = new Object();
    Object KEY_INPUT_TAG_SUGGEST = locationKey;
    Object KEY_INPUT_MAX_LENGTH = new Object();
    Object KEY_DRILL_DOWN = new Object();
    Object KEY_MENU_TITLE = new Object();
    Object KEY_COMMUTE_LABEL = new Object();
    Object KEY_CONNECTED = new Object();
    Object KEY_ICON_HOLDER = new Object();
    Object KEY_PROGRESS = new Object();
    Object KEY_RESUMABLE = new Object();
    Object KEY_BACKGROUND = new Object();
    Object KEY_CORNER_LOGO = new Object();
    Object KEY_MAIN_TEXT = new Object();
    Object KEY_PROVIDER_LOGO = new Object();
    Object KEY_TELE_ATLAS_LOGO = new Object();
    Object KEY_MENU_FIRST = new Object();
    Object KEY_MENU_SECOND = new Object();
    Object KEY_MENU_THIRD = new Object();
    Object KEY_MENU_FOURTH = new Object();
    Object KEY_PLUGIN_CATEGORY = new Object();
    /**
     * Shares originKey with KEY_INPUT_TITLE, just as KEY_PLUGIN_RETURN_SCREEN shares locationKey
     * with KEY_INPUT_TAG_SUGGEST.
     */
    Object KEY_PLUGIN_DESTINATION = originKey;
    Object KEY_PLUGIN_HIDDEN = new Object();
    Object KEY_PLUGIN_RETURN_SCREEN = locationKey;
    Object KEY_PLUGIN_STOPS = stopsKey;
    Object KEY_SHOW_WELCOME = new Object();
    Object KEY_STARTED = new Object();
    Object KEY_STARTUP_DONE = new Object();
    Object KEY_STARTUP_TEXT = new Object();
    Object KEY_STARTUP_TIP = new Object();
    Object keyAccountInfoEntered = new Object();
    Object keyAccountStatusChecked = new Object();
    Object noProfileKey = new Object();
}
