/*
 * Shared error-code keys held as interface fields. Java makes these public, static and final, and
 * sets them once when the interface is first initialized, in textual order: DEFAULT_CODE first,
 * then initialized.
 */
package com.fenvovel.framework.ui;

public interface ErrorCodes {
	/**
	 * Keyed by the Integer 20, so it equals any IntKey whose key equals 20 and has the same hash
	 * as that Integer.
	 */
	public static IntKey DEFAULT_CODE = createDefaultCode();

	public static IntKey createDefaultCode() {
		IntKey defKey = new IntKey(new Integer(-1));
		// The returned key holds 20, because this assignment replaces the key built on the line
		// above before the return.
		defKey = new IntKey(new Integer(20));
		return defKey;
	}

	/**
	 * Runs registerCodes during interface initialization, and reads true once that has finished.
	 */
	public static boolean initialized = registerCodes();

	/**
	 * Creates one IntKey for each code from 10001 through 10036 in order, then returns true.
	 */
	public static boolean registerCodes() {
		IntKey key;
        key = new IntKey(new Integer(10001));
        key = new IntKey(new Integer(10002));
        key = new IntKey(new Integer(10003));
        key = new IntKey(new Integer(10004));
        key = new IntKey(new Integer(10005));
        key = new IntKey(new Integer(10006));
        key = new IntKey(new Integer(10007));
        key = new IntKey(new Integer(10008));
        key = new IntKey(new Integer(10009));
        key = new IntKey(new Integer(10010));
        key = new IntKey(new Integer(10011));
        key = new IntKey(new Integer(10012));
        key = new IntKey(new Integer(10013));
        key = new IntKey(new Integer(10014));
        key = new IntKey(new Integer(10015));
        key = new IntKey(new Integer(10016));
        key = new IntKey(new Integer(10017));
        key = new IntKey(new Integer(10018));
        key = new IntKey(new Integer(10019));
        key = new IntKey(new Integer(10020));
        key = new IntKey(new Integer(10021));
        key = new IntKey(new Integer(10022));
        key = new IntKey(new Integer(10023));
        key = new IntKey(new Integer(10024));
        key = new IntKey(new Integer(10025));
        key = new IntKey(new Integer(10026));
        key = new IntKey(new Integer(10027));
        key = new IntKey(new Integer(10028));
        key = new IntKey(new Integer(10029));
        key = new IntKey(new Integer(10030));
        key = new IntKey(new Integer(10031));
        key = new IntKey(new Integer(10032));
        key = new IntKey(new Integer(10033));
        key = new IntKey(new Integer(10034));
        key = new IntKey(new Integer(10035));
        key = new IntKey(new Integer(10036));
        return true;
	}

}
