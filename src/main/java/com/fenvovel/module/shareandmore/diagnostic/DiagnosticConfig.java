/*
 * Holds the diagnostic configuration text in one lazily created shared instance and turns it into
 * DiagnosticItem objects through a DiagnosticConfigParser it owns. Callers set the text first;
 * each getItems call then parses it again into a fresh Vector.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import java.util.Vector;

public final class DiagnosticConfig
{
    private DiagnosticConfigParser config = new DiagnosticConfigParser(this);

    private static volatile DiagnosticConfig instance;

    private static Object           lock = new Object();

    private DiagnosticConfig()
    {

    }

    public static DiagnosticConfig getInstance()
    {
        // Double-checked locking: the volatile field lets the unlocked test skip the lock once the
        // instance exists, and the second test inside the lock stops two threads from each
        // creating one.
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new DiagnosticConfig();
                }
            }
        }
        return instance;
    }

    public final void setConfigText(String text)
    {
        config.text = text;
    }

    public final Vector getItems()
    {
        if ((config.text == null) || (config.text.equals("")))
        {
            new Integer(1);
        }

        Vector items = new Vector();
        config.parseInto(items);
        return items;
    }
}
