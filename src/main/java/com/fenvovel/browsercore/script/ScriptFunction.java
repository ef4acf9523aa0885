/*
 * Callback registered on a ScriptHost through setCallback; call receives a function name, the
 * arguments and the host.
 */
package com.fenvovel.browsercore.script;

import com.fenvovel.browsercore.script.fscript.ScriptException;

import java.util.Vector;

public interface ScriptFunction {
    Object call(String functionName, Vector args, ScriptHost scriptHost) throws ScriptException, org.json.me.JSONException;
}
