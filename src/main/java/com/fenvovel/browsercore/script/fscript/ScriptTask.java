/*
 * Deferred script run queued by FScriptEngine.invoke when the UI manager is not ready. It keeps
 * the call's arguments and replays them through runFunction when the UI manager calls execute.
 */
package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.DataCache;
import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.ScriptHost;

import java.util.Hashtable;
import java.util.Vector;

final class ScriptTask implements Callback {
	private FScriptEngine owner;
	private ScriptData script;
	private String functionName;
	private Hashtable params;
	private Object result;
	private Page uiScreen;
	private BrowserView apiContext;
	private DataCache framework;
	private Vector args;
	
	ScriptTask(FScriptEngine script, 
						 ScriptData script1,
						 String functionName,
						 Hashtable params,
						 Page screen,
						 BrowserView context,
						 DataCache pageRegistry,
						 Vector args){
		owner = script;
		this.script = script1;
		this.functionName = functionName;
		this.params = params;
		uiScreen = screen;
		apiContext = context;
		framework = pageRegistry;
		this.args = args;
	}
	
	public final void execute() {
		try{
			// While this is true, invoke and UI-side runScript on other threads wait before
			// starting their own runs.
			FScriptEngine.executing = true;		
			result = owner.runFunction(script, functionName, params, uiScreen, 
					apiContext, framework, args);
			// A FAIL result makes the framework resume its current state.
			if(result!=null && result.equals(ScriptHost.FAIL)){
				owner.framework.resumeCurrent();
			}
		}finally{
			// Cleared in finally so a throwing run does not leave other callers waiting.
			FScriptEngine.executing = false;
		}
	}
}
