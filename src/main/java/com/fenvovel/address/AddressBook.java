/*
 * Keeps three in-memory lists of address entries: favorites (address types 0 and 1), recents
 * (types 2 and 3) and saved labelled keys. It also holds a buffer of visited POI ids and two
 * single addresses, last and pending. clear() fills all of these from the byte map once, guarded
 * by the loaded flag, and the add, rename and merge methods then edit the lists in place. sync()
 * packs each list back under its integer key and flushes, while commit() empties the lists and
 * resets the flag so the next clear() reloads. Entries that were stored before are flagged deleted
 * or changed rather than removed, but entries with negative ids from the static counters are
 * dropped outright.
 */
package com.fenvovel.address;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.framework.poi.PoiSource;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.stops.StopsManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * AddressBook is a repository for all address book entries.
 * Each entry is an {@link Address} object
 * and is kept in the favorites, recents or saved (named locations) list.
 * 
 * <p>
 * The lists are loaded from and written back to a {@link ByteMap}.
 * </p>
 *  
 * @see AddressFactory
 */
public class AddressBook implements AddressStore
{
    /**
     * Map keys under which each list or single address is stored. clear() reads and sync() writes
     * these same keys, so changing one leaves earlier stored data unread.
     */
    private static Integer favoritesKey = new Integer(5);
    private static Integer recentKey = new Integer(6);
    private static Integer savedKey = new Integer(7);
    private static Integer visitedPoiKey = new Integer(8);
    private static Integer lastAddressKey = new Integer(9);
    private static final Integer pendingAddressKey = new Integer(10);

    /**
     * Counters shared by all instances. Each is decremented before use, so the first id handed out
     * is -1, then -2, and so on. A negative key or time stamp therefore marks an entry created in
     * this process, which addItemAt drops outright instead of flagging it.
     */
    private static long nextSavedId = 0;
    private static long nextFavoriteId = 0;
    private static long nextRecentId = 0;
    private Vector favoriteAddresses = new Vector(); // List of all Favorite entries
    private Vector recentAddresses = new Vector(); // List of all Recent Addresses entries
    private Vector savedAddresses = new Vector(); // List of all AddressBook entries 
    /**
     * Packed longs holding POI time stamps. addAddress scans them to mark matching POIs selected.
     * The field is null until clear() has run.
     */
    private DataBuffer visitedPoiIds;

    /**
     * Set by clear() after loading and reset by commit(), so the byte map is read only once
     * between commits.
     */
    private boolean loaded = false;
    private ByteMap store;
    private DataFactory dataFactory;
    private PoiSource poiProvider;
    private StopsManager stopProvider;
    private Address lastAddress;
    private Address pendingAddress;

    /**
     * Only stores the collaborators; every list stays empty until clear() loads it.
     */
    protected AddressBook(ByteMap store, DataFactory dataFactory,
            PoiSource poiProvider, StopsManager stopProvider)
    {
        this.store = store;
        this.dataFactory = dataFactory;
        this.poiProvider = poiProvider;
        this.stopProvider = stopProvider;
    }

    /**
     * Each address is saved into its own buffer and appended with appendChild. unpackAddresses reads
     * them back one slice per index, so the two must change together.
     */
    private DataBuffer packAddresses(Vector addresses)
    {
        // The parent buffer gets one child per address in list order, so the sorted or
        // newest-first order survives a save and reload.
        DataBuffer buf = dataFactory.getBuffer();
        for (int i = 0; i < addresses.size(); i++)
        {
            Address a = (Address) addresses.elementAt(i);
            DataBuffer abuf = dataFactory.getBuffer();
            a.save(dataFactory, abuf);
            buf.appendChild(abuf);
        }
        return buf;
    }
    
    /**
     * Builds one Address per child buffer through AddressFactory, resolving POI and stop
     * references through the two providers.
     */
    private Vector unpackAddresses(DataBuffer buf, boolean loadSavedAddresses)
    {
        Vector v = new Vector();
        for (int i = 0; i < buf.getChildCount(); i++)
        {
            DataBuffer a = buf.getChild(i);
            v.addElement(AddressFactory.getInstance()
                    .createAddress(a, poiProvider, stopProvider));
        }
        return v;
    }

