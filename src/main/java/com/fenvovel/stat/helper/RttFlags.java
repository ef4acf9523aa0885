/*
 * Records which marker kinds (#A, #U, #I) one stat id has rules for.
 */
package com.fenvovel.stat.helper;

final class RttFlags {
	boolean activeFlag = false;
	boolean updateFlag = false;
	boolean idleFlag = false;

	RttFlags(RttStatHelper rtt) {
	}
}
