package com.fenvovel.module.address.editFav;

import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.shareandmore.BeginReadyFlow;

/**
 * Flow keys of the edit-favorite module, shared by its flow, its action handler (FavoriteEditor),
 * its pages and the address book that starts it. Some keys are known to the pages under a second
 * name; those stand below as aliases of the same key.
 */
public interface EditFavoriteListener extends FlowConstants
{
    /** The name typed for the favorite; action 3 saves the favorite under it. */
    Object KEY_NAME = new Object();

    /** The address being made a favorite. */
    Object KEY_ADDRESS_ITEM = new Object();

    /** 3 edits an existing favorite (delete shown), 4 makes one from a recent place. */
    Object KEY_MODE = new Object();

    /** Edit mode set by the favorites list: 1 or 2. */
    Object editMode = new Object();

    /** The edit mode as read back by the address book when the edit ends. */
    Object stateResult = editMode;

    /** Who started the edit, handed through the favorites list. */
    Object listenerKey = new Object();

    /** An address that replaces the edited one (request 200004). */
    Object KEY_OTHER_ADDRESS = selectedAddressKey;

    /** The address handed in by the browser; sent back to the parent when the edit ends. */
    Object KEY_ADDRESS = BeginReadyFlow.contactViewDataKey;

    /** Set when a page handed in the address (a favorite created from it), or the edit ended by choosing an address. */
    Object KEY_CREATED = BeginReadyFlow.stateSelected;

    /** The message sent back to the parent. */
    Object KEY_STATUS_MESSAGE = new Object();

    /** Index of the picked category; its value is the key of the category entry. */
    Object KEY_INDEX = new Object();

    /** The category being renamed, and its label. */
    Object KEY_ADDRESS_KEY = new Object();

    Object KEY_LABEL = new Object();

    /** The category name typed on the page. */
    Object KEY_INPUT = new Object();

    /** Error and notice texts shown by the pages. */
    Object KEY_ERROR = new Object();

    Object KEY_NOTICE = new Object();

    /** The favorite's categories, and the categories added during this edit. */
    Object KEY_NAME_LIST = new Object();

    Object KEY_NEW_LIST = new Object();

    /** Set when a category was added and saved. */
    Object FLAG_ADDED = new Object();

    Object FLAG_SAVED = new Object();

    /** Whether the page shows the delete command and the name field. */
    Object FLAG_SHOW_DELETE = new Object();

    Object FLAG_SHOW_NAME = new Object();

    /** Categories the user unchecked on the category list. */
    Object excludedNamesKey = new Object();

    /** The name as typed when it differs from the current address name. */
    Object originalNameKey = new Object();

    /** Set by the page's confirm event (type 55). */
    Object confirmKey = new Object();

    /** The keys under the names the pages use. */
    Object titleKey = KEY_NOTICE;

    Object menuKey = KEY_ERROR;

    Object selectedNamesKey = KEY_NAME_LIST;

    Object duplicateFlagKey = FLAG_ADDED;

    Object editingKey = FLAG_SAVED;

    Object nameKey = KEY_LABEL;

    Object inputKey = KEY_INPUT;

    Object addressTextKey = KEY_NAME;

    Object currentAddressKey = KEY_ADDRESS_ITEM;

    /** The pages' title flag: the editor sets it for an existing favorite (mode 3), titled 1062, else 9040. */
    Object newFavoriteKey = FLAG_SHOW_DELETE;

    Object itemsKey = selectedNamesKey;

    Object isNewFavoriteKey = newFavoriteKey;

    Object excludedKey = excludedNamesKey;

    Object editedNameKey = addressTextKey;

    Object pendingKey = originalNameKey;
}
