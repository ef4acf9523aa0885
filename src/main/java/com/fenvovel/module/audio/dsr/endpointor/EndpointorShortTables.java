/*
 * Exposes a fixed set of short-array constants as implicitly public static final interface fields,
 * every one of them zero-length.
 */
package com.fenvovel.module.audio.dsr.endpointor;

public interface EndpointorShortTables {
	short emptyShortArrayR[] = createEmptyShortArray();

	/**
	 * Returns a new zero-length short array on each call.
	 */
	static short[] createEmptyShortArray() {
		final char emptyCharsA[] = {};
		final char emptyCharsB[] = {};
		return new short[]{};
	}

	/**
	 * Each table has length zero, so a loop over it runs zero times and any indexed read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	short shortTableSUnderscore[] = {};
	short shortTableTUnderscore[] = {};
	short shortTableUUnderscore[] = {};
	short shortTableVUnderscore[] = {};
	short shortTableWUnderscore[] = {};
	short shortTableXUnderscore[] = {};
	short shortTableYUnderscore[] = {};
	short shortTableI[] = {};
	short shortTableJ[] = {};
	short shortTableZUnderscore[] = {};
	short shortTableL[] = {};
	short shortTableM[] = {};
	short shortTableN[] = {};
	short shortTableO[] = {};
	short shortTableAUnderscore[] = {};
	short shortTableBUnderscore[] = {};
	short shortTableR[] = {};

	short shortTableS[] = {};
	short shortTableT[] = {};
	short shortTableU[] = {};
	short shortTableV[] = {};
	short shortTableW[] = {};
	short shortTableX[] = {};
	short shortTableY[] = {};

	/**
	 * computeInitialized always returns true, so this flag is true once the interface's fields are
	 * initialized.
	 */
	boolean initialized = computeInitialized();

	static boolean computeInitialized() {
		final short EmptyShorts[] = {};
		return true;
	}
}
