/*
 * Runs a table-driven flow over saved and recent addresses. createSequence hands the transitions
 * rows and eventRuleTable to a TransitionTable. createState and createHandler supply the
 * FavAndRecentFlow2 state and the FavAndRecentScreen view. afterAction turns action ids into
 * requests to the parent flow or the browser module. Most actions build an AttributeMap from
 * flowState values, often removing the selected address, and then push request 200014, push or set
 * pending 202010 or 202013, or ask an AddressBookFlow parent for a transition.
 */
package com.fenvovel.module.ac.favandrecent;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.poi.Poi;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.ac.favandrecent.android.FavAndRecentScreen;
import com.fenvovel.module.addressbook.AddressBookFlow;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.nav.NavigationKeys;

public class FavAndRecentFlow extends ModuleFlow implements FavAndRecentKeys {

	/**
	 * Each row holds four ints. Third-position values such as -2147476637 or -2147476617 are the
	 * same constants afterAction switches on, and 7004, found in the first position, is the
	 * stateId it tests. If passed to afterAction, a value with no case, such as -2147476612, falls
	 * to the default branch and returns without any request.
	 */
	private static final int[][] transitions = new int[][] {
			{5, 207001, 7002, 2},
			{7002, 6101, -2147476640, 6},
			{7004, 6101, -2147476640, 6},
			{7002, 6126,	7002,	-1 },
			{7004, 6126,	7004,	-1 },
			{7003, 6126,	7003,	-1 },
			{-2147476640,107001,2,-1},
			{-2147476640,3,2,22},
			{-2147476640,2,2,22},
			{7002, 6102, 7003, 7},
			{7003, 107014,	-2147476640,	6},
			{7002,6103,-2147476606,8},
			{7002, 6119, -2147476628, 19},
            {7002, 6120, -2147476627, 19},
            {7003, 6119, -2147476603, 29},
            {7003, 6120, -2147476627, 29},
            
            {7003, 6125,	7003,	26 },
			{7002, 6125,	7002,	26 },
			{7004, 6125,	7004,	26 },
			{-2147476627,6121, -2147476618, 20},
			{-2147476627,6122, -2147476618, 21},
			{1, 107007, -2147476611, -1},
			{1, 107013, -2147476604, -1},
			{-2147476611, 2, 2, -1},
			{-2147476611,3,2,-1},
			{-2147476604,2,7002,-1},
			{-2147476604,3,7002,-1},		
			
			{-2147476627, 2, 2, -1},
			{-2147476627, 3, 2, -1},
			{7003, 6103, -2147476606, 8},
			{7002, 6105, -2147476638, 8},
			{7003, 6105, -2147476638, 8},
			{-2147476638, 6106, 2, 11},
			{-2147476638, 2, 2, -1}, 
			{-2147476638, 3, 2, -1}, 
						
			{7004, 6105,	-2147476639,	8},
            {-2147476639,	6106,	2,	11 },
            {-2147476639,	2,		2,	-1 },
            {-2147476639,	3,		2,	-1 },
            
            {7002,	6109,	-2147476636,	9},
            {7003,	6109,	-2147476636,	9},
            {7004,	6109,	-2147476636,	9},
            {1,	6110,	-2147476635,	9},
            
            {1, 6111,	-2147476634,	8},
            {1, 6112,	-2147476633,	27},
            {1, 6113,	-2147476610,	8},
            {1, 6108,	-2147476632,	12},
            
            {5, 207003,	7002,	3},
            {7002, 6107,	-2147476637,	-1 },
            {1, 207004,	-2147476643,	6},
            {-2147476643, 107001, -2147476607, 18},
            {-2147476643, 2,		-2147476607,	-1},
            {5, 207005,	7004,	16},
            {5,207006,	-2147476642	,	6},
            {-2147476642,	107001,	7004	,16},
            {5,207008,	-2147476617,	14},
            
            {1,	200014,	-2147476617,	-1},
            {1,	107005,	7002,	-1},
            {1,	107006,	7004,	16},
            {1,	107003,	-2147476617,	-1},
            {7004,	6114,	-2147476606, 8},
            
            {1,	1304,	-2147476626,	-1},
            {1,	1305,	-2147476625,	-1},
            {1,	1306,	-2147476624,	-1},
            {1,	1308,	-2147476620,	-1},
            {1,	1302,	7002,	2},
            {1,	1303,	7004,	16},
            {1,	1309,	-2147476619,	-1},
            {1,	1301,	-2147476615,	-1},
            {1,	1307,	-2147476622,	-1},
            
            {7003, 2, 7002,		-1 },

            {1,	100102,	-2147476614,	-1},
            {1,	100103,	-2147476614,	-1},
            {-2147476614, 3, 2, -1},
            {-2147476614, 2, 2, -1},
        
            {1, 200004, -2147476613, 23},
            
            {-2147476613, 107009, -2147476609, -1},

            {-2147476613, 107010, 2, -1},
            {1, 6123, 5, -1},
         
            {7002, 2, -2147476612, 25},
            {7004, 2,		-2147476612,	25},
            {7002, 3,		-2147476612,	25},
            {7004, 3,		-2147476612,	25},
            {7003, 3,		-2147476612,	25 },
            {7003, 6127, -2147476608, -1}, 
            {-2147476612,107011, -2147476629, -1 },
            {-2147476612,107012,-2147483637,-1},
            
            {1, 200012, 2, -1},
            {1, 200008, 2, -1},
            
            {1, 207009, 7003, 7 },
            
           {7004,6128,-2147476605,-1},
           {-2147476605,6129,7004,28},
           {1, 200033, 7002 , -1}
                        
			};

