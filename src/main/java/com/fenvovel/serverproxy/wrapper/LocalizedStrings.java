/*
 * Keeps a table of label-to-value strings parsed from a record buffer whose first string is the
 * locale and whose other strings have the form label=value. load fills the table, saves the raw
 * record under key 400001 of the byte store and hands the whole table to RegionalFeatures. The
 * constructor feeds the saved record back through load, so the table survives restarts. lookup
 * returns the exact entry when it is non-empty; otherwise it scans qualified keys whose leading
 * fields match the current profile values. The int and alias getters all go through lookup.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.stat.StatGroup;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.serverproxy.ServerProxyFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public final class LocalizedStrings implements RouteProxy {

    /**
     * Label to value; only load adds entries, and a repeated label overwrites the earlier value,
     * so nothing is ever removed.
     */
    public Hashtable strings;
    public ByteMap store;
    /**
     * First string of the last buffer that load accepted.
     */
    public String locale;
    /** The route usage delta stat (722) kept between reports, so each report carries the change. */
    public StatGroup entries;

    public LocalizedStrings(  ByteMap byteStore ) {
        strings = new Hashtable();
        store = byteStore;
        // Restores only when a store was given and it holds the record; otherwise the table starts
        // empty.
        if ( store != null && store.containsKey( new Integer( 400001 ) ) ) {
            AudioHost audioHost = BaseApplication.getInstance();
            byte[] data = store.get( new Integer( 400001 ) );
            load( audioHost.getDataFactory().wrap( data, 0 ) );
        }
    }

    /**
     * Wraps the stored bytes into a new buffer on each call, independent of the parsed table; null
     * without a store or record.
     */
    public final DataBuffer getSavedRecord() {
        DataBuffer rec = null;
        if ( store != null ) {
            byte[] data = store.get( new Integer( 400001 ) );
            if ( data != null )
                rec = BaseApplication.getInstance().getDataFactory().wrap( data, 0 );
        }
        return rec;
    }

    public final String lookup( String s ) {
        String res = (String) strings.get( s );
        // The fallback also runs when the exact key holds an empty string, not only when it is
        // missing.
        if ( res == null || res.length() <= 0 ) {
            // The profile values are fetched anew on every fallback, so a profile change is seen
            // without reloading.
            LookupStore lookupStore = ServerProxyFactory.getInstance().createProfileRequest( BaseApplication.getInstance().getDataFactory() );
            String niceName = lookupStore.getValue( (byte) 1, (byte) 6 );
            String lang = lookupStore.getValue( (byte) 0, (byte) 5 );
            String country = lookupStore.getValue( (byte) 0, (byte) 4 );
            // Fall back to qualified keys whose leading fields match the current values or are empty
            for ( Enumeration e = strings.keys(); e.hasMoreElements(); ) {
                String check = (String) e.nextElement();
                String checkValue = (String) strings.get( check );
                // Appending the separator to both sides makes s match only when it is followed by
                // a separator or by the end of the key, so "a" matches a key ending in "a" but not
                // one ending in "ab".
                if ( ( check + RegionalFeatures.recordSeparator ).indexOf( s + RegionalFeatures.recordSeparator ) != -1 ) {
                    String rest = check;
                    String checkNice = "";
                    String checkLang = "";
                    String checkCountry = "";
                    // Splits off each field that ends in a separator: the first goes to checkNice,
                    // the second to checkLang, any later ones overwrite checkCountry, and the text
                    // after the last separator is not read as a field.
                    for ( int item = 0; rest.indexOf( RegionalFeatures.fieldSeparator ) != -1; item++ ) {
                        int endPos = rest.indexOf( RegionalFeatures.fieldSeparator );
                        String cur = "";
                        // A separator at the very start leaves the field empty, and an empty field
                        // matches any current value.
                        if ( endPos != 0 )
                            cur = rest.substring( 0, endPos );
                        if ( item == 0 )
                            checkNice = cur;
                        else if ( item == 1 )
                            checkLang = cur;
                        else
                            checkCountry = cur;
                        rest = rest.substring( endPos + RegionalFeatures.fieldSeparator.length() );
                    }

                    // Each field must equal the profile value or be empty; the first match in the
                    // Hashtable's enumeration order wins, and that order is unspecified.
                    if ( ( niceName.equals( checkNice ) || checkNice.length() == 0 ) && ( lang.equals( checkLang ) || checkLang.length() == 0 ) && ( country.equals( checkCountry ) || checkCountry.length() == 0 ) )
                        return checkValue;
                }
            }

        }
        // Without a qualified match the exact result comes back as it was: null or empty.
        return res;
    }

    public final void load( DataBuffer buf ) {
        // A null buffer or one without strings leaves everything unchanged.
        if ( buf == null || buf.getStringCount() <= 0 )
            return;
        locale = buf.readString( 0 );
        // A buffer holding only the locale updates locale, but nothing is saved and
        // RegionalFeatures is not told.
        if ( buf.getStringCount() > 1 ) {
            for ( int i = 1; i < buf.getStringCount(); i++ ) {
                String value = buf.readString( i );
                int pos = value.indexOf( '=' );
                // pos > 0 skips strings without '=' or that start with it; only the first '='
                // splits, so "a=b=c" gives label "a" and value "b=c".
                if ( pos > 0 ) {
                    String label = value.substring( 0, pos );
                    String set = value.substring( pos + 1 );
                    strings.put( label, set );
                }
            }

            if ( store != null ) {
                // The raw buffer is saved so that the constructor can rebuild the table later.
                store.put( new Integer( 400001 ), buf.toByteArray() );
                store.flush();
            }
            RegionalFeatures.getInstance().replaceEntries( strings );
        }
    }

    public final int lookupInt( String s ) {
        String value = lookup( s );
        // Returns -1 when the value is missing or not a decimal integer, since parseInt throws and
        // the exception is swallowed.
        int returnValue = -1;
        try {
            returnValue = Integer.parseInt( value );
        } catch ( Exception exception ) {
        }
        return returnValue;
    }


    // Callers' names for lookup and lookupInt.
    public final String getProperty( String s ) {
        return lookup( s );
    }

    public final String getString( String s ) {
        return lookup( s );
    }

    public final String getValue( String s ) {
        return lookup( s );
    }

    public final String getSetting( String s ) {
        return lookup( s );
    }

    public final int getInt( String s ) {
        return lookupInt( s );
    }

    public final int getFlag( String s ) {
        return lookupInt( s );
    }

    public final int getConfigValue( String s ) {
        return lookupInt( s );
    }

    /**
     * The stat group the start report fills with the current stats (StatManager.provideStats):
     * the route usage delta stat 722 of the stat set, made once and kept, so each fill stores the
     * change since the previous one.
     */
    public final StatGroup getEntries() {
        // Fetched on first use and then kept.
        if ( entries == null ) {
            entries = (StatGroup) StatHolder.instance.getStatList().getStat( 722 );
        }
        return entries;
    }
}
