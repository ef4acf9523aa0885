package com.fenvovel.sdk.impl.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvovel.framework.data.DataBuffer;

import org.junit.Test;

public class TxNodeTest
{
    @Test
    public void aRequestNodeSurvivesTheWireWithItsValuesStringsChildrenAndBinary()
    {
	// A request as the proxies write one: the action, its values, a nested stop and an attachment.
	TxNode request = new TxNode();
	request.writeLong(51);
	request.writeLong(-4379120L);
	request.writeLong(1L << 40);
	request.writeString("Startup");
	request.writeString(null);
	request.writeString("Mont-Royal \u00e9t\u00e9");
	TxNode stop = new TxNode();
	stop.writeLong(28);
	stop.writeString("Home");
	request.appendChild(stop);
	request.writeBytes(new byte[] {1, 2, 3});

	byte[] wire = request.toByteArray();
	TxNode read = TxNode.parse(wire, 4, 55, null);

	assertEquals(3, read.longCount());
	assertEquals(51, read.readLong(0));
	assertEquals(-4379120L, read.readLong(1));
	assertEquals(1L << 40, read.readLong(2));
	assertEquals(3, read.getStringCount());
	assertEquals("Startup", read.readString(0));
	// Format 55 has no mark for an absent string: it comes back empty.
	assertEquals("", read.readString(1));
	assertEquals("Mont-Royal \u00e9t\u00e9", read.readString(2));
	assertEquals(1, read.getChildCount());
	DataBuffer child = read.getChild(0);
	assertEquals(28, child.readLong(0));
	assertEquals("Home", child.readString(0));
	assertArrayEquals(new byte[] {1, 2, 3}, read.getBinary());
    }

    @Test
    public void aNodeWithTwoHundredValuesKeepsThemAllOnTheWire()
    {
	// Format 55 stores the value count in one byte, so 200 values must read back as 200.
	TxNode node = new TxNode();
	for (int i = 0; i < 200; i++) {
	    node.writeLong(i + 1);
	}

	TxNode read = TxNode.parse(node.toByteArray(), 4, 55, null);

	assertEquals(200, read.longCount());
	assertEquals(1, read.readLong(0));
	assertEquals(200, read.readLong(199));
    }
}
