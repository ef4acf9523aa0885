/*
 * Drives the address book module as a child flow node: it supplies the screen handler, flow state
 * and transition table that ModuleFlow works with, then reacts in afterAction to the event codes
 * its rules produce. Each handled code does one of three things with values copied or taken out of
 * flowState into an AttributeMap. It starts a child flow from ModuleFactory, forwards a request to
 * the current child, or sends a request to the parent through setPending or to the browser.
 * activeFlow tracks the child that later events address. favoritesFlow, recentFlow and editFavFlow
 * remember the latest child of each kind so later events can switch back to it.
 */
package com.fenvovel.module.addressbook;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.address.editFav.EditFavoriteFlow;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.ac.favandrecent.FavAndRecentFlow;
import com.fenvovel.module.ac.favandrecent.FavAndRecentKeys;
import com.fenvovel.module.ac.nativecontact.NativeContactFlow;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.shareandmore.BeginReadyFlow;

/**
 * Declared final, so no subclass can replace the create methods or afterAction.
 */
public final class AddressBookFlow extends ModuleFlow implements AcStates {

    /**
     * Child flow that afterAction forwards requests to; null until a starting event runs, and
     * replaced whenever a new child is created or a remembered one is picked.
     */
    private FlowNode activeFlow;

    /**
     * @param parent
     */
    public AddressBookFlow(FlowNode parent) {
        // The parent may be null; afterAction checks it to choose between queuing requests with
        // setPending and pushing them straight to the browser.
        super(parent);
    }

    // transition rules, four values per row
    private int[][] rules = {
            { 1, 200001, -2147481614, 3 },
            { 1, 102011, -2147481644, -1 },
            { 1, 102012, -2147481638, -1 },
            { 1, 200005, -2147481624, 1 },
            { 1, 202016, -2147481624, 7 },
            { 1, 202017, -2147481624, 8 },
            { 1, 202018, -2147481624, 9 },
            { 1, 202019, -2147481624, 10 },
            { 1, 202020, -2147481624, 11 },
            { 1, 202003, -2147481644, -1 },
            { 1, 202004, -2147481635, -1 },
            { 1, 202005, -2147481640, -1 },
            { 1, 202006, -2147481615, 6 },
            { 1, 102010, -2147481633, -1 },
            { 1, 102014, -2147481635, -1 },
            { 1, 102015, -2147481640, -1 },
            { 1, 102016, -2147481642, -1 },
            { 1, 202007, -2147481642, -1 },
            { 1, 202001, -2147481637, -1 },
            { 1, 200009, -2147481616, 5 },
            { -2147481616, 102008, -2147481618, -1 },
            { -2147481616, 102009, -2147481612, -1 },
            { -2147481616, 102013, -2147481613, -1 },
            { 1, 202002, -2147481632, -1 },
            { 1, 202008, -2147481639, -1 },
            { 1, 202011, -2147481638, -1 },
            { 1, 200014, -2147481623, -1 },
            { -2147481623, 202012, -2147481620, -1 },
            { 1, 202010, -2147481621, 2 },
            { 1, 102007, -2147481622, -1 },
            { 1, 202013, -2147481618, -1 },
            { 1, 202014, -2147481617, -1 },
            { 1, 202021, -2147481613, -1 },
            { 1, 202022, -2147481612, -1 },
            { 1, 202023, -2147481611, -1 },
            { 1, 202024, -2147481610, -1 },
            { 1, 201024, -2147481609, -1 }
    };

    /**
     * create the default flow state
     * 
     * @return BaseFlow
     */
    @Override
    protected final BaseFlow createHandler() {
        // The handler is built from the application instance and the screen currently held by
        // AppContext.
        return new AddressBookScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }

    @Override
    protected final FlowState createState() {
        // Backs the state with an AcFlow bound to the application instance.
        return new AcFlow(BaseApplication.getInstance());
    }

    @Override
    protected final TransitionTable createSequence() {
        // Pairs the inherited eventRuleTable with the rule rows; each row holds four ints, and the
        // third value of a row is matched against the case labels of afterAction.
        return new TransitionTable(eventRuleTable, rules);
    }

    /**
     * Latest favorites child; kept so a refresh event can return to it after another child has
     * become active.
     */
    private FlowNode favoritesFlow;

    /**
     * Latest recent-list child; the matching cancel event switches back to it before cancelling.
     */
    private FlowNode recentFlow;

    /**
     * Latest edit-favorite child, reused by the follow-up hand-off event instead of a new one
     * being created.
     */
    private FlowNode editFavFlow;

