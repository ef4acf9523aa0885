/*
 * SAX handler that collects the text of subId2 elements into a SubscriberInfo, matching elements
 * by local name. startDocument gives each parse a fresh result object, so read subscriber after
 * parsing ends. Text inside eamLanguage is read but not stored.
 */
package com.fenvovel.module.entry.bell;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SubscriberXmlHandler.java Subscriber Handler
 */
public final class SubscriberXmlHandler extends DefaultHandler
{

    /**
     * Each flag is true between the start and end tags of its element, so characters only captures
     * text inside those elements.
     */
    private boolean inSubId, inLanguage;

    public SubscriberInfo subscriber = new SubscriberInfo();

    public SubscriberXmlHandler()
    {
        inSubId = inLanguage = false;

    }

    /**
     * Each text chunk inside subId2 is appended to subId, so a split text node is kept whole.
     */
    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (inSubId)
        {
            subscriber.subId = (subscriber.subId == null ? "" : subscriber.subId)
                    + new String(ch, start, length);
        }
        if (inLanguage)
        {
            @SuppressWarnings("unused")
            String language = new String(ch, start, length);
        }
    }

    @Override
    public void endDocument()
    {
    }

    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
    {
        if (localName.equals("subscriber"))
        {
            ;
        }
        else if (localName.equals("subId2"))
        {
            inSubId = false;
        }
        else if (localName.equals("eamLanguage"))
        {
            inLanguage = false;
        }

    }

    @Override
    public void startDocument()
    {
        subscriber = new SubscriberInfo();

    }

    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes)
    {
        if (localName.equals("subscriber"))
        {
            ;
        }
        else if (localName.equals("subId2"))
        {
            // Clearing here means a later subId2 element replaces an earlier one instead of
            // joining it, and an empty element leaves subId null.
            subscriber.subId = null;
            inSubId = true;
        }
        else if (localName.equals("eamLanguage"))
        {
            inLanguage = true;
        }

    }

}
