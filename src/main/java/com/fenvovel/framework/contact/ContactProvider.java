/*
 * Declares a contact source: reset, the current contact, and lookup by DataBuffer.
 */
package com.fenvovel.framework.contact;

import com.fenvovel.framework.data.DataBuffer;

public interface ContactProvider {

    public void reset();

    public Contact getCurrent();

    public Contact findContact(DataBuffer data);
}