	public FavAndRecentFlow(FlowNode parent) {
		super(parent);
	}

	/**
	 * With any non-null parent this flow suspends first, but the transition, with an empty map, is
	 * requested only when the parent is an AddressBookFlow. A null parent leaves this flow running
	 * and nothing is sent.
	 */
	private void applyState(int eventId) {
		if (this.parent != null) {
			AttributeMap paramMap = new AttributeMap();
			suspend();
			if (this.parent instanceof AddressBookFlow)
				this.parent.requestTransition(eventId, paramMap);
		}
	}

	@Override
	protected BaseFlow createHandler() {
		return new FavAndRecentScreen(BaseApplication.getInstance(), AppContext
				.getInstance().getScreen());
	}

	@Override
	protected final FlowState createState() {
		// The state object receives a host that the service locator creates for the action
		// "SyncNewStops".
		return new FavAndRecentFlow2(BaseApplication.getInstance(), BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncNewStops"));
	}

	/**
	 * Cases ending in break (-2147476637, -2147476633, -2147476610 and -2147476607, plus
	 * -2147476608 by falling through) reach the shared pushRequest(200014, params) at the end.
	 * Every other case returns on its own, and unlisted actions return without any request.
	 */
	@Override
	protected final void afterAction(int stateId, int actionId) {
		AttributeMap params = null;
		
		switch (actionId) {
		case -2147476637: 
			// Starting a new favorite sends owner 5 and the source label with request 200014.
			params = new AttributeMap();
			params.putInt(enterOwnerKey, 5);
			params.put(ENTER_SOURCE, "Create New Favorite");
			break;
		case -2147476636:
		case -2147476635: {
			Address addrItem2 = null;
			// The selection is removed from flowState; a missing or non-Address value cancels the
			// flow instead of pushing a request.
			Object addr3 = flowState.remove(selectAddressKey);
			if(addr3 != null && (addr3 instanceof Address))
			{
				addrItem2 = (Address)addr3;
				
				// The chosen address is recorded in search suggestions. When the address has a POI
				// with a stop, a non-empty address name is copied onto that stop.
				SearchSuggestions.getInstance().saveAddress(addrItem2);
				if(addrItem2.getPoi()!=null && addrItem2.getPoi().getStop()!=null){
					String name = addrItem2.getName();
					if(name!=null && name.length()!=0){
						addrItem2.getPoi().getStop().setName(addrItem2.getName());
					}
				}
			}
			if (addrItem2 == null) {
				cancel();
				return;
			}

			params = new AttributeMap();
			params.put(SEL_ADDRESS, addrItem2);
			// -2147476636 labels the request "Drive To" and -2147476635 labels it "Map It".
			params.put(ENTER_SOURCE,
					actionId == -2147476636 ? "Drive To"
							: "Map It");
			params.putInt(NavigationKeys.TRIP_STATE_KEY, 2);
			parent.pushRequest(200014, params);
			return;
		}
		case -2147476634: {
			// The selection is removed and forwarded as it is, even when it is null.
			Address addr2 = (Address) flowState.remove(selectAddressKey);
			params = new AttributeMap();
			params.put(SEL_ADDRESS, addr2);
			params.put(ENTER_SOURCE, "Share Address");

			parent.pushRequest(200014, params);
			return;
		}
		case -2147476633: {
			params = new AttributeMap();
			Address addr = null;
			// Read with get, not remove, so the selection stays in flowState afterwards; the POI
			// is null when no Address is selected.
			if(flowState.get(selectAddressKey) != null && (flowState.get(selectAddressKey) instanceof Address))
				addr = (Address)flowState.get(selectAddressKey);
			Poi poiKey = addr != null ? addr.getPoi() : null;
			
        	params.put(POI_KEY, poiKey);
        	params.put(SEL_ADDRESS, addr);
        	params.put(ENTER_SOURCE, "Rate This");
			break;
		}
		case -2147476632: {
			Address addrItem = null;
			Object addr1 = flowState.remove(selectAddressKey);
			if(addr1 != null && addr1 instanceof Address)
			{
				addrItem = (Address)addr1;
				SearchSuggestions.getInstance().saveAddress(addrItem);
				if(addrItem.getPoi()!=null && addrItem.getPoi().getStop()!=null){
					String name = addrItem.getName();
					if(name!=null && name.length()!=0){
						addrItem.getPoi().getStop().setName(addrItem.getName());
					}
				}
			}
			if (addrItem != null) {
				params = new AttributeMap();
				params.put(SEL_ADDRESS, addrItem);
				// Unlike Drive To and Map It, this case passes the owner value from flowState
				// along.
				params.put(enterOwnerKey, flowState.get(enterOwnerKey));
				params.put(ENTER_SOURCE, "Address Back");
				parent.pushRequest(200014, params);
				return;
			}
			cancel();
			return;
		}
		case -2147476629:
				params = new AttributeMap();					
				params.put(enterOwnerKey, flowState.get(enterOwnerKey));
				// Uses setPending with 202013 rather than pushRequest.
				setPending(202013, params );
				return;
		case -2147476628:
			params = new AttributeMap();
			// Null entries for the selection, the sub-flow and the back target are put explicitly,
			// while last state, address item and name are copied from flowState. Owner 1 and
			// transition 202010 are sent only to an AddressBookFlow parent; otherwise nothing is
			// sent.
			params.put(selectAddressKey, null);
			params.put(STATE_SUB_FLOW, null);
			params.put(VIEWRESVIEWS_BACK, null);
			params.put(lastStateKey, flowState.get(lastStateKey));
			params.put(addressItem, flowState.get(addressItem));
			params.put(addressName, flowState.get(addressName));
			params.putInt(AcStates.stateOwner, 1);
			if (this.parent instanceof AddressBookFlow)
				this.parent.requestTransition(202010, params);
			return;
		case -2147476626: 
			applyState(202003);
			return;
		case -2147476625: 
			applyState(202004);
			return;
		case -2147476624: 
			applyState(202005);
			return;
		case -2147476622: 
			applyState(202006);
			return;
		case -2147476620: 
			applyState(202007);
			return;
		case -2147476619: 
			applyState(202008);
			return;
		case -2147476617: 
			params = new AttributeMap();
			params.put(selectAddressKey, flowState.remove(selectAddressKey));
			// lastStateKey becomes 4 when the action comes from state 7004 and 3 from any other
			// state.
			if (stateId == 7004)
				params.putInt(lastStateKey, 4);
			else
				params.putInt(lastStateKey, 3);
			params.put(addressItem, flowState.get(addressItem));
			params.putInt(AcStates.stateOwner, 0);
			params.putInt(EditFavoriteListener.listenerKey, flowState
					.getIntOrMinusOne(EditFavoriteListener.listenerKey));
			parent.pushRequest(202010, params);
			return;
		case -2147476615: 
			applyState(202011);
			return;
		case -2147476610: {
			params = new AttributeMap();
			Address addr = null;
			if(flowState.get(selectAddressKey) != null && (flowState.get(selectAddressKey) instanceof Address))
				addr = (Address)flowState.get(selectAddressKey);
			Poi poiKey = addr != null ? addr.getPoi() : null;
			
        	params.put(POI_KEY, poiKey);
        	params.put(SEL_ADDRESS, addr);
        	params.put(ENTER_SOURCE, "View Resviews");
			break;
		}
		case -2147476609://favorite deleted
        	params = new AttributeMap();
			params.put(selectAddressKey, flowState.remove(selectAddressKey));
			// A fixed lastStateKey of 4, and setPending instead of pushRequest, set this case
			// apart from -2147476617.
			params.putInt(lastStateKey, 4);
			params.put(addressItem, flowState.get(addressItem));
			params.putInt(AcStates.stateOwner, 0);
			params.putInt(EditFavoriteListener.listenerKey, flowState.getIntOrMinusOne(EditFavoriteListener.listenerKey));
			setPending(202010, params);
			return;
		case -2147476608: 
			// Suspends this flow and sends request 200004 to the browser module with a null
			// address and source, then falls through so that request 200014 is pushed to the
			// parent as well.
			suspend();
			params = new AttributeMap();
			params.put(SEL_ADDRESS, null);
			params.put(ENTER_SOURCE , null);
			ModuleFactory.getInstance().getBrowser().pushRequest(200004, params);
			// falls through
		case -2147476607: 
			params = new AttributeMap();
			// removeInt clears titleText on every pass; only a stored value of 1059 adds the "Sync
			// success" source.
			if (1059 == flowState.removeInt(titleText))
			{
				params.put(ENTER_SOURCE, "Sync success");
			}
			break;
		case -2147476606: {
			Address newFav = (Address) flowState.remove(selectAddressKey);
			params = new AttributeMap();
			params.put(SEL_ADDRESS, newFav);
			// From state 7004 the source is "Create New Favorite"; from any other state it is
			// "Edit Favorites".
			if (stateId == 7004)
				params.put(ENTER_SOURCE, "Create New Favorite");
			else
				params.put(ENTER_SOURCE, "Edit Favorites");
			parent.pushRequest(200014, params);
			return;
		}
		// Same as -2147476628, but loadedFlag is also copied from flowState.
		case -2147476603:
			params = new AttributeMap();
			params.put(selectAddressKey, null);
			params.put(STATE_SUB_FLOW, null);
			params.put(VIEWRESVIEWS_BACK, null);
			params.put(lastStateKey, flowState.get(lastStateKey));
			params.put(addressItem, flowState.get(addressItem));
			params.put(addressName, flowState.get(addressName));
			params.put(loadedFlag,flowState.get(loadedFlag));
			params.putInt(AcStates.stateOwner, 1);
			if (this.parent instanceof AddressBookFlow)
				this.parent.requestTransition(202010, params);
			return;
		default:
			return;
		}
		// Shared exit for the cases that break out of the switch above.
		parent.pushRequest(200014, params);
	}

	@Override
	protected final TransitionTable createSequence() {
		// Combines the inherited eventRuleTable with this class's transitions rows.
		TransitionTable table = new TransitionTable(eventRuleTable,
				transitions);
		return table;
	}
}
