/*
 * Holds one script call as an opcode, a value, a name and a flag; through its methods, only the
 * opcode and the value can be changed after construction.
 */
package com.fenvovel.browsercore.script;

public class ScriptCall {
    int opcode;
    Object value;
    String name;
    boolean flag;

    public ScriptCall() {
    }

    public ScriptCall(int opcode, Object value) {
        this.opcode = opcode;
        this.value = value;
    }

    /**
     * createView uses this form with opcode 8, the page's component name and the script text as
     * the value.
     */
    public ScriptCall(int opcode, String name, Object value, boolean flag) {
        this.opcode = opcode;
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public int getOpcode() {
        return this.opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public void setValue(Object value) {
        this.value = value;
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
