/*
 * Splits the text stored by DiagnosticConfig into comma-separated entries, then turns each entry
 * that has two distinct colons into a DiagnosticItem made of a title, a value and a numeric code.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import java.util.Vector;

final class DiagnosticConfigParser
{
    String text = "";

    DiagnosticConfigParser(DiagnosticConfig config)
    {

    }

    /* parses comma separated "title:value:code" entries */
    void parseInto(Vector items)
    {
        if (text == null)
        {
            return;
        }
        Vector strs = new Vector();
        String src = text;
        int index;
        // Every piece before a comma is kept, including empty ones from doubled commas; those are
        // dropped later because they contain no colon.
        while ((index = src.indexOf(',')) >= 0)
        {
            String str = src.substring(0, index);
            strs.addElement(str);
            if (index == src.length() - 1)
            {
                src = "";
            } else
            {
                src = src.substring(index + 1);
            }
        }
        // The piece after the last comma is added only when it is not empty and no earlier piece
        // equals it. So "a:b:1,a:b:1" yields one item, while "a:b:1,a:b:1," yields two.
        if (!"".equals(src))
        {
            if (!strs.contains(src))
            {
                if (text.endsWith(src))
                {
                    strs.addElement(src);
                }
            }
        }
        for (int i = 0; i < strs.size(); i++)
        {
            String str = (String) strs.elementAt(i);
            int pos1 = str.indexOf(':');
            int pos2 = str.lastIndexOf(':');
            // Entries with no colon or only one colon have pos1 equal to pos2 and are skipped. For
            // "Battery:OK:9" the title is "Battery", the value "OK" and the code 9; "A::7" gives
            // an empty value.
            if (pos1 >= pos2)
                continue;
            int code = pos2 < 0 ? -1 : parseSuffixNumber(str.substring(pos2));
            String title = str.substring(0, pos1);
            String value = pos1 + 1 >= pos2 ? "" : str.substring(pos1 + 1, pos2);
            items.addElement(new DiagnosticItem(title, value, code));
        }

    }

    /**
     * Receives the part from the last colon onward, drops that colon and parses the trimmed rest:
     * ":", ": 12" and ":x" give -1, 12 and -1.
     */
    private static int parseSuffixNumber(String str)
    {
        int result = -1;
        if (str.length() > 1)
        {
            try
            {
                result = Integer.parseInt(str.substring(1).trim());
            }
            catch (Throwable t)
            {
            }
        }
        return result;
    }
}
