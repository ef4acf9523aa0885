package com.fenvovel.browsercore.api.ui;

import com.fenvovel.framework.data.ByteMap;

import java.util.Enumeration;

public class PendingBinding {
    String propertyName, expression;

    public PendingBinding() {

    }

    PendingBinding(Widget owner) {
        this.propertyName = "";
        this.expression = "";
    }

    // Bitmask of keys holding data, followed by the total byte count.
    public static String buildSizeSignature(ByteMap data) {
        boolean flag;
        int[] sizeMap = null;
        if (data == null) {
            return "0";
        }
        sizeMap = new int[data.size()];
        Enumeration e = data.keys();
        flag = false;
        if (e != null)
            while (e.hasMoreElements()) {
                Integer key = (Integer) e.nextElement();
                byte[] buf = data.get(key);
                // False for null values, so keys without data are skipped. A zero-length buffer
                // still counts as data for the "0" check but sets no bit.
                if (buf instanceof byte[]) {
                    int i1 = buf.length;
                    int i2 = key.intValue();
                    if (i2 >= sizeMap.length) {
                        // Doubles past the key so the key index fits, e.g. key 5 in a length-2
                        // table grows it to 10.
                        int ai2[] = new int[i2 * 2];
                        System.arraycopy(sizeMap, 0, ai2, 0, sizeMap.length);
                        sizeMap = ai2;
                    }
                    sizeMap[i2] = i1;
                    flag = true;
                }
            }
        if (!flag) {
            return "0";
        }
        int[] ni = null;
        if (sizeMap != null && sizeMap.length > 0) {
            // One int per 32 slots; bit (i mod 32) of word i/32 marks key i.
            ni = new int[(sizeMap.length >> 5) + 1];
            for (int i = 0; i < sizeMap.length; i++)
                if (sizeMap[i] != 0) {
                    int b = i >> 5;
                    int b1 = 1 << (i & 31);
                    ni[b] |= b1;
                }
        }
        // The total is kept as a long so that summing many lengths cannot overflow an int.
        long l = 0L;
        for (int i = 0; i < sizeMap.length; i++)
            l += sizeMap[i];
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < ni.length; i++)
            stringBuffer.append(ni[i]).append(",");
        stringBuffer.append(l);
        return stringBuffer.toString();
    }
}
