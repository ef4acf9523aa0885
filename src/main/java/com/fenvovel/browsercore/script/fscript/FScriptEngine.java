/*
 * Runs named functions of compiled scripts through the inherited interpreter and acts as their
 * host, giving script code the current page, view, page registry and variables. invoke and
 * runScript are the entry points, and both end in runFunction. runFunction loads the script's
 * fragments into the interpreter, executes the function and, on a ScriptException, hands the
 * message to the script's own onScriptException function. Two static flags keep runs from
 * overlapping: executing marks a queued ScriptTask or an off-UI runScript, and busy marks a
 * UI-side run. Each side polls the other's flag in 50 ms sleeps before starting. External calls go
 * to the ScriptFunction handler first and fall back to the base class.
 */
package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.browsercore.api.BrowserView;
import com.fenvovel.browsercore.api.StateCallback;
import com.fenvovel.browsercore.api.ui.Callback;
import com.fenvovel.browsercore.api.ui.Page;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.DataCache;
import com.fenvovel.browsercore.script.ScriptCall;
import com.fenvovel.browsercore.script.ScriptData;
import com.fenvovel.browsercore.script.ScriptFunction;
import com.fenvovel.browsercore.script.ScriptHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;

import org.json.me.JSONException;

import java.util.Hashtable;
import java.util.Vector;

public final class FScriptEngine extends ScriptBase implements ScriptHost{
	/**
	 * Set by ScriptTask.execute and by off-UI runScript. UI-side callers wait for it at most 21
	 * sleeps of 50 ms (about 1 s), then run anyway.
	 */
	static volatile boolean executing = false;
	/**
	 * Set during a UI-side run. Off-UI runScript waits for it at most 101 sleeps of 50 ms (about 5
	 * s), then runs anyway.
	 */
	private static volatile boolean busy = false; 
	private ScriptFunction handler;
	/**
	 * runFunction overwrites the four per-run fields below on every call. getUi, getEnvironment,
	 * getContext and getVariables read them back while the script executes.
	 */
	private Page uiScreen;	
	private DataCache pageRegistry;
	private Hashtable variables;
	private BrowserView apiContext;
	BrowserCore framework;
	
   static { 
        // Names a script can resolve as externals through resolveExternal, so TRUE and FALSE
        // resolve to ONE and ZERO.
        cache.put("FAIL", FScriptEngine.FAIL);
        cache.put("FAILWITHOUTREFRESH", FScriptEngine.FAIL_WITHOUT_REFRESH);
        cache.put("CONTINUE", FScriptEngine.CONTINUE);
        cache.put("SUCCESS", FScriptEngine.SUCCESS);
        cache.put("NULL", FScriptEngine.NULL);
        cache.put("TRUE", FScriptEngine.ONE); 
        cache.put("FALSE", FScriptEngine.ZERO);
    }

    public FScriptEngine(ScriptFunction hand, DataFactory f, BrowserCore browserCore) {
        super();
        handler = hand;
        // The interpreter already exists here because ScriptBase's constructor creates it.
        interpreter.dataFactory = f; 
        framework = browserCore;
    }

