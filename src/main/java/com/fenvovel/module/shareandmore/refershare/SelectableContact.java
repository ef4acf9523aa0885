/*
 * Pairs one contact with whether its toggle in the share list is ticked.
 */
package com.fenvovel.module.shareandmore.refershare;

import com.fenvovel.framework.contact.Contact;

public final class SelectableContact 
{
    public Contact contact;
    public boolean selected;

    public SelectableContact(ReferShareScreen screen)
    {
    }
}
