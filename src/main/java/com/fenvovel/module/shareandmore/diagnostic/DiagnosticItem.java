/*
 * Carries one diagnostic line for the screen: a title, a value that setValue replaces only with
 * non-null text, an identifying code, and an optional detail that DiagnosticTask fills in.
 */
package com.fenvovel.module.shareandmore.diagnostic;

public final class DiagnosticItem
{
    int    code;

    String title;

    String value;

    String detail;

    public DiagnosticItem(String title, String value, int code)
    {
        this.title = title;
        this.value = value;
        this.code = code;
    }

    public final void setValue(String text)
    {
        if (text != null)
        {
            value = text;
        }
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Two items are equal when their codes match, whatever their titles, values or details;
        // Vector.contains and indexOf on item lists follow this rule.
        if (!(obj instanceof DiagnosticItem))
        {
            return false;
        }
        else
        {
            DiagnosticItem item = (DiagnosticItem) obj;
            return (item.code == code);
        }
    }
}
