package com.fenvovel.browsercore.script.fscript;

import java.util.Vector;

/**
 * One named script function cut from the page bytecode: its parameter names, its byte range in
 * the bytecode and a copy of those bytes.
 */
public final class ScriptNode2 {
    public Vector parameters;
    public int start;
    public int end;
    public byte[] code;
}
