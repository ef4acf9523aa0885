/*
 * Node holding a type code and a value, with left, right and next links.
 */
package com.fenvovel.browsercore.script.fscript;

final class ScriptNode {
	public static int TYPE_NULL = 0;
	public static int TYPE_VALUE = 1;
	public int type;
	public Object value;
	public ScriptNode left;
	public ScriptNode right;
	public ScriptNode next;
	
    public final String toString() {  
    	return new String("Type="+type+" Value="+value);
    }
}
