/*
 * Holds the working data of one favorite edit and carries out the numbered actions the flow table
 * asks for. Each action reads and writes attributes, checks names against the shared AddressStore,
 * and reports back by scheduling an event. 106001 means success with KEY_NOTICE, 106002 means
 * failure with KEY_ERROR, and the other events pick the next screen. Action 1 captures
 * editingAddress and favoriteMode, and saveFavorite (action 3) relies on both. Action 1 must
 * therefore run first, or the mode rules fall back to the defaults of null and 0.
 */
package com.fenvovel.module.address.editFav;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.address.AddressStore;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.flow.ServerFlow;

import java.util.Vector;

public final class FavoriteEditor extends ServerFlow implements EditFavoriteListener {

    private boolean editing = false;
    /**
     * Collects every category name created by action 4 on this instance, in creation order. It is
     * created lazily on the first new name.
     */
    private Vector newFavorites = null;
    private Vector nameList = null;
    /**
     * This category is never shown in the name list built by action 1. saveFavorite adds it to
     * every saved favorite's categories when it is missing.
     */
    private String defaultFavoriteName = "My Favorites";
    /**
     * Read from KEY_MODE in action 1, and -1 when absent. Mode 3 shows delete and replaces the
     * matching favorite on save. Mode 4 forces the duplicate-name check even when the name is
     * unchanged.
     */
    private int favoriteMode;

    public FavoriteEditor(AudioHost flow) {
        super(flow);
    }

    /**
     * Need to cover two scenario: first select an existing favorite, 
     * second select one address and build the favorite from it. 
     */
    private Address editingAddress = null;

    /**
     * Keeps the list in case-insensitive order by inserting before the first entry that is not
     * smaller. Example: inserting "banana" into ["apple","Cherry"] compares greater than "apple"
     * and not greater than "cherry", so it lands at index 1. An empty list, or a name larger than
     * all entries, appends. An equal name goes before the existing one.
     */
    private static void insertSorted(String newItem, Vector list) {
        int i = 0;
        String lowerItem = newItem.toLowerCase();

        while (i < list.size()) {
            String lowerEntry = ((String) list.elementAt(i)).toLowerCase();
            if (lowerItem.compareTo(lowerEntry) <= 0) {
                list.insertElementAt(newItem, i);
                return;
            }
            i++;
        }
        list.addElement(newItem);
    }

