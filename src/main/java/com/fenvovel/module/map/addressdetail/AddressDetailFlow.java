package com.fenvovel.module.map.addressdetail;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.address.editFav.EditFavoriteListener;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.ac.favandrecent.FavAndRecentKeys;
import com.fenvovel.module.flow.ModuleFlow;

public final class AddressDetailFlow extends ModuleFlow implements AddressDetailKeys {

	/**
	 * Rows with a negative third entry route to afterAction, which handles each of those four codes.
	 */
	private static final int[][] transitionTable = new int[][] {
		{ 5, 223002, 23001, 1 },
		{ 23001, 2, -2147460646, -1 },
		{ 23001, 22103, -2147460645, 2 },
		{ 23001, 22102, -2147460643, -1 },
		{ 1, 200004, 2, -1 },
		{ 23001, 22101, -2147460644, -1 },
		{ 1, 200012, 2, -1 }
	};	

	public AddressDetailFlow(FlowNode node) {
		super(node);
	}

	@Override
	protected final BaseFlow createHandler() {
		return new AddressDetailPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
	}

	@Override
	protected final void afterAction(int state, int action) {
		AttributeMap attrs = null;

		switch(action)
		{ 
		// Hands the selected address to the ac module's favourite editor (Save to Favorites). The owner and
		// last-state values are fixed constants for the receiving flow; the editor's created flag has the
		// address book return here (200004) when the edit ends.
		case -2147460645:
			attrs = new AttributeMap();
			attrs.put(FavAndRecentKeys.addressItem, flowState.get(selectedAddressKey));
			attrs.putInt(AcStates.stateOwner, 0);
			attrs.putBoolean(EditFavoriteListener.KEY_CREATED, true);
			attrs.putInt(FavAndRecentKeys.lastStateKey, 4);
			ModuleFactory.getInstance();
			ModuleFactory.createAc(this).requestTransition(202010,attrs);
			break;
		case -2147460644:
			// Saves the address to search suggestions before handing it to navigation. With no
			// selected address there is nothing to navigate to, so the flow is cancelled instead.
			Address address = (Address) flowState.get(selectedAddressKey);
			if (address != null) {
				SearchSuggestions.getInstance();
				SearchSuggestions.saveAddress(address);
				attrs = new AttributeMap();
				attrs.put(AcStates.addressKey, address);
				ModuleFactory.getInstance();
				ModuleFactory.createNav(this).requestTransition(200001,attrs);
			} else {
				cancel();
			}
			break;
		case -2147460643:
			// Shares the address: hands it to the page as "Share Address", as the favourites' Share does.
			attrs = new AttributeMap();
			attrs.put(selectedAddressKey, flowState.get(selectedAddressKey));
			attrs.put(selectedTitleKey, "Share Address");
			ModuleFactory.getInstance().getBrowser().pushRequest(200004, attrs);
			break;
		case -2147460646:
			// Defers the transition with no attributes instead of switching immediately.
			setPending(216001,null);
			break;
		default:
			break;
		}
	}

	@Override
	protected final FlowState createState() {
		return new AddressDetailHandler(BaseApplication.getInstance());
	}

	@Override
	protected final TransitionTable createSequence() {
		return new TransitionTable(eventRuleTable,transitionTable);
	}

}
