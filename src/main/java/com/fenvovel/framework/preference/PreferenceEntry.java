/*
 * Holds one preference: a type code, a description, a priority, a label and parallel arrays of
 * option names and int values. PreferenceSet.parseEntries fills it and puts each value and its
 * name at the same index.
 */
package com.fenvovel.framework.preference;

public class PreferenceEntry {
	
	public short type;
	/**
	 * For type 4 entries parseEntries may append "|priority|confi|name" parts to a name when one
	 * of the entry's sub-buffers matches its value.
	 */
	public String[] names;	
	public String description;
	public int[] values;	
	public int priority;
	/**
	 * Starts as "" rather than null, so getLabel gives a non-null string until setLabel is called.
	 */
	public String label="";
	
	public short getType(){
		return type;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setValues(int[] values) {
		this.values = values;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String[] getNames() {
		return names;
	}
	
	public int[] getValues() {
		return values;
	}

	public String getDescription() {
		return description;
	}
	
	public int getPriority(){
		return priority;
	}

	public String getLabel() {
		return label;
	}
}
