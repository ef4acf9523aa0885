/*
 * Holds one parsed rule line for RttStatHelper, with precomputed hashes of type and value.
 */
package com.fenvovel.stat.helper;

final class RttEntry {
	int id;
	String value;
	int valueHash;
	String type;
	int typeHash;
	String numericArg;
	String textArg;

	RttEntry(RttStatHelper rtt) {
	}
}
