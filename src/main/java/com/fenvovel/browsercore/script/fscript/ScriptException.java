/*
 * Checked exception used for script lookup and execution failures.
 */
package com.fenvovel.browsercore.script.fscript;

public final class ScriptException extends Exception{
	public ScriptException() {
		super();
	}
	
	public ScriptException(String msg) {
		super(msg);
	}
}