    /**
     * Insert an address with name sorted in the proper {@link Address#getType() category}
     * of our address book.
     *  
     * @param newAddress the Address to insert
     */
    private void insertAddressSorted(Address newAddress)
    {
        // Types 0 and 1 select favorites and types 2 and 3 select recents; the caller must pass
        // one of these four types, since av stays null otherwise.
        Vector av = null;
        switch(newAddress.getType())
        {
        case 0:
        case 1:
            av = favoriteAddresses;
            break;
        case 2:
        case 3:
            av = recentAddresses;
            break;
        }
        // Names are compared lowercased with compareTo. For example, inserting "bob" into
        // ["Alice","bob","Carl"] stops at index 1, because "bob" <= "bob", so a tie places the new
        // entry before the existing one.
        String newname = newAddress.getName().toLowerCase();
        
        for (int i = 0; i < av.size(); i++)
        {
            String name = ((Address)av.elementAt(i)).getName().toLowerCase();
            if (newname.compareTo(name) <= 0)
            {
                av.insertElementAt(newAddress, i);
                return;
            }
        }
        // Not inserted, so if here, must add to end
        av.addElement(newAddress);
        
    }

    /**
    * Insert the {@link AddressKey#getLabel() saved label} sorted in the list of saved
    * addresses (named locations).
    * 
    * @param newAddressKey the AddressKey to insert
    */
    private void insertSavedSorted(AddressKey newAddressKey)
    {
        // Same ordering rule as insertAddressSorted, applied to labels: a label equal to an
        // existing one, ignoring case, goes in front of it.
        String newLabel = newAddressKey.getLabel().toLowerCase();
        
        for (int i = 0; i < savedAddresses.size(); i++)
        {
            String label = ((AddressKey)savedAddresses.elementAt(i)).getLabel().toLowerCase();
            if (newLabel.compareTo(label) <= 0)
            {
                savedAddresses.insertElementAt(newAddressKey, i);
                return;
            }
        }
        // Not inserted, so if here, must add to end
        savedAddresses.addElement(newAddressKey);
        
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#getEntries()
     */
    @Override
    public final Vector getEntries()
    {
        // Returns the favorites vector itself, not a copy, so changes made by a caller change the
        // book directly.
        return favoriteAddresses;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#findEntries(java.lang.String, boolean)
     */
    @Override
    public final Vector findEntries(String label, boolean includeAll)
    {
        // With includeAll, the results start with every saved key not flagged 7 or 4, followed by
        // every favorite whose status is not 2. Otherwise only live favorites whose items contain
        // the label, ignoring case, are returned.
        Vector results = new Vector();
        if (includeAll)
        {
            Vector vv = savedAddresses;
            for (int i = 0; i < vv.size(); i++)
            {

                AddressKey key = (AddressKey) vv.elementAt(i);
                // skip saved entries marked as deleted (flags 7 and 4)
                if (key.getFlag() != 7
                        && key.getFlag() != 4)
                {
                    results.addElement(key);
                }
            }
        }
        for (int i = 0; i < favoriteAddresses.size(); i++)
        {
            // A missing name is written back into the stored favorite itself, so later sorting and
            // sync() see the borrowed name.
            Address a = (Address) favoriteAddresses.elementAt(i);
            // If no name, take one from the POI or the stop
            if (a.getType() == 0
                    || a.getType() == 2)
            {
                if (a.getName() == null || a.getName().length() == 0)
                {
                    if (a.getPoi() != null)
                        a.setName(a.getPoi().getName());
                }
            }
            else
            {
                // For types other than 0 and 2, the fallback order is stop name, then city, then
                // street address; the first non-empty one is used.
                if (a.getName() == null || a.getName().length() == 0)
                {
                    if (a.getStop() != null)
                    {
                        if (a.getStop().getName() != null
                                && a.getStop().getName().length() > 0)
                        {
                            a.setName(a.getStop().getName());
                        } else if (a.getStop().getCity() != null
                                && a.getStop().getCity().length() > 0)
                        {
                            a.setName(a.getStop().getCity());
                        } else if (a.getStop().getAddress() != null
                                && a.getStop().getAddress().length() > 0)
                        {
                            a.setName(a.getStop().getAddress());
                        }
                    }
                }
            }
            // status 2 marks a deleted entry
            if (a.getStatus() != 2)
            {
                // containsAddress matches the label against the favorite's item list. For example,
                // the label "My Favorites" returns every favorite that addAddress gave the default
                // item.
                if (containsAddress(a, label) || includeAll)
                {
                    results.addElement(favoriteAddresses.elementAt(i));
                }
            }
        }
        return results;
    }
    
    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#addAddress(com.fenvovel.framework.address.Address)
     */
    @Override
    public final void addAddress(Address newAddress)
    {
        // Visited POIs are marked only for types 0 and 2, and only once clear() has loaded
        // visitedPoiIds.
        if ((newAddress.getType() == 0 || newAddress
                .getType() == 2)
                && visitedPoiIds != null)
        {
            Poi p = newAddress.getPoi();
            if (p != null)
            {
                // The POI time stamp serves as its id here; the scan stops at the first match.
                long poiId = p.getTimestamp();
                for (int i = 0; i < visitedPoiIds.longCount(); i++)
                {
                    if (poiId == visitedPoiIds.readLong(i))
                    {
                        p.setSelected(true);
                        break;
                    }
                }
            }
        }
        // Favorites are capped at 200 and recents at 100. The cap is checked once after insertion,
        // so each call removes at most one entry.
        int limit = 0;
        Vector list = null;
        switch(newAddress.getType())
        {
        case 0:
        case 1:
            list = favoriteAddresses;
            limit = 200;
            break;
        case 2:
        case 3:
            list = recentAddresses;
            limit = 100;
            break;
        }
        // Runs before newAddress is inserted, so it can never match newAddress itself.
        removeDuplicates(list, newAddress);
        // Status 1 marks an entry added in this process; removeDuplicates and addItemAt delete
        // such entries outright instead of marking them.
        newAddress.setStatus(1);
        if (newAddress.getType() == 0
                || newAddress.getType() == 1)
        {
            // The time stamp doubles as the local id, so every favorite added here gets a fresh
            // negative value.
            newAddress.setTimestamp(--nextFavoriteId);
            Vector iv = newAddress.getItems();
            // A favorite without items gets the default "My Favorites" item, which replaceAllWith
            // also adds when merging favorites.
            if (iv == null || iv.size() == 0)
            {
                iv = new Vector();
                iv.addElement("My Favorites");
                newAddress.setItems(iv);
            }
            insertAddressSorted(newAddress);
        }
        else
        {
            // Recents are not sorted: the newest goes to index 0, so trimming at the end drops the
            // oldest.
            newAddress.setTimestamp(--nextRecentId);
            list.insertElementAt(newAddress, 0);
        }

        // Because favorites are ordered by name, trimming a full favorites list drops the
        // alphabetically last entry, not the oldest one.
        if (list.size() > limit)
        {
            list.removeElementAt(list.size() - 1);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#addItem(com.fenvovel.framework.address.AddressKey)
     */
    @Override
    public final void addItem(AddressKey newAddress)
    {
        // The first call in a process gets key -1. Flag 1 marks a temporary save, which
        // containsItem keeps when renaming.
        newAddress.setKey(--nextSavedId);
        newAddress.setFlag((byte) 1); // Temp save
        insertSavedSorted(newAddress);
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#addItemAt(com.fenvovel.framework.address.AddressKey, boolean)
     */
    @Override
    public final void addItemAt(AddressKey addressKeyToAdd, boolean commit)
    {
        // Remove or mark as deleted the saved entry with this label
        int i;
        // Only the first live saved key whose label matches ignoring case is handled, and then the
        // loop breaks. Keys flagged 7 or 4 already count as deleted and are skipped.
        for (i = 0; i < savedAddresses.size(); i++)
        {
            AddressKey key = (AddressKey) savedAddresses.elementAt(i);

            // compare with the label
            if ((key.getFlag() == 7)
                    || (key.getFlag() == 4))
                continue;
            else
                if (key.getLabel().equalsIgnoreCase(addressKeyToAdd.getLabel()))
                {
                    // A negative key was never stored, so it is simply discarded. A stored key is
                    // flagged 7 when commit is true, or 4 otherwise; both flags are later treated
                    // as deleted.
                    if (key.getKey() < 0)
                    {
                        savedAddresses.removeElementAt(i); // Discard
                    }
                    else
                    {
                        if (commit)
                        {
                            key.setFlag((byte) 7);
                        }
                        else
                        {
                            key.setFlag((byte) 4);
                        }
                    }
                    break;
                }
        }

        // Walks favorites backwards because a committed delete may remove the current element. For
        // every live favorite holding the label, the label is removed from its items. With commit,
        // the favorite is removed if its time stamp is negative, or set to status 2 otherwise.
        // Without commit, it is set to status 3 unless its status is 1.
        for (int j = favoriteAddresses.size() - 1; j >= 0; j--)
        {
            Address pda = (Address) favoriteAddresses.elementAt(j);
            if (pda.getStatus() == 2)
                continue;
            Vector vitems = pda.getItems();
            for (int k = 0; k < vitems.size(); k++)
            {
                if (((String) vitems.elementAt(k)).equalsIgnoreCase(addressKeyToAdd.getLabel()))
                {
                    vitems.removeElementAt(k);
                    if (commit)
                    {
                        if (pda.getTimestamp() < 0)
                        {
                            favoriteAddresses.removeElement(pda);
                        }
                        else
                            pda.setStatus(2);
                    }
                    else if (pda.getStatus() != 1)
                        pda.setStatus(3);
                }
            }
        }
    }

    /**
     * Remove duplicates of the same address (POI or Stop) or category of Address in the given 
     * Vector of Addresses.
     * @param av The Vector from where to remove duplicate from
     * @param newAddress the new address we wish to insert and check for duplicates
     * against
     */
    protected void removeDuplicates(Vector av, Address newAddress)
    {
        // The scan stops at the first live entry of the same type that settles the question,
        // because canAdd ends the loop. Entries with status 2 are already deleted and are passed
        // over.
        boolean canAdd = true;
        Address a = null;
        Poi poi = null;
        Poi epoi = null;
        Stop stop = null;
        for (int i = 0; i < av.size() && canAdd; i++)
        {
            a = (Address) av.elementAt(i);
            if (a.getType() == newAddress.getType())
            {
                if (a.getStatus() == 2)
                    continue;
                switch (a.getType())
                {
                // For favorite types, any live entry of the same type stops the scan without
                // removing anything.
                case 0:
                case 1:
                {
                    // favorites are never removed as duplicates
                    canAdd = false;
                    break;
                }
                case 2:
                {
                    poi = a.getPoi();
                    epoi = newAddress.getPoi();
                    // A duplicate has the same POI time stamp,
                    // or the same stop and the same name
                    if (poi.getTimestamp() != epoi.getTimestamp()
                            && (poi.getStop() == null
                                    || newAddress.getPoi().getStop() == null
                                    || !poi.getStop().isSameAs(
                                            newAddress.getPoi().getStop()) || (a
                                    .getName() == null || newAddress.getName() == null || !a
                                    .getName()
                                    .equalsIgnoreCase(newAddress.getName()))))
                    {
                        continue;
                    }
                    else
                    {
                        canAdd = false;
                        // An entry added locally (status 1) is removed. An entry that was stored
                        // before is set to status 2. The loop ends right after the removal, so the
                        // shifted indexes are never read.
                        if (a.getStatus() == 1)
                        {
                            av.removeElementAt(i);
                        }
                        else
                            a.setStatus(2);
                    }
                    break;
                }
                case 3:
                {
                    // For type 3, a duplicate is any live entry whose stop isSameAs the new
                    // address's stop.
                    stop = a.getStop();
                    if (a.getStop() != null && stop.isSameAs(newAddress.getStop()))
                    {
                        canAdd = false;
                        if (a.getStatus() == 1)
                        {
                            av.removeElementAt(i);
                        }
                        else
                            a.setStatus(2);
                    }
                    break;
                }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#replaceAll(java.util.Vector, java.util.Vector)
     */
    @Override
    public final void replaceAll(Vector favorites, Vector myLocations)
    {
        // hl holds the keys of the given locations. http holds the keys of saved entries that
        // survive the filter.
        Hashtable http = new Hashtable();
        Hashtable hl = new Hashtable();
        //hash the keys of the given locations
        for (int i = 0; i < myLocations.size(); i++)
        {
            AddressKey ak = (AddressKey) myLocations.elementAt(i);
            Long lid = new Long(ak.getKey());
            hl.put(lid, lid);
        }

        // keep only unchanged entries (flag 0) that are not in the given locations
        for (int i = savedAddresses.size() - 1; i >= 0; i--)
        {
            AddressKey ak = (AddressKey) savedAddresses.elementAt(i);
            Long lid = new Long(ak.getKey());
            if (ak.getFlag() != 0 || hl.containsKey(lid))
            {
                savedAddresses.removeElementAt(i);
            }
            else
                http.put(lid, lid);
        }

        //now merge
        for (int i = 0; i < favorites.size(); i++)
        {
            // Example: saved keys 1 (flag 0), 2 (flag 2) and 3 (flag 0), with locations {3} and
            // favorites {1,2,4}. Filtering keeps only key 1, so keys 2 and 4 are inserted and key
            // 1 is skipped. Every merged key first gets flag 0.
            AddressKey ak = (AddressKey) favorites.elementAt(i);
            ak.setFlag((byte) 0);
            if (!http.containsKey(new Long(ak.getKey())))
            {
                insertSavedSorted(ak);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#replaceAllWith(java.util.Vector, java.util.Vector, boolean)
     */
    @Override
    public final void replaceAllWith(Vector addresses, Vector locations, boolean bFavorites)
    {
        // Same merge as replaceAll, but entries are matched by address time stamp and status
        // rather than by key and flag, on either the favorites or the recents list.
        Vector addrs = null;
        if (bFavorites)
            addrs = favoriteAddresses;
        else
            addrs = recentAddresses;
        Hashtable http = new Hashtable();
        Hashtable hl = new Hashtable();
        //hash the time stamps of the given locations
        for (int i = 0; i < locations.size(); i++)
        {
            Address ak = (Address) locations.elementAt(i);
            Long lid = new Long(ak.getTimestamp());
            hl.put(lid, lid);
        }

        // keep only unchanged entries (status 0) that are not in the given locations
        for (int i = addrs.size() - 1; i >= 0; i--)
        {
            Address ak = (Address) addrs.elementAt(i);
            Long lid = new Long(ak.getTimestamp());
            if (ak.getStatus() != 0 || hl.containsKey(lid))
            {
                addrs.removeElementAt(i);
            }
            else
                http.put(lid, lid);
        }

        //now merge needed addresses
        for (int i = addresses.size() - 1; i >= 0; i--)
        {
            Address a = (Address) addresses.elementAt(i);
            a.setStatus(0);
            // The table maps each id to itself, so searching its values gives the same answer as
            // searching its keys.
            if (!http.contains((new Long(a.getTimestamp()))))
            {
                if (bFavorites)
                {
                    // Merged favorites must have a non-null item vector, since the default item is
                    // appended to it directly.
                    if (!containsAddress(a, "My Favorites"))
                    {
                        a.getItems().addElement("My Favorites");
                    }
                    insertAddressSorted(a);
                }
                else
                    addrs.insertElementAt(a, 0); // most recent goes first when displayed in a list
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#containsAddress(com.fenvovel.framework.address.Address, java.lang.String)
     */
    @Override
    public final boolean containsAddress(Address addr, String label)
    {
        // An address with no item vector contains no label; matching ignores case.
        if (addr.getItems() != null)
        {
            for (int i = 0; i < addr.getItems().size(); i++)
            {
                String item = (String) addr.getItems().elementAt(i);
                if (item.equalsIgnoreCase(label))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#containsItem(com.fenvovel.framework.address.AddressKey, java.lang.String)
     */
    @Override
    public final boolean containsItem(AddressKey key, String strHighlight)
    {
        // Replace the old label with the new one in the favorites' item lists
        for (int j = 0; j < favoriteAddresses.size(); j++)
        {
            Address pda = (Address) favoriteAddresses.elementAt(j);
            if (pda.getStatus() == 2)
                continue;
            Vector vitems = pda.getItems();
            for (int k = 0; k < vitems.size(); k++)
            {
                if (((String) vitems.elementAt(k)).equalsIgnoreCase(key.getLabel()))
                {
                    vitems.removeElementAt(k);
                    String stritem = strHighlight.toLowerCase();
                    boolean added = false;
                    for (int l = 0; l < vitems.size(); l++)
                    {
                        String str1 = ((String) vitems.elementAt(l)).toLowerCase();

                        if (!added)
                        {
                            if (stritem.compareTo(str1) <= 0)
                            {
                                vitems.insertElementAt(strHighlight, l);
                                added = true;
                                break;
                            }
                        }
                    }
                    if (!added)
                        vitems.addElement(strHighlight);
                    if (pda.getStatus() != 1)
                        pda.setStatus(3);
                    break;
                }
            }
        }

        // Rename the saved entry with the old label
        for (int i = 0; i < savedAddresses.size(); i++)
        {
            AddressKey keyval = (AddressKey) savedAddresses.elementAt(i);

            // compare with the label
            if ((keyval.getFlag() == 7)
                    || (keyval.getFlag() == 4))
            {
                continue;
            }
            if (keyval.getLabel().equalsIgnoreCase(key.getLabel()))
            {
                // Removing and re-inserting keeps savedAddresses sorted under the new label. The
                // method returns right after, so the shifted index is never reused.
                savedAddresses.removeElementAt(i); // remove the old link
                keyval.setLabel(strHighlight);
                insertSavedSorted(keyval);
                // A temporary save (flag 1) keeps its flag; any other renamed key is marked with
                // flag 2.
                if (keyval.getFlag() != 1)
                {
                    keyval.setFlag((byte) 2);
                }
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#containsName(java.lang.String)
     */
    @Override
    public final boolean containsName(String strName)
    {
        // Checks only live saved labels, ignoring case; keys flagged 7 or 4 never match.
        for (int i = 0; i < savedAddresses.size(); i++)
        {
            AddressKey key = (AddressKey) savedAddresses.elementAt(i);
            if (key.getFlag() == 7)
                continue;
            if (key.getFlag() == 4)
                continue;
            if (strName.equalsIgnoreCase(key.getLabel()))
                return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#getItems()
     */
    @Override
    public final Vector getItems()
    {
        // Returns the recents vector itself, not a copy.
        return recentAddresses;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#clear()
     */
    @Override
    public final void clear()
    {
        // Loads every list from the byte map, but only while loaded is false; repeated calls do
        // nothing until commit() resets the flag.
        if (!loaded)
        {

            byte[] list = this.store.get(favoritesKey);
            this.favoriteAddresses = unpackAddresses(dataFactory.wrap(list, 0),
                    false);

            list = this.store.get(recentKey);
            this.recentAddresses = unpackAddresses(dataFactory.wrap(list, 0),
                    false);

            byte[] alist = this.store.get(savedKey);
            DataBuffer buf = dataFactory.wrap(alist, 0);
            // The local vector is filled completely before it replaces the field.
            Vector savedAddresses = new Vector();
            for (int i = 0; i < buf.getChildCount(); i++)
            {
                DataBuffer a = buf.getChild(i);
                savedAddresses.addElement(AddressFactory.getInstance()
                        .createAddressItem(a));
            }
            this.savedAddresses = savedAddresses;

            list = this.store.get(visitedPoiKey);
            this.visitedPoiIds = dataFactory.wrap(list, 0);

            // The last and pending addresses are optional. An absent pending address resets the
            // field to null, while an absent last address leaves the current field value
            // unchanged.
            list = this.store.get(lastAddressKey);
            if (list != null)
            {
                DataBuffer a = dataFactory.wrap(list, 0);
                lastAddress = AddressFactory.getInstance()
                        .createAddress(a, poiProvider, stopProvider);
            }
            // An empty saved list is seeded with one entry created from the "Received Addresses"
            // string, which getOtherEntries leaves out.
            if (this.savedAddresses == null || this.savedAddresses.size() == 0)
            {
                this.savedAddresses = new Vector();
                this.savedAddresses.addElement(AddressFactory.getInstance()
                        .createAddress("Received Addresses"));
            }
            list = this.store.get(pendingAddressKey);
            if (list != null)
            {
                DataBuffer a = dataFactory.wrap(list, 0);
                pendingAddress = AddressFactory.getInstance()
                        .createAddress(a, poiProvider, stopProvider);
            }
            else
                pendingAddress = null;

            loaded = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#commit()
     */
    @Override
    public final void commit()
    {
        // Empties the same vectors that getEntries and getItems handed out, so callers holding
        // them see empty lists too. Nothing is written to the byte map here, so edits not passed
        // to sync() first are replaced by stored data on the next clear().
        if (favoriteAddresses != null)
            favoriteAddresses.removeAllElements();

        if (savedAddresses != null)
            savedAddresses.removeAllElements();

        if (recentAddresses != null)
            recentAddresses.removeAllElements();

        loaded = false;
    }

    /*
     * (non-Javadoc)
     * @see com.fenvovel.framework.address.AddressStore#sync()
     */
    @Override
    public final void sync()
    {
        // Favorites and recents are written even when empty. Saved keys are written only when
        // there is at least one, so an empty saved list leaves the earlier stored bytes in place.
        if (favoriteAddresses != null)
        {
            DataBuffer buf = packAddresses(favoriteAddresses);
            byte[] list = buf.toByteArray();
            this.store.put(favoritesKey, list);
        }

        if (recentAddresses != null)
        {
            DataBuffer buf = packAddresses(recentAddresses);
            byte[] list = buf.toByteArray();
            this.store.put(recentKey, list);
        }

        if (savedAddresses != null && savedAddresses.size() > 0)
        {
            Vector list = savedAddresses;
            DataBuffer buf = dataFactory.getBuffer();
            for (int i = 0; i < list.size(); i++)
            {

                AddressKey addresskey = (AddressKey) list.elementAt(i);
                DataBuffer abuf = dataFactory.getBuffer();
                // AddressKey.save takes only the buffer, unlike Address.save, and clear() reads
                // the result back through createAddressItem.
                addresskey.save(abuf);
                buf.appendChild(abuf);
            }
            byte[] alist = buf.toByteArray();
            this.store.put(savedKey, alist);
        }

        if (visitedPoiIds != null)
        {
            byte[] arr = visitedPoiIds.toByteArray();
            this.store.put(visitedPoiKey, arr);
        }

        if (lastAddress != null)
        {
            DataBuffer buf = dataFactory.getBuffer();
            lastAddress.save(dataFactory, buf);
            byte[] regaddr = buf.toByteArray();
            this.store.put(lastAddressKey, regaddr);
        }
        else if (lastAddress == null && this.store.get(lastAddressKey) != null)
            this.store.remove(lastAddressKey);

        if (pendingAddress != null)
        {
            DataBuffer buf = dataFactory.getBuffer();
            pendingAddress.save(dataFactory, buf);
            byte[] regaddr = buf.toByteArray();
            this.store.put(pendingAddressKey, regaddr);
        }
        else if (this.store.get(pendingAddressKey) != null)
        {
            this.store.remove(pendingAddressKey);
        }
        // Flushes once, after all puts and removes.
        this.store.flush();
    }

    @Override
    public final Vector getOtherEntries() 
    {
        // Returns saved keys whose label is not exactly "Received Addresses" (a case-sensitive
        // test), including keys flagged 7 or 4 as deleted.
        Vector otherAddresses = new Vector();
        if (savedAddresses != null && savedAddresses.size() > 0)
        {
            for (int i = 0; i < savedAddresses.size(); i++)
            {
                AddressKey key = (AddressKey) savedAddresses.elementAt(i);
                if (!key.getLabel().equals("Received Addresses"))
                {
                    otherAddresses.addElement(key);
                }
            }
        }
        return otherAddresses;
    }
}