    @Override
    protected final void afterAction(int data0, int event) {

        // Each case reads or removes its own flowState entries, so the order in which events
        // arrive decides which values are still present.
        switch (event) {

        // Copies dataInKey and entranceKey with get, so they stay in flowState for later events.
        case -2147481639: {
            // The contact child gets this flow as its parent and is started before it becomes
            // activeFlow.
            NativeContactFlow contactFlow = ModuleFactory.getInstance().createNativeContact(this);
            AttributeMap data = new AttributeMap();
            data.put(dataInKey, flowState.get(dataInKey));
            data.put(entranceKey, flowState.get(entranceKey));
            contactFlow.requestTransition(204001, data);
            activeFlow = contactFlow;
            break;
        }

        // remove consumes selectedAddressKey and selectedTitleKey, so a later event cannot send them again. With a
        // parent, the current child is suspended and the request is queued with setPending.
        // Without one, the request goes straight to the browser.
        case -2147481623: {
            if (parent != null) {
                AttributeMap data = new AttributeMap();
                data.put(selectedAddressKey, flowState.remove(selectedAddressKey));
                data.put(selectedTitleKey, flowState.remove(selectedTitleKey));
                if (activeFlow != null) {
                    activeFlow.suspend();
                }
                setPending(200004, data);
            } else {
                AttributeMap data = new AttributeMap();
                data.put(selectedAddressKey, flowState.remove(selectedAddressKey));
                data.put(selectedTitleKey, flowState.remove(selectedTitleKey));
                ModuleFactory.getInstance().getBrowser().pushRequest(200004, data);
            }
            break;
        }

        case -2147481637: {

            // Favorites and recent both start a FavAndRecentFlow; only the transition code passed
            // to requestTransition differs, 207001 here and 207005 below.
            FavAndRecentFlow favoritesFlow = ModuleFactory.getInstance().createFavAndRecent(this);
            AttributeMap data = new AttributeMap();
            data.put(dataInKey, flowState.get(dataInKey));
            data.put(entranceKey, flowState.get(entranceKey));
            // autoFlag travels as a plain boolean, so an unset flag in flowState arrives as false.
            data.putBoolean(FavAndRecentKeys.autoFlag,
                    flowState.isSet(FavAndRecentKeys.autoFlag));

            favoritesFlow.requestTransition(207001, data);
            // Keeping the child in the field lets the refresh event find it again once activeFlow
            // has moved on.
            this.favoritesFlow = favoritesFlow;
            activeFlow = favoritesFlow;
            break;
        }

        case -2147481632: {
            FavAndRecentFlow recentFlow = ModuleFactory.getInstance().createFavAndRecent(this);
            AttributeMap data = new AttributeMap();
            data.put(dataInKey, flowState.get(dataInKey));
            data.put(entranceKey, flowState.get(entranceKey));
            data.putBoolean(FavAndRecentKeys.autoFlag,
                    flowState.isSet(FavAndRecentKeys.autoFlag));

            recentFlow.requestTransition(207005, data);
            this.recentFlow = recentFlow;
            activeFlow = recentFlow;
            break;
        }

        case -2147481612: {
            // If no favorites child has been started, the refresh request goes to whichever child
            // is currently active.
            if (favoritesFlow != null) {
                activeFlow = favoritesFlow;
            }
            AttributeMap data = new AttributeMap();
            data.putBoolean(FavAndRecentKeys.refreshFlag, true);
            activeFlow.pushRequest(200033, data);
            break;
        }
        case -2147481613: {
            // Same fallback as refresh: without a recent child, the currently active child is
            // cancelled.
            if (recentFlow != null) {
                activeFlow = recentFlow;
            }
            activeFlow.cancel();
            break;
        }
        case -2147481618: {
            // Without a parent, a pending selectedTitleKey is sent with selectedAddressKey cleared. Otherwise
            // selectedTitleKey is sent as null, and selectedAddressKey is cleared only if one was stored.
            if (parent == null) {
                if ((String) flowState.get(selectedTitleKey) != null) {
                    final AttributeMap data = new AttributeMap();
                    data.put(selectedAddressKey, null);
                    data.put(selectedTitleKey, flowState.remove(selectedTitleKey));
                    ModuleFactory.getInstance().getBrowser().pushRequest(200004, data);
                } else {
                    final AttributeMap data = new AttributeMap();
                    if (flowState.remove(selectedAddressKey) != null) {
                        data.put(selectedAddressKey, null);
                    }
                    data.put(selectedTitleKey, null);
                    ModuleFactory.getInstance().getBrowser().pushRequest(200004, data);
                }
            } else {
                // An entranceKey of 8 cancels the whole parent instead of queuing a request.
                if (flowState.getIntOrMinusOne(entranceKey) == 8) {
                    parent.cancel();
                } else {
                    final AttributeMap data = new AttributeMap();
                    data.put(selectedAddressKey, null);
                    setPending(200004, data);
                }
            }
            break;
        }

        // Same hand-off as the edit-favorite start below, except the contactViewDataKey value travels under
        // the selectedAddressKey key. entranceKey and dataInKey are read with get and stay in flowState. The
        // other values are removed so the next edit starts without them.
        case -2147481611: {
            if (editFavFlow != null) {
                activeFlow = editFavFlow;
            }
            AttributeMap data = new AttributeMap();
            data.put(selectedAddressKey, flowState.remove(BeginReadyFlow.contactViewDataKey));
            data.putInt(stateOwner, flowState.removeInt(stateOwner));

            final Object name = flowState.remove(FavAndRecentKeys.addressName);
            data.put(EditFavoriteListener.KEY_NAME, name);
            final Object phone = flowState.remove(FavAndRecentKeys.addressItem);
            data.put(EditFavoriteListener.KEY_ADDRESS_ITEM, phone);
            data.put(entranceKey, flowState.get(entranceKey));
            final Object street = flowState.remove(FavAndRecentKeys.lastStateKey);
            data.put(EditFavoriteListener.KEY_MODE, street);
            data.put(EditFavoriteListener.editMode, flowState.remove(EditFavoriteListener.editMode));
            data.put(dataInKey, flowState.get(dataInKey));
            // The hand-off reuses the existing child through pushRequest rather than creating a
            // flow and calling requestTransition.
            activeFlow.pushRequest(200004, data);
            break;
        }

        case -2147481620: {
            // Sends the bare code with no data to the current child.
            activeFlow.pushRequest(200011, null);
            break;
        }
        case -2147481622: {
            // The edit values are removed from flowState, so a second start without fresh values
            // passes nulls, and false for KEY_CREATED.
            EditFavoriteFlow editFavFlow = ModuleFactory.getInstance().createEditFav(this);
            AttributeMap data_editFav = new AttributeMap();
            data_editFav.put(BeginReadyFlow.contactViewDataKey, flowState.remove(BeginReadyFlow.contactViewDataKey));
            data_editFav.putInt(stateOwner, flowState.removeInt(stateOwner));
            data_editFav.put(EditFavoriteListener.KEY_NAME, flowState.remove(FavAndRecentKeys.addressName));
            data_editFav.put(EditFavoriteListener.KEY_ADDRESS_ITEM, flowState.remove(FavAndRecentKeys.addressItem));
            data_editFav.put(entranceKey, flowState.get(entranceKey));
            data_editFav.put(EditFavoriteListener.KEY_MODE, flowState.remove(FavAndRecentKeys.lastStateKey));
            data_editFav.put(EditFavoriteListener.editMode, flowState
                    .remove(EditFavoriteListener.editMode));
            data_editFav.put(dataInKey, flowState.get(dataInKey));
            // KEY_CREATED is taken out only here; the hand-off case does not forward it.
            data_editFav.putBoolean(EditFavoriteListener.KEY_CREATED, flowState.removeBoolean(EditFavoriteListener.KEY_CREATED));
            editFavFlow.requestTransition(200001, data_editFav);
            this.editFavFlow = editFavFlow;
            activeFlow = editFavFlow;
            break;
        }
        case -2147481610: {
            // Starts a fresh child with no data and does not store it in favoritesFlow or
            // recentFlow, so refresh and cancel events cannot reach it through those fields.
            FavAndRecentFlow favAndRecentFlow = ModuleFactory.getInstance().createFavAndRecent(this);
            favAndRecentFlow.requestTransition(207004, null);
            activeFlow = favAndRecentFlow;
            break;
        }
        case -2147481609: {
            // Same pattern as the case above with code 207009; the child is reachable only through
            // activeFlow.
            FavAndRecentFlow favAndRecentFlow = ModuleFactory.getInstance().createFavAndRecent(this);
            favAndRecentFlow.requestTransition(207009, null);
            activeFlow = favAndRecentFlow;
            break;
        }
        // Any other code, for example -2147481614 from the first rule row, leaves the flow
        // unchanged here.
        default: {
            break;
        }
        }
    }
}
