/*
 * Keeps a preference tree persisted under key 119000006 and caches its item records as
 * PreferenceEntry objects keyed by item id. load takes the stored tree, or a default tree that
 * UiWidgetFactory builds for a locale, and marks that fallback in usingDefaults. Item getters and
 * setters parse the tree into the cache on first use; setters change only cached entries. save
 * writes labels, values and, for type 4, option lists back into the tree, then stores it with the
 * enabled flag record 119000011. After each load and save the value of item 28 is compared with a
 * static copy, and the application is notified on a change.
 */
package com.fenvovel.serverproxy.wrapper;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.preference.PreferenceEntry;
import com.fenvovel.framework.preference.PreferenceOption;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ServerPreferences {
    /**
     * Static, so it is shared by every instance; it starts at -1, and a missing item 28 also reads
     * as -1, so that case never triggers a notification.
     */
    private static int lastSetId = -1;
    /**
     * Built by getOptions; null or an empty array makes the next call rebuild it.
     */
    private PreferenceOption[] options = null;
    /**
     * Children are groups (long 0 id, string 0 name); each group's children are item records (long
     * 0 id, long 2 value, string 0 description, string 1 label, child 0 option list).
     */
    private DataBuffer root = null;
    /**
     * An empty map means the tree has not been parsed yet, so every item accessor calls loadItems
     * first when it finds it empty.
     */
    private Hashtable items = new Hashtable();
    /**
     * Mirrors whether record 119000011 exists; save writes or removes that record to match.
     */
    private boolean enabled = false;
    private ByteMap store;
    private boolean usingDefaults;

    public ServerPreferences( ByteMap mapStore ) {
    	this.store = mapStore;
    	load();
    }

    /**
     * Returns the position of target in the entry's values, but 0 when it is absent: for values
     * {5, 10, 15}, target 10 gives 1 and target 7 gives 0, the same as target 5.
     */
    public static int indexOf( PreferenceEntry item, int target ) {
        int[] nums = item.getValues();
        for ( int i = 0; i < nums.length; i++ ) {
            if ( nums[ i ] == target )
                return i;
        }
        return 0;
    }

    // Notifies the application only when the tracked preference value actually changes
    private static void setLastId( int newId ) {
        if ( newId != lastSetId ) {
            lastSetId = newId;
            BaseApplication.getInstance().onPreferencesChanged();
            // The notification fires only for a real change; setting the same value twice notifies
            // once.
            new Long( newId );
        }
    }

    private void loadItems() {
        if ( this.root == null )
            return;
        int numGroups = this.root.getChildCount();
        for ( int group = 0; group < numGroups; group++ ) {
            DataBuffer groupBuf = this.root.getChild( group );
            if ( groupBuf == null )
                continue;
            int numItems = groupBuf.getChildCount();
            for ( int item = 0; item < numItems; item++ ) {
                DataBuffer itemBuf = groupBuf.getChild( item );
                // Reads string 0 as the description, long 0 as the type, long 2 as the current
                // value, and string 1 as the label; long 1 is read and discarded.
                String lang = itemBuf.readString( 0 );
                PreferenceEntry setting = new PreferenceEntry();
                setting.setDescription( lang );
                short itemId = (short) itemBuf.readLong( 0 );
                setting.setType( itemId );
                itemBuf.readLong( 1 );
                int itemValue = (int) itemBuf.readLong( 2 );
                setting.setPriority( itemValue );
                String itemText = itemBuf.readString( 1 );
                // A missing label becomes "" so that the derived label for types 9 and 10 can be
                // filled in below.
                if ( itemText == null || itemText.length() == 0 )
                    itemText = "";
                setting.setLabel( itemText );
                DataBuffer valuesBuf = itemBuf.getChild( 0 );
                if ( valuesBuf != null ) {
                    // The option list is a pair of parallel arrays: numbers and names, with the
                    // count taken from the number of longs.
                    int numValues = valuesBuf.longCount();
                    int[] values = new int[ numValues ];
                    String[] names = new String[ numValues ];
                    for ( int val = 0; val < numValues; val++ ) {
                        int value = (int) valuesBuf.readLong( val );
                        values[ val ] = value;
                        String name = valuesBuf.readString( val );
                        names[ val ] = name;
                        // For types 9 and 10 with no label, the label is taken from the option
                        // whose number equals the current value.
                        if ( setting.getType() == 9 || setting.getType() == 10 ) {
                            if ( setting.getPriority() == value && setting.getLabel().length() == 0 ) {
                                // Use the text after the '|' separator as the label
                                String fullName = name;
                                String shortName = "";
                                if ( fullName != null && fullName.length() > 0 ) {
                                    // indexOf gives -1 without '|', so start is 0 and the label
                                    // stays ""; "Metric|km" gives "km", and "abc|" gives ""
                                    // because start equals the length.
                                    int start = 1 + fullName.indexOf( '|' );
                                    if ( start > 0 && start < fullName.length() )
                                        shortName = fullName.substring( start );
                                }
                                setting.setLabel( shortName );
                            }
                        }
                    }
                    setting.setValues( values );
                    setting.setNames( names );
                }
                // Keyed by the full long 0 value as an int; a later record with the same id
                // replaces the earlier one.
                items.put( new Integer( (int) itemBuf.readLong( 0 ) ), setting );
            }
        }
    }

    /**
     * Drops both caches and rereads the tree from the store; the items are parsed again on the
     * next accessor call.
     */
    public final void reload() {
        items.clear();
        options = null;
        load();
    }

	public final void setItemValue( int item, int value ) {
        // Parsing first keeps a later lazy parse from being skipped; an id that is not in the tree
        // is ignored, and nothing is stored until save.
        if ( items.isEmpty() )
            loadItems();
        if ( !items.isEmpty() ) {
            Object entry = items.get( new Integer( item ) );
            if ( entry instanceof PreferenceEntry )
                ( (PreferenceEntry) entry ).setPriority( value );
        }
	}

    public final void setItemText( int item, String newText ) {
        if ( items.isEmpty() )
            loadItems();
        if ( !items.isEmpty() ) {
            Object entry = items.get( new Integer( item ) );
            if ( entry instanceof PreferenceEntry )
                ( (PreferenceEntry) entry ).setLabel( newText );
        }
	}

    /**
     * Keyed by getType; when the tree yields no items at all, the entry is not added.
     */
    public final void putItem( PreferenceEntry setting ) {
        if ( setting == null )
            return;
        short itemId = setting.getType();
        if ( items.isEmpty() )
            loadItems();
        if ( !items.isEmpty() )
            items.put( new Integer( itemId ), setting );
    }

    public final void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }

    /**
     * Finds the first group whose long 0 equals nodeId and returns the ids of its item records;
     * null without a tree or a matching group.
     */
    public final int[] getChildIds( int nodeId ) {
        if ( this.root == null )
            return null;
        int numChildren = this.root.getChildCount();
        DataBuffer child = null;
        boolean found = false;
        for ( int j = 0; j < numChildren; j++ ) {
            child = this.root.getChild( j );
            if ( child.readLong( 0 ) == nodeId ) {
                found = true;
                break;
            }
        }
        if ( child == null || !found )
            return null;
        numChildren = child.getChildCount();
        int[] results = new int[ numChildren ];
        for ( int i = 0; i < numChildren; i++ )
            results[ i ] = (int) child.getChild( i ).readLong( 0 );
        return results;
    }

    /**
     * Returns the cached object itself, so changes made to it reach the tree on the next save.
     */
    public final PreferenceEntry getItem( int itemType ) {
        if ( items.isEmpty() )
            loadItems();
        if ( !items.isEmpty() ) {
            Object itemObj = items.get( new Integer( itemType ) );
            if ( itemObj instanceof PreferenceEntry ) {
                return (PreferenceEntry) itemObj;
            }
        }
        return null;
    }

    public final void load() {
        AppSettings.getInstance();
        // A stored tree takes priority over the built-in defaults.
        byte[] prefsData = store.get( new Integer( 119000006 ) );
        if ( prefsData != null ) {
            DataBuffer tree = BaseApplication.getInstance().getDataFactory().wrap( prefsData, 0 );
            this.root = tree;
            AppSettings.getInstance();
            // The item map is empty at this point (constructor or reload), so this call parses the
            // tree that was just loaded.
            int savedValue = getItemValue( 28 );
            setLastId( savedValue );
        } else {
            this.usingDefaults = true;
            AppSettings.getInstance();
            String locale = "en_US";
            // Only these three region values take the locale from the stored session key, with
            // en_CA when it is empty; every other region uses en_US.
            if ( "Rogers".equalsIgnoreCase( AppSettings.getInstance().region ) || "Fido".equalsIgnoreCase( AppSettings.getInstance().region ) || "BellMob".equalsIgnoreCase( AppSettings.getInstance().region ) ) {
                locale = BaseApplication.getInstance().getStoredSessionKey();
                if ( locale == null || locale.length() == 0 )
                    locale = "en_CA";
            }
            this.root = UiWidgetFactory.getInstance().loadPreferenceNode( locale );
            int savedValue = getItemValue( 28 );
            setLastId( savedValue );
        }
        this.enabled = store.get( new Integer( 119000011 ) ) != null;
    }

    public final void clearUsingDefaults( boolean usingDefaults ) {
        this.usingDefaults = false;
    }

    /**
     * A negative id returns "" without parsing; a null label also becomes "".
     */
    public final String getItemText( int item ) {
        String text = "";
        if ( item >= 0 ) {
            if ( items.isEmpty() )
                loadItems();
            if ( !items.isEmpty() ) {
                Object itemObj = items.get( new Integer( item ) );
                if ( itemObj instanceof PreferenceEntry )
                    text = ( (PreferenceEntry) itemObj ).getLabel();
            }
        }
        if ( text == null )
            text = "";
        return text;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns -1 for a negative id, a missing item or a missing tree.
     */
    public final int getItemValue( int itemType ) {
        int value = -1;
        if ( itemType >= 0 ) {
            if ( items.isEmpty() )
                loadItems();
            if ( !items.isEmpty() ) {
                Object itemObj = items.get( new Integer( itemType ) );
                if ( itemObj instanceof PreferenceEntry ) {
                    value = ( (PreferenceEntry) itemObj ).getPriority();
                }
            }
        }
        return value;
    }

    public final boolean isUsingDefaults() {
        return usingDefaults;
    }

    /**
     * Builds one option per group, holding its id and name; without a tree it returns the current
     * options, which are null after clear.
     */
    public final PreferenceOption[] getOptions() {
        if ( options != null && options.length > 0 )
            return options;
        if ( this.root != null ) {
            int count = this.root.getChildCount();
            this.options = new PreferenceOption[ count ];
            for ( int idx = 0; idx < count; idx++ ) {
                DataBuffer subNode = this.root.getChild( idx );
                int subId = (int) subNode.readLong( 0 );
                this.options[ idx ] = new PreferenceOption();
                this.options[ idx ].setValue( subId );
                String subName = subNode.readString( 0 );
                this.options[ idx ].setName( subName );
            }
        }
        return options;
    }

    /**
     * Drops the cached entries and options; the tree stays, as the preference screens are built
     * from it right after (PreferenceController actions 1 and 17).
     */
    public final void clear() {
        items.clear();
        options = null;
    }

    // Writes the cached entries back into the first matching record of the tree, then persists it
    public final void save() {
        // For each cached entry, writes its label into string 1 and its value into long 2 of the
        // first record with the same id, searching group by group; an id missing from the tree
        // writes nothing.
        if ( items != null ) {
            for ( Enumeration e = items.elements(); e.hasMoreElements(); ) {
                Object encodedObj = e.nextElement();
                if ( encodedObj instanceof PreferenceEntry ) {
                    PreferenceEntry entry = (PreferenceEntry) encodedObj;
                    short itemType = entry.getType();
                    String text = entry.getLabel();
                    for ( int i = 0, count = this.root.getChildCount(); i < count; i++ ) {
                        DataBuffer item = this.root.getChild( i );
                        boolean done = false;
                        for ( int j = 0, remaining = item.getChildCount(); j < remaining; j++ ) {
                            DataBuffer record = item.getChild( j );
                            if ( itemType == record.readLong( 0 ) ) {
                                record.writeStringAt( text, 1 );
                                done = true;
                                break;
                            }
                        }
                        if ( done )
                            break;
                    }
                    int value = entry.getPriority();
                    for ( int i = 0, count = this.root.getChildCount(); i < count; i++ ) {
                        DataBuffer item = this.root.getChild( i );
                        boolean done = false;
                        for ( int j = 0, remaining = item.getChildCount(); j < remaining; j++ ) {
                            DataBuffer record = item.getChild( j );
                            if ( itemType == record.readLong( 0 ) ) {
                                record.writeLongAt( value, 2 );
                                done = true;
                                break;
                            }
                        }
                        if ( done )
                            break;
                    }
                    // Type 4 also rewrites its option names and numbers in child 0, up to the
                    // array lengths; entries beyond them keep their old contents.
                    if ( itemType == 4 ) {
                        int[] values = entry.getValues();
                        String[] names = entry.getNames();
                        boolean done = false;
                        for ( int i = 0, count = this.root.getChildCount(); i < count; i++ ) {
                            DataBuffer item = this.root.getChild( i );
                            for ( int j = 0, remaining = item.getChildCount(); j < remaining; j++ ) {
                                DataBuffer record = item.getChild( j );
                                if ( itemType == record.readLong( 0 ) ) {
                                    DataBuffer valuesRec = record.getChild( 0 );
                                    for ( int k = 0; k < names.length && valuesRec != null; k++ )
                                        valuesRec.writeStringAt( names[ k ], k );
                                    done = true;
                                    break;
                                }
                            }
                            if ( done )
                                break;
                        }
                        done = false;
                        for ( int i = 0, count = this.root.getChildCount(); i < count; i++ ) {
                            DataBuffer item = this.root.getChild( i );
                            for ( int j = 0, remaining = item.getChildCount(); j < remaining; j++ ) {
                                DataBuffer record = item.getChild( j );
                                if ( itemType == record.readLong( 0 ) ) {
                                    DataBuffer valuesRec = record.getChild( 0 );
                                    for ( int k = 0; k < values.length && valuesRec != null; k++ )
                                        valuesRec.writeLongAt( values[ k ], k );
                                    done = true;
                                    break;
                                }
                            }
                            if ( done )
                                break;
                        }
                    }
                }
            }
        }
        // The tree must exist here; the whole tree is stored, including records that were never
        // cached.
        DataBuffer buf = this.root;
        AppSettings.getInstance();
        this.store.put( new Integer( 119000006 ), buf.toByteArray() );
        // Rereading item 28 after the write notifies the application when save changed it.
        int currentValue = getItemValue( 28 );
        setLastId( currentValue );
        if ( this.enabled )
            this.store.put( new Integer( 119000011 ), new byte[] { 1 } );
        else
            this.store.remove( new Integer( 119000011 ) );
        // One flush commits both the tree and the flag record.
        this.store.flush();
    }

    /**
     * Must be the last call: items and store are null afterwards, and accessors dereference them.
     */
    public final void release() {
        this.options = null;
        this.root = null;
        if ( items != null ) {
            items.clear();
            items = null;
        }
        store = null;
    }


    // The names below are the ones the callers use for the accessors above.

    public final int getInt( int item ) {
        return getItemValue( item );
    }

    public final int getSetting( int item ) {
        return getItemValue( item );
    }

    public final int getValue( int item ) {
        return getItemValue( item );
    }

    public final int getUnit( int item ) {
        return getItemValue( item );
    }

    public final int getStatus( int item ) {
        return getItemValue( item );
    }

    public final int readFlag( int item ) {
        return getItemValue( item );
    }

    public final int getFlag( int item ) {
        return getItemValue( item );
    }

    public final int getPreferenceValue( short item ) {
        return getItemValue( item );
    }

    public final String get( int item ) {
        return getItemText( item );
    }

    public final String getStringSetting( int item ) {
        return getItemText( item );
    }

    public final void put( int item, String text ) {
        setItemText( item, text );
    }

    public final void putSetting( int item, int value ) {
        setItemValue( item, value );
    }

    public final void setOption( int item, int value ) {
        setItemValue( item, value );
    }

    public final PreferenceEntry getPreference( int item ) {
        return getItem( item );
    }

    /**
     * Drops the cached entry of the item; the stored tree keeps it.
     */
    public final void clearPreference( int item ) {
        // If this empties the map, the next accessor parses the tree again, and the entry comes
        // back from it.
        items.remove( new Integer( item ) );
    }

    /**
     * Parses the tree, if not done yet, and returns nothing.
     */
    public final void prepare( int item ) {
        getItem( item );
    }

    public final void commit() {
        save();
    }

    public final void flush() {
        save();
    }

    // Called after a new tree was stored: the cache is rebuilt from it.
    public final void refresh() {
        reload();
    }

    public final void sync() {
        reload();
    }

    public final void finishSync() {
        reload();
    }

    // While the tree is the built-in default one, the stored values are not merged into a new tree.
    public final boolean isOffline() {
        return isUsingDefaults();
    }

    public final boolean isBusy() {
        return isUsingDefaults();
    }

    public final void setOffline( boolean offline ) {
        clearUsingDefaults( offline );
    }

    public final void setSyncing( boolean syncing ) {
        clearUsingDefaults( syncing );
    }

    public final void setSynced( boolean synced ) {
        clearUsingDefaults( synced );
    }

    public final boolean isSignedIn() {
        return isEnabled();
    }

    public final void setSignedIn( boolean signedIn ) {
        setEnabled( signedIn );
    }

    // Items 24, 25 and 26 hold the email, first and last name; the enabled flag marks local
    // edits not yet sent.

    public final String getString( int item ) {
        return getItemText( item );
    }

    public final void setString( int item, String text ) {
        setItemText( item, text );
    }

    public final void setInt( int item, int value ) {
        setItemValue( item, value );
    }

    public final boolean hasChanges() {
        return isEnabled();
    }

    // StartupSyncTask's name: preferences with local edits have a sync to wait for.
    public final boolean isActive() {
        return isEnabled();
    }

    public final void setChanged( boolean changed ) {
        setEnabled( changed );
    }


    // SessionBackup's name: after the backed-up stores are put back, the tree is read again.
    public final void reset() {
        reload();
    }
}
