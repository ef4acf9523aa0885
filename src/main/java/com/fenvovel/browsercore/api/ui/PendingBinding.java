/*
 * Holds one deferred property binding that Widget.bindProperty creates and Widget.loadData
 * resolves. A static helper summarises a ByteMap as a size signature.
 */
package com.fenvovel.browsercore.api.ui;

import com.fenvovel.framework.data.ByteMap;

import java.util.Enumeration;

public class PendingBinding {
    String propertyName, expression;

    public PendingBinding() {

    }

    /**
     * Both fields start empty; Widget.bindProperty then sets the expression and property name.
     */
    PendingBinding(Widget owner) {
        this.propertyName = "";
        this.expression = "";
    }

    // Bitmask of keys holding data, followed by the total byte count.
    public static String buildSizeSignature(ByteMap data) {
        // Example: key 0 with 3 bytes and key 33 with 5 bytes in a two-entry map grow sizeMap from
        // 2 to 66 slots, giving bitmask words 1, 2 and 0 and the string "1,2,0,8".
        boolean hasData;
        int[] sizeMap = null;
        if (data == null) {
            return "0";
        }
        // Starts with one slot per entry; a key past the end grows it to twice that key, so keys
        // need not be dense.
        sizeMap = new int[data.size()];
        Enumeration e = data.keys();
        hasData = false;
        if (e != null)
            while (e.hasMoreElements()) {
                Integer key = (Integer) e.nextElement();
                byte[] buf = data.get(key);
                // The instanceof test also skips keys whose value is null.
                if (buf instanceof byte[]) {
                    int length = buf.length;
                    int index = key.intValue();
                    if (index >= sizeMap.length) {
                        int grown[] = new int[index * 2];
                        System.arraycopy(sizeMap, 0, grown, 0, sizeMap.length);
                        sizeMap = grown;
                    }
                    sizeMap[index] = length;
                    // An empty buffer still counts as data, so a map of only empty buffers gives
                    // all-zero words and a total of 0 rather than "0".
                    hasData = true;
                }
            }
        if (!hasData) {
            return "0";
        }
        int[] bits = null;
        if (sizeMap != null && sizeMap.length > 0) {
            // One 32-bit word per 32 keys; bit i & 31 of word i >> 5 is set when key i has a
            // non-empty buffer.
            bits = new int[(sizeMap.length >> 5) + 1];
            for (int i = 0; i < sizeMap.length; i++)
                if (sizeMap[i] != 0) {
                    int word = i >> 5;
                    int bit = 1 << (i & 31);
                    bits[word] |= bit;
                }
        }
        long total = 0L;
        for (int i = 0; i < sizeMap.length; i++)
            total += sizeMap[i];
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bits.length; i++)
            stringBuffer.append(bits[i]).append(",");
        stringBuffer.append(total);
        return stringBuffer.toString();
    }
}
