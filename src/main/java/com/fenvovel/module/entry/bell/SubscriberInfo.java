/*
 * Holds the subscriber id that SubscriberXmlHandler parses; it is null until set.
 */
package com.fenvovel.module.entry.bell;

/**
 * SubscriberInfo.java parsed subscriber info
 */
public final class SubscriberInfo
{

    public String subId;

    public SubscriberInfo()
    {
        subId = null;
      
    }
}
