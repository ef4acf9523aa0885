/*
 * Holds one route piece: a flat x,y coordinate array, node ids, a name, category, flags, priority,
 * total length and a ready flag, each set and read through plain accessors.
 */
package com.fenvovel.framework.route;

public class RouteInfo {
	public boolean ready;
	
	public byte category;
	public int totalLength;
	public String name; 
	public int[] nodeIds;
	public byte flags;
	public byte priority;
	
	public int[] coords;

	public int getCoordCount(){
		// Counts x,y pairs, so 10 ints give 5 points and null coords give 0; an odd length drops
		// the last int.
		return coords==null ? 0 : coords.length>>1;
	}
	
	public void setCategory(byte category) {
		this.category = category;
	}
	
	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReady(boolean b) {
		this.ready=b;
	}

	public void setCoords(int[] coords) {
		this.coords=coords;
	}

	public void setFlags(byte flags) {
		this.flags=flags;
	}

	public void setPriority(int priority) {
		// Keeps only the low 8 bits, so 300 is stored as 44 and 200 reads back from getPriority as
		// -56.
		this.priority = (byte)priority;
	}

	public void setNodeIds(int[] nodeIds){
		this.nodeIds=nodeIds;
	}
	
	public int[] getCoords() {
		return coords;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public byte getCategory() {
		return category;
	}
	
	public byte getFlags() {
		return flags;
	}

	public int[] getNodeIds() {
		return nodeIds;
	}

	public int getTotalLength(){
		return totalLength;
	}

	public boolean isReady() {
		return ready;
	}
}
