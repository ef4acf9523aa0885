package com.fenvovel.module.ac.favandrecent;

import com.fenvovel.module.flow.FlowConstants;

/**
 * Keys for a favorites and recents flow.
 */
public interface FavAndRecentKeys extends FlowConstants
{
    /**
     * Each key is its own Object instance and is told apart by identity, so every key needs a
     * separate new Object().
     */
    Object titleText = new Object();

    Object loadingFlag = new Object();
    Object activeFlag = new Object();
    Object autoFlag = new Object();
    Object modeKey = new Object();

    Object addressName = new Object();

    Object messageText = new Object();
    Object receivedFlag = new Object();

    Object selectedItem = new Object();
    Object addressItem = new Object();
    Object lastStateKey = new Object();
    Object refreshFlag = new Object();
    Object loadedFlag = new Object();
    Object validFlag = new Object();

    /**
     * The keys the flow hands back to the address book (request 200014 and 202010): the chosen
     * address, what was done with it, and the owner the address book was entered with.
     */
    Object selectAddressKey = selectedAddressKey;
    Object SEL_ADDRESS = selectedAddressKey;
    Object ENTER_SOURCE = selectedTitleKey;
    Object enterOwnerKey = com.fenvovel.module.addressbook.AcStates.entranceKey;
    Object POI_KEY = new Object();
    Object STATE_SUB_FLOW = new Object();
    Object VIEWRESVIEWS_BACK = new Object();

    /**
     * The address picked from the list (the state loads it here; the flow's picks read it as
     * selectAddressKey), and an address handed back to the list (200004).
     */
    Object currentAddress = selectedAddressKey;
    Object destinationAddress = selectedAddressKey;

    /** The traffic settings 0 and 15 as they were when the address was picked. */
    Object trafficDisplaySetting = new Object();
    Object trafficRangeSetting = new Object();

}