    /**
     * Being synchronized lets only one thread at a time work with this engine's shared interpreter
     * state.
     */
    final synchronized Object runFunction(final ScriptData script, final String functionName, final Hashtable variables, 
    		final Page screen, final BrowserView context, final DataCache pageRegistry, Vector args) {
    	long start = System.currentTimeMillis();
        this.variables = variables;
        uiScreen = screen;
        apiContext = context;
        this.pageRegistry = pageRegistry;
        if (script != null) {
            // A missing function gives null. The onScriptException path below relies on this to
            // tell "no handler defined" from a real result.
            if (!script.fragments.containsKey(functionName)) {
                return null;
            }
            interpreter.fragments = script.fragments;
            interpreter.table = script.table;
            // Each call that has a script gets fresh locals. With a null script the interpreter
            // keeps whatever fragments, table, names and locals the previous run left.
            interpreter.locals = new Hashtable();
            script.fragments.get(functionName);
            interpreter.names = script.names;
        } 
        
        if (args == null) {
            args = new Vector();
        }
        Object ret = null; 
        try {
            ret = super.execute(functionName, args);                        
            // A null script returns here and skips interpreter.cleanup.
            if(script==null) return ret;
        } catch (ScriptException ex) {
        	// For example: "Exception occured in function: onLoad, page: home, message: ...".
        	String msg ="Exception occured in function: "+functionName+", page: "+screen.getPageName() +
        						", message: "+ex.getMessage();               
            // The handler's own failure returns FAIL directly instead of recursing into
            // itself.
            if (functionName.equalsIgnoreCase("onScriptException")){  //to avoid infinite loop               
            	return FScriptEngine.FAIL;
            } else {   
            	// The handler receives a fresh argument list that holds only the message text.
            	args = new Vector();
            	args.addElement(msg);

            	// Re-entering this synchronized method on the same thread is allowed, because Java
            	// monitors are reentrant.
            	ret = runFunction(script, "onScriptException", variables, screen, context, pageRegistry, args);
            	// A null result means the script defines no onScriptException, so FAIL is
            	// used.
            	if (ret!=null) {
            		return ret;
            	}
            }           
            return FScriptEngine.FAIL;
        }
        // Cleanup runs only after a successful run with a script.
        interpreter.cleanup(script);//Clean up after execution is done
        return ret;
    }

    /**
     * On the UI thread this runs now and returns the script result. On any other thread it queues
     * a ScriptTask and returns SUCCESS at once, not the script result.
     */
    public final Object invoke(ScriptData script, String functionName, Hashtable variables, Page screen, BrowserView context, DataCache pageRegistry, Vector args) {
    	Object ret = null;
    	// isReady() decides between running now and deferring the run to the UI manager's callback
    	// queue.
    	if (framework.getUiManager().isReady()) {
            //synchronous
    		busy = true;
    		try {
                int k=0;
                while(executing && k<=20){ 
                	k++;
                	try { 
                        Thread.sleep(50);
                      } catch(InterruptedException ex) {   }
                }
                ret = runFunction(script, functionName, variables, screen, context, pageRegistry, args);                                       
            }catch (Exception ex) {
            	// Anything that escapes runFunction reports state 1 to the UI connector, if one is
            	// set, and the call returns FAIL.
            	StateCallback stateCallback = framework.getUiConnector();
            	if(stateCallback!=null)
            		stateCallback.onState(1);
            	ret = FAIL;
            }finally{
        		// busy is cleared even on failure, so off-UI runScript callers don't have to sit
        		// through their full wait.
        		busy = false;
        	}
        } else {            
        	// The task captures every argument so the later run gets the same inputs.
        	Callback cb = new ScriptTask(this, script, functionName, variables, screen, context, pageRegistry, args);
        	framework.getUiManager().addCallback(cb);
            ret = SUCCESS;
        }
    	return ret;
    }

    

    protected final Object resolveExternal(String id) throws ScriptException {
        if (cache.containsKey(id)) {
            return cache.get(id);
        }
        throw new ScriptException("Unrecognized External: "+id);
    }
    
    protected final Object callExternal(String functionObjectId, Vector targs) throws ScriptException {
    	Object ret = null;    	   	
        try{
			ret = handler.call(functionObjectId, targs, this);
		}catch (Exception ex) {
			if(ex instanceof ScriptException)
				throw (ScriptException)ex;
			// JSONException is rethrown unchecked. Other exceptions are reported as ScriptException.
			if(ex instanceof JSONException)
				throw rethrowUnchecked(ex);
			throw new ScriptException(ex.toString());
		}

        // A null from the handler means it did not take the call. The base class then decides, and
        // its default throws ScriptException.
        if (ret == null) {
            return super.callExternal(functionObjectId, targs);
        }
        return ret;
    }

