package com.fenvovel.navservice.common.data;

/**
 * A node of a message tree: numbers, strings and child nodes.
 */
public interface INode {
	public INode getChild(int index);

	public String getString(int index);

	public byte[] toBytes();
}
