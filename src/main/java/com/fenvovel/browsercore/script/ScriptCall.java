package com.fenvovel.browsercore.script;

/**
 * A call record made of an opcode, a target name, a value and a flag.
 */
public class ScriptCall {
    int opcode;
    Object value;
    String name;
    boolean flag;

    public ScriptCall() {
    }

    public ScriptCall(int i, Object obj) {
        this.opcode = i;
        this.value = obj;
    }

    /**
     * createView uses this form with opcode 8 and the page component name.
     */
    public ScriptCall(int i, String str, Object obj, boolean z) {
        this.opcode = i;
        this.name = str;
        this.value = obj;
        this.flag = z;
    }

    public int getOpcode() {
        return this.opcode;
    }

    public void setOpcode(int i) {
        this.opcode = i;
    }

    public void setValue(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public boolean isFlag() {
        return this.flag;
    }
}