    public final Hashtable getVariables() {
        return variables;
    }

    public final void setVariable(ScriptCall var, String val) {
        // Assignments go to the framework and are not stored in the variables table.
        framework.handleScriptCommand(var, val);
    }

    public final void setCallback(ScriptFunction hand) {
        handler = hand;
    }

    public final Page getUi() {
        return uiScreen;
    }
    
    public final Object runScript(ScriptData script, String functionName, Hashtable variables, Page screen, BrowserView context, DataCache pageRegistry, Vector args) {
    	Object ret = null;
    	// Unlike invoke, this never queues; both branches run the function on the calling thread.
    	if (framework.getUiManager().isReady()) {
            //synchronous
    		busy = true;
            int k = 0;
            while(executing && k<=20){ 
            	k++;
            	try { 
                    Thread.sleep(50);
                  } catch(InterruptedException ex) {   }
            }
        }else{
        	int k=0;
            // The off-UI side waits on busy and then sets executing, which holds off UI-side
            // callers until this run ends.
            while(busy && k<=100){ 
            	k++;
            	try { 
                    Thread.sleep(50);
                  } catch(InterruptedException ex) {   }
            }
        	executing = true;
        }
        try {
        	ret = runFunction(script, functionName, variables, screen, context, pageRegistry, args);                                       
        }catch (Exception ex) {
        	StateCallback stateCallback = framework.getUiConnector();
        	if(stateCallback!=null)
        		stateCallback.onState(1);
        	ret = FAIL;
        }finally{
    		// Both flags are cleared, whichever branch ran.
    		busy = false;
    		executing = false;
    	}
    
		return ret;
    }

	protected final Object rejectInternal(String name) throws ScriptException {
		throw new ScriptException("Unrecognized External: "+name);
	}
	
	public final void applyRecord(DataBuffer block, int localPageId) {
		// pageIndex comes from the latest onPageEvent. Before any event it is -1, so the label
		// registered under -1 with setLabel is the one used.
		String label = super.getLabel(pageIndex);				
		Vector args = new Vector();
		args.addElement(block);
		args.addElement(new Long(localPageId));
		try {
			// Calls the labelled function with the buffer and the page id boxed as a Long. A
			// ScriptException is swallowed, so the caller never learns of it.
			interpreter.invoke(label, args);
		} catch (ScriptException ex) {  }
	}
		
	public final BrowserView getEnvironment() {
		return apiContext;
	}
	
	protected final void rejectExternal(String url) throws ScriptException {
		throw new ScriptException("Unrecognized External: "+url);
	}
	
	public final DataCache getContext() {
		return pageRegistry;
	}

	
	private int pageIndex = -1;

	public final BrowserCore getEngine() {
		return framework;
	}
	

	/**
	 * Reports whether the bytecode loads. It resets fragments, locals and table, loads the
	 * bytecode and names, and returns false on ScriptException. On success it cleans up and
	 * returns true.
	 */
	public final boolean canRun(final ScriptData script) {
		interpreter.fragments = new Hashtable();
		interpreter.locals = new Hashtable();
		interpreter.table = null;
		try {
			interpreter.load(script.bytecode, script.names);
		} catch (ScriptException ex) {
			return false;
		}
		interpreter.cleanup(script);
    	return true;
	}

	public final void onPageEvent(String eventCode, int pageid, DataBuffer data, String sessionUrl, String pageUrl, boolean close) {
		pageIndex = pageid;	
		framework.handlePageEvent(eventCode, pageid, data, sessionUrl, pageUrl, close);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Casting to the type parameter gets the checked exception past the compiler. The
		// RuntimeException return type only lets callers write "throw rethrowUnchecked(ex)", since
		// this method never returns.
		throw (T) thrown;
	}
}
