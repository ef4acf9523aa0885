/*
 * Contract for running page scripts against a page, a view and a data cache, plus constants shared
 * by every implementation. FAIL, SUCCESS, CONTINUE, NULL and FAIL_WITHOUT_REFRESH are distinct
 * plain objects, so results can be told apart only by identity with ==.
 */
package com.fenvovel.browsercore.script;

import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.DataCache;
import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;
import java.util.Vector;

public interface ScriptHost {
    public static final Object FAIL = new Object();
    public static final Object SUCCESS = new Object();
    public static final Object CONTINUE = new Object();
    public static final Object NULL = new Object();
    public static final Object FAIL_WITHOUT_REFRESH = new Object();
    /**
     * The script's NULL value (the one resolveExternal gives for "NULL").
     */
    public static final Object NULL_VALUE = NULL;
    public static final Long ONE = new Long(1);
    public static final Long ZERO = new Long(0);
    /**
     * Interface fields are static and final, so every implementation shares this single table; the
     * reference is fixed, but its contents can change.
     */
    public static final Hashtable cache = new Hashtable();

    Object invoke(ScriptData scriptData, String functionName, Hashtable variables, Page uiPage, BrowserView browserView, DataCache dataStub, Vector args);

    Hashtable getVariables();

    void setVariable(ScriptCall scriptCall, String value);

    void setCallback(ScriptFunction scriptFunction);

    void applyRecord(DataBuffer dataBuffer, int localPageId);

    boolean canRun(ScriptData scriptData);

    BrowserCore getEngine();

    Object runScript(ScriptData scriptData, String functionName, Hashtable variables, Page uiPage, BrowserView browserView, DataCache dataStub, Vector args);

    Page getUi();

    DataCache getContext();

    BrowserView getEnvironment();
}
