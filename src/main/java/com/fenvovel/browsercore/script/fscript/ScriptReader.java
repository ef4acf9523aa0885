package com.fenvovel.browsercore.script.fscript;

import java.util.Vector;

final class ScriptReader {    
    int position = 0;
    Vector strings;        
    byte[] data;
    public String text;
    public char token;

    public ScriptReader(final byte[] array) {
        this.data = array;
        position = 0;
    }

    /**
     * Reads one two-byte word at position and advances by 2.
     */
    private final char readShort() {
        final char ret = readShort(position);
        position += 2;
        return ret;
    }

    /**
     * Once position reaches the end, returns 9200 without reading. Codes 9100, 9500, 9600 and 9000
     * are followed by a word indexing strings, stored into text.
     */
    public final char readNext() {
        char ret;
        if (position+1>data.length) {
            ret = 9200;
            token = 9200;
        } else {
            ret = readShort();
	    if(ret == 9100 || ret == 9500 || ret == 9600 || ret == 9000) {
	    	final char x = readShort();
	        text = (String)strings.elementAt(x);
	    }
            token = ret;
        }
        return ret;
    }

    final char readShort(final int position) {
		// Little-endian: bytes 0x34, 0x12 give 0x1234.
		final short r = (short)(0                    | (data[position]&255));
    	return (char)(r | ((data[position+1]&255) << 8));
    }
    
    /**
     * Steps back one token. If the word four bytes back is 9100, 9500, 9600 or 9000, it is taken as a
     * token with an index, so position moves back 4. Needs position of at least 4.
     */
    public final void rewind() {
        char c2 = readShort(position-4);
        if (c2 == 9100 || c2 == 9500 || c2 == 9600 || c2 == 9000) {
            position -= 2;
        }
        position -= 2;
    }

    public final String toString() {
    	return text+":"+token;
    }
}
