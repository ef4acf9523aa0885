/*
 * Base host that owns a ScriptInterpreter built with this object as its owner, plus a table
 * mapping page ids to function labels. Its external hooks all throw ScriptException("Unrecognized
 * External: ...") until a subclass overrides them. execute hands calls straight to the
 * interpreter.
 */
package com.fenvovel.browsercore.script.fscript;

import com.fenvovel.framework.data.DataBuffer;

import java.util.Hashtable;
import java.util.Vector;

class ScriptBase {	
	private int counter = 0;
	protected ScriptInterpreter interpreter;    
    private Hashtable labels;
    
    public ScriptBase() {    	
        interpreter = new ScriptInterpreter(this); 
        labels = new Hashtable();
    }
    
    protected Object resolveExternal(String name) throws ScriptException {
        throw new ScriptException("Unrecognized External: "+name);
    }
    
    protected Object callExternal(String name, Vector args) throws ScriptException {
        throw new ScriptException("Unrecognized External: "+name);
    }
    
    public String getLabel(int page) {
        // Returns null for a page with no label.
        return (String)labels.get(new Integer(page));
    }
    
    public void setLabel(int page, String label) {
        labels.put(new Integer(page), label);
    }

    public void onPageEvent(String pageEventType, int localPageId, DataBuffer dataBufferObject,
    		String pageForward, String sessionForward, boolean pageBackWithData) {} 
    
    protected Object rejectInternal(String name) throws ScriptException {
		throw new ScriptException("Unrecognized External: "+name);
	}
    
    /**
     * Final, so every run goes through interpreter.invoke.
     */
    public final Object execute(String name, Vector args) throws ScriptException {
        return interpreter.invoke(name, args);
    }

	protected void rejectExternal(String url) throws ScriptException {
		throw new ScriptException("Unrecognized External: "+url);
	}

	/**
	 * Starts at 0 and returns the value before incrementing: 0, 1, 2 and so on.
	 */
	public int nextId() {
		return counter++;
	}
}