    /**
     * Compares names case-insensitively against every store entry except those with status 2.
     * Status 2 is what saveFavorite sets on a replaced favorite, so replaced entries no longer
     * block their name.
     */
    private boolean isDuplicateName(String name) {
        Vector list = audioContext.getAddressStore().getEntries();
        boolean result = false;

        for (int i = 0; i < list.size(); i++) {
            Address address = (Address) list.elementAt(i);
            if (address.getStatus() != 2) {
                String favName = address.getName();
                if (favName.equalsIgnoreCase(name)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Validation runs in order: blank after trimming (message 1084), then duplicate name (message
     * 1079). Either failure stores KEY_ERROR, schedules 106002 and leaves the store untouched.
     */
    private void saveFavorite(String name) {
        Address address = (Address) get(KEY_ADDRESS_ITEM);
        if (name != null) {
            name = name.trim();
        }

        if (name == null || name.length() == 0) {
            put(KEY_ERROR, audioContext.getResourceCacheBase().getString(1084));
            scheduleState(106002);
            return;
        }

        boolean isDuplicate = true;
        // the edited favorite keeping its own name skips the duplicate check, except in mode 4
        if (favoriteMode != 4
                && (editingAddress != null && name.equalsIgnoreCase(editingAddress.getName()))) {
            isDuplicate = false;
        }
        if (isDuplicate && isDuplicateName(name)) {
            put(KEY_ERROR, audioContext.getResourceCacheBase().getString(1079));
            scheduleState(106002);
            return;
        }

        AddressStore store = audioContext.getAddressStore();
        store.containsAddress(address, "My Favorites");

        // In mode 3 the old favorite is retired before the new one is added. The loop stops at the
        // first live entry whose name matches exactly, case-sensitively. That entry is removed if
        // its status is 1, otherwise it is marked 2, and only when its stop or POI timestamp
        // matches. A name match with different places still ends the search.
        if (favoriteMode == 3 && editingAddress != null) {
            Vector list = audioContext.getAddressStore().getEntries();
            for (int i = 0; i < list.size(); i++) {
                Address favorite = (Address) list.elementAt(i);
                if (favorite.getStatus() != 2) {
                    String favoriteName = favorite.getName();
                    boolean eq = editingAddress.getName().equals(favoriteName);
                    if (eq) {
                        boolean same = false;
                        boolean sameStop = false;
                        boolean samePoi = false;

                        if (favorite.getStop() != null
                                && editingAddress.getStop() != null) {
                            sameStop = favorite.getStop().isSameAs(editingAddress.getStop());
                        }
                        if (favorite.getPoi() != null
                                && editingAddress.getPoi() != null) {
                            samePoi = (favorite.getPoi().getTimestamp() == editingAddress.getPoi().getTimestamp());
                        }
                        same = sameStop || samePoi;

                        if (same) {
                            if (favorite.getStatus() == 1) {
                                list.removeElementAt(i);
                            } else {
                                favorite.setStatus(2);
                            }
                        }
                        break;
                    }
                }
            }
        }

        Address addr = audioContext.getAddressFactory().getAddress();

        // The edited address itself is reused when its extra is null or empty. Otherwise a fresh
        // address from the factory receives the data.
        if ("".equals(address.getExtra()) || address.getExtra() == null) {
            addr = address;
        }

        // Without a POI the favorite is stop-based (type 1) and the stop takes the new name. With
        // a POI it becomes a POI favorite (type 0).
        if (address.getPoi() == null) {
            addr.setStop(address.getStop());
            addr.getStop().setName(name);
            addr.setType(1);
        } else {
            addr.setPoiAddress(address.getPoi());
            addr.setType(0);
        }
        addr.setName(name);
        addr.setStatus(1);
        store.addAddress(addr);

        addr.setItems(address.getItems());
        // The source address is renamed too, unless its type is 2 or 3.
        if (address.getType() != 2 && address.getType() != 3) {
            address.setName(name);
        }

        // Categories come from KEY_NAME_LIST, falling back to an empty list. The default category
        // is then ensured. Example: ["Work"] becomes ["Work","My Favorites"], while ["work","my
        // favorites"] stays as it is.
        Vector categories = getVector(KEY_NAME_LIST);
        if (categories != null && categories.size() > 0) {
            addr.setItems(categories);
        } else {
            addr.setItems(new Vector());
        }
        Vector strCategories = addr.getItems();
        boolean foundDefault = false;
        for (int i = 0; i < strCategories.size(); i++) {
            if (((String) strCategories.elementAt(i)).equalsIgnoreCase(defaultFavoriteName)) {
                foundDefault = true;
                break;
            }

        }
        if (!foundDefault) {
            strCategories.addElement(defaultFavoriteName);
        }
        if (addr.getStatus() == 0) {
            addr.setStatus(3);
        }
        // Sync runs after all changes to addr, so the stored copy includes its categories. After
        // it, message 1067 is posted with event 106001.
        store.sync();

        put(KEY_NOTICE, audioContext.getResourceCacheBase().getString(1067));
        scheduleState(106001);
    }

    @Override
    protected final void handleAction(int action) {
        switch (action) {

            // State owner 0 edits a favorite and schedules 206001. Owner 1 schedules 206002, and
            // any other owner schedules nothing. editingAddress is taken from KEY_ADDRESS_ITEM
            // only while still null, so repeated runs keep the first address.
            case 1: {
                int stateOwner = getIntOrMinusOne(AcStates.stateOwner);
                if (stateOwner == 0) {
                    //work on editing the favorite selected
                    if (editingAddress == null) {
                        if (null != get(KEY_ADDRESS_ITEM) && get(KEY_ADDRESS_ITEM) instanceof Address) {
                            editingAddress = (Address) get(KEY_ADDRESS_ITEM);
                        }

                    }
                    // nameList is rebuilt only when the address has categories. Empty names and
                    // the default category are dropped, and the rest are sorted. When there are no
                    // categories, whatever nameList held before, possibly null, is published.
                    if (editingAddress.getItems() != null && editingAddress.getItems().size() > 0) {
                        nameList = new Vector();
                        for (int i = 0; i < editingAddress.getItems().size(); i++) {
                            String category = (String) editingAddress.getItems().elementAt(i);
                            if (category.length() > 0 && !category.equalsIgnoreCase(defaultFavoriteName)) {
                                insertSorted(category, nameList);
                            }
                        }
                    }
                    put(KEY_NAME_LIST, nameList);
                    favoriteMode = getIntOrMinusOne(KEY_MODE);
                    putBoolean(FLAG_SHOW_NAME, true);
                    if (favoriteMode == 3) {
                        putBoolean(FLAG_SHOW_DELETE, true);

                    } else {
                        putBoolean(FLAG_SHOW_DELETE, false);
                    }
                    scheduleState(206001);
                } else if (stateOwner == 1) {
                    scheduleState(206002);
                }
            }
            break;

            case 2: {
                // KEY_INDEX is removed, and its value is used as the key for the lookup. Only an
                // AddressKey result is recorded, together with its label. Any other result leaves
                // the earlier KEY_ADDRESS_KEY in place.
                Object item = get(remove(KEY_INDEX));
                if (item instanceof AddressKey) {
                    AddressKey vl = (AddressKey) item;
                    put(KEY_ADDRESS_KEY, item);
                    put(KEY_LABEL, vl.getLabel());
                }
            }

            break;

            case 3: {
                String title = getString(KEY_NAME);
                boolean isDuplicate = isDuplicateName(title);
                saveFavorite(title);
            }
            break;
        
            // Adds or renames a category. A blank input fails with message 1087. A name already in
            // the store fails with 1088, unless it equals the target's current label ignoring
            // case. Example: renaming "Work" to "work" is accepted.
            case 4: {
                String text = getString(KEY_INPUT);
                // check if it's empty
                if (text == null || text.trim().length() < 1) {
                    put(KEY_ERROR, audioContext.getResourceCacheBase().getString(1087));
                    scheduleState(106002);
                    return;
                }
                text = text.trim();
                nameList = getVector(KEY_NAME_LIST);
                // an existing category name is only accepted for the category being renamed
                AddressKey target = (AddressKey) get(KEY_ADDRESS_KEY);
                if (!audioContext.getAddressStore().containsName(text)
                        || (target != null && target.getLabel().equalsIgnoreCase(text))) {
                    // With a target the category is renamed, message 9036 is posted and 106001 is
                    // scheduled. Without one a new item of kind 2 is stored. Its name is appended
                    // to newFavorites and KEY_NEW_LIST, and event 2 is scheduled.
                    if (target != null) {
                        audioContext.getAddressStore().containsItem(target, text);
                        audioContext.getAddressStore().sync();
                        target.setLabel(text);
                        removeKey(KEY_LABEL);
                        removeKey(KEY_INPUT);
                        put(KEY_NOTICE, audioContext.getResourceCacheBase().getString(9036));
                        scheduleState(106001);
                    } else {
                        target = audioContext.getAddressFactory().getAddressItem();
                        target.setLabel(text);
                        target.setKind((byte) 2);
                        audioContext.getAddressStore().addItem(target);
                        audioContext.getAddressStore().sync();
                        if (nameList == null) {
                            nameList = new Vector();
                        }
                        if (newFavorites == null) {
                            newFavorites = new Vector();
                        }
                        newFavorites.addElement(text);
                        Vector newly_added_nameList = (Vector) get(KEY_NEW_LIST);
                        if (newly_added_nameList == null) {
                            newly_added_nameList = new Vector();
                        }
                        newly_added_nameList.addElement(text);
                        put(KEY_NEW_LIST, newly_added_nameList);
                        putBoolean(FLAG_ADDED, true);
                        putBoolean(FLAG_SAVED, true);
                        removeKey(KEY_LABEL);
                        removeKey(KEY_INPUT);
                        scheduleState(2);
                    }
                } else {
                    put(KEY_ERROR, audioContext.getResourceCacheBase().getString(1088));
                    scheduleState(106002);
                    return;
                }
            }
            break;

            // Owner 0 schedules 106003, which the table routes to 6009. Owner 1 schedules 106004,
            // which leads to -2147477642.
            case 5: {
                int stateOwner = getIntOrMinusOne(AcStates.stateOwner);
                if (stateOwner == 0) {
                    scheduleState(106003);
                } else if (stateOwner == 1) {
                    scheduleState(106004);
                }
            }
            break;
             
            case 6: {
                // The other address replaces KEY_ADDRESS_ITEM, is removed from the attributes, and
                // seeds KEY_NAME with its name. 206001 is scheduled either way.
                if (null != get(KEY_OTHER_ADDRESS) && get(KEY_OTHER_ADDRESS) instanceof Address) {
                    put(KEY_ADDRESS_ITEM, get(KEY_OTHER_ADDRESS));
                    Address otherAddress = (Address) this.remove(KEY_OTHER_ADDRESS);
                    put(KEY_NAME, otherAddress.getName());
                }                 
             
                scheduleState(206001);
            }
            break;
        }
    }
}
