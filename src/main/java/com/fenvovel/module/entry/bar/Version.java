/*
 * Holds a label with major and minor numbers, both starting at 1.
 */
package com.fenvovel.module.entry.bar;

public final class Version
{
	public String label;
	public int major = 1;
	public int minor = 1;
	
	public Version() {
	}
	
	/**
	 * Formats as label [major, minor], e.g. "x [1, 1]".
	 */
	@Override
	public final String toString() {
		StringBuffer s = new StringBuffer();
		
		s.append(label);
		s.append(" [");
		s.append(major);
		s.append(", ");
		s.append(minor);
		s.append("]");
		
		return s.toString();
	}

}
