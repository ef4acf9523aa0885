package com.fenvovel.framework.handset;

/**
 * Mutable pair of ints with public fields; both start at 0, and the accessors add no checks.
 */
public class IntPair {
	
	/**
	 * First integer
	 */
	public int first;
	
	/**
	 * Second integer
	 */
	public int second;
	
	/**
	 * Default constructor
	 */
	public IntPair() {
		super();
	}
	
	/**
	 * Getter
	 */
	public int getFirst() {
		return first;
	}
	/**
	 * Setter
	 */
	public void setFirst(int first) {
		this.first = first;
	}
	/**
	 * Getter
	 */
	public int getSecond() {
		return second;
	}
	/**
	 * Setter
	 */
	public void setSecond(int second) {
		this.second = second;
	}
	
	
}
