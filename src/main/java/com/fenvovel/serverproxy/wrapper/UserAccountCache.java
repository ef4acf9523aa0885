/*
 * Holds account fields that the constructor restores from records 600001 to 600008 of a byte
 * store; each record is optional. The load methods read fields from a record and put the record
 * back into the store, where it stays unflushed until flush or save. The user name and token are
 * static, so they are shared by all instances; they are also read from and written to record store
 * 23, keys 600008 and 600009. Setting the user name also sets MapConfig.skinName.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.map60.MapConfig;
import com.fenvovel.module.AppSettings;

public final class UserAccountCache {

    public String accountId;
    public String loginName;
    public String email;
    public String contactInfo;
    public int points;
    public boolean verified;
    public String avatarUrl;
    public String appVersion;
    public int level;
    public DataBuffer profile;
    // Read by the browser's startup info (BrowserScriptApi) and the received-addresses badge
    // (FavAndRecentScreen); nothing in the app stores them yet, so they keep their defaults.
    public boolean flagged;
    public int primaryCount;
    public int secondaryCount;
    public String ftuSetting;
    public String productCode;
    public int unreadCount;
    public int pendingCount;
    private String nickName;
    private String address;
    private static String userName;
    private static String token;
    public ByteMap store;

    public UserAccountCache( ByteMap byteStore ) {
        store = byteStore;
        AudioHost audioHost = BaseApplication.getInstance();
        byte[] data = store.get( new Integer( 600001 ) );
        if ( data != null )
            loadBasicInfo( audioHost.getDataFactory().wrap( data, 0 ) );
        data = store.get( new Integer( 600002 ) );
        if ( data != null ) {
            DataBuffer rec = audioHost.getDataFactory().wrap( data, 0 );
            if ( rec != null ) {
                // Points come from long 1; the same record is put back unchanged.
                points = (int) rec.readLong( 1 );
                store.put( new Integer( 600002 ), rec.toByteArray() );
            }
        }
        data = store.get( new Integer( 600003 ) );
        if ( data != null )
            loadVerification( audioHost.getDataFactory().wrap( data, 0 ) );
        data = store.get( new Integer( 600004 ) );
        if ( data != null )
            loadProfile( audioHost.getDataFactory().wrap( data, 0 ) );
        data = store.get( new Integer( 600006 ) );
        if ( data != null )
            loadAvatar( audioHost.getDataFactory().wrap( data, 0 ) );
        data = store.get( new Integer( 600007 ) );
        if ( data != null ) {
            // The app version is the raw record bytes as text; versionPart parses it.
            appVersion = new String( data );
        }
        data = store.get( new Integer( 600008 ) );
        if ( data != null )
            loadUserName( audioHost.getDataFactory().wrap( data, 0 ) );
        else
            setUserName( AppSettings.getInstance().userKey );
    }

    public static void setToken( String value ) {
        // A null or empty token is ignored and the previous one kept; a valid token is written to
        // store 23, not to this instance's store, and flushed at once.
        if ( value == null || value.length() == 0 )
            return;
        token = value;
        ByteMap keyStore = DataStoreRegistry.getStore( 23 );
        keyStore.put( new Integer( 600009 ), value.getBytes() );
        keyStore.flush();
    }

    private static void setUserName( String key ) {
        userName = key;
        MapConfig.skinName = userName;
    }

    public static String getUserName() {
        // Checks the static cache first, then string 0 of record 600008 in store 23 (which it
        // caches), then falls back to the userKey setting without caching it.
        if ( userName != null && userName.length() > 0 )
            return userName;
        ByteMap keyStore = DataStoreRegistry.getStore( 23 );
        byte[] data = keyStore.get( new Integer( 600008 ) );
        if ( data != null )
            userName = BaseApplication.getInstance().getDataFactory().wrap( data, 0 ).readString( 0 );
        return userName == null ? AppSettings.getInstance().userKey : userName;
    }

    public static String getToken() {
        // A token read from store 23 is not cached, so each call reads it again until setToken
        // runs; "" when none is stored.
        if ( token != null && token.length() > 0 )
            return token;
        ByteMap keyStore = DataStoreRegistry.getStore( 23 );
        byte[] data = keyStore.get( new Integer( 600009 ) );
        if ( data == null )
            return "";
        return new String( data );
    }

    public final String getNickName() {
        if ( nickName == null )
            return "";
        else
            return nickName;
    }

    public final void addPoints( int value ) {
        points += value;
        // Clamped at zero: with 5 points, addPoints(-8) leaves 0.
        if ( points < 0 )
            points = 0;
        DataBuffer acPoints = BaseApplication.getInstance().getDataFactory().getBuffer();
        acPoints.writeLong( 111L );
        // Points go at long index 1, after the leading 111, because that is where the constructor
        // reads them; the record is not flushed.
        acPoints.writeLong( points );
        store.put( new Integer( 600002 ), acPoints.toByteArray() );
    }

    public final void loadBasicInfo( DataBuffer rec ) {
        if ( rec == null )
            return;
        // Strings 1 and 4 are read but not kept.
        accountId = rec.readString( 0 );
        rec.readString( 1 );
        nickName = rec.readString( 2 );
        loginName = rec.readString( 3 );
        rec.readString( 4 );
        address = rec.readString( 5 );
        contactInfo = rec.readString( 6 );
        email = rec.readString( 7 );
        store.put( new Integer( 600001 ), rec.toByteArray() );
    }

    public final String getAddress() {
        if ( address == null )
            return "";
        else
            return address;
    }

    public final void loadVerification( DataBuffer rec ) {
        if ( rec == null )
            return;
        // Verified only when long 1 is positive.
        verified = rec.readLong( 1 ) > 0L;
        store.put( new Integer( 600003 ), rec.toByteArray() );
    }

    public final void loadProfile( DataBuffer rec ) {
        if ( rec != null ) {
            // Keeps the buffer itself, not a copy of its bytes.
            profile = rec;
            store.put( new Integer( 600004 ), rec.toByteArray() );
        }
    }

    public final void loadAvatar( DataBuffer rec ) {
        if ( rec == null )
            return;
        avatarUrl = rec.readString( 0 );
        store.put( new Integer( 600006 ), rec.toByteArray() );
    }

    public final void flush() {
        store.flush();
    }

    public final void loadUserName( DataBuffer rec ) {
        if ( rec == null )
            return;
        setUserName( rec.readString( 0 ) );
        store.put( new Integer( 600008 ), rec.toByteArray() );
    }

    public final void save() {
        flush();
    }

    /**
     * The account's traffic service: the stored account-type record (store 31, the one
     * getUpdatePreference reads), whose getLevel is below 0 when the account has no such service.
     */
    public final AccountInfo getTrafficService() {
        return com.fenvovel.serverproxy.ServerProxyRegistry.getInstance().getAddress();
    }

    /**
     * Number of account records stored, -1 while none is (the first run, before the startup
     * server's answer has been stored).
     */
    public final int getSize() {
        int size = store.size();
        // An empty store gives -1 rather than 0; three records give 3.
        return size == 0 ? -1 : size;
    }

    /** First number of the server's app version (appVersion, e.g. "4.1.2" gives 4), -1 without one. */
    public final int getMajorVersion() {
        return versionPart( 0 );
    }

    /** Second number of the server's app version (appVersion, e.g. "4.1.2" gives 1), -1 without one. */
    public final int getMinorVersion() {
        return versionPart( 1 );
    }

    private int versionPart( int index ) {
        if ( appVersion == null )
            return -1;
        String rest = appVersion.trim();
        // Skips index dots: for "10.7" and index 1 the rest is "7", which gives 7; "10" with index
        // 1 gives -1, and "10.x" gives -1 through the caught NumberFormatException.
        for ( int i = 0; i < index; i++ ) {
            int dot = rest.indexOf( '.' );
            if ( dot < 0 )
                return -1;
            rest = rest.substring( dot + 1 );
        }
        int dot = rest.indexOf( '.' );
        try {
            return Integer.parseInt( dot < 0 ? rest : rest.substring( 0, dot ) );
        } catch ( NumberFormatException e ) {
            return -1;
        }
    }

    /**
     * Sets the unread count of received addresses, clamped at zero like the points (the received
     * list passes Integer.MIN_VALUE when it is shown: all are read).
     */
    public final void setState( int unread ) {
        unreadCount = unread < 0 ? 0 : unread;
    }

}
