/*
 * Coordinates the browser's submodules (navigation, contacts, native contacts, diagnostics,
 * preferences and others) through a state table. createSequence pairs the inherited eventRuleTable
 * with this class's rows of from state, event, to state and action. afterAction switches on the
 * value it receives, and its case labels match the target states in that table. Most cases copy
 * values from flowState into a new AttributeMap and pass it to a submodule that ModuleFactory
 * creates. flowState comes from createState: the shared BrowserFlow when there is no parent,
 * otherwise a new BrowserFlow. Submodule references are kept in fields, created on demand, and
 * released by the -2147474609 state or by deactivate.
 */
package com.fenvovel.module.browser;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.addressbook.AddressBookFlow;
import com.fenvovel.module.ac.favandrecent.FavAndRecentKeys;
import com.fenvovel.module.ac.nativecontact.NativeContactFlow;
import com.fenvovel.module.entry.EntryManager;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.shareandmore.preference.PreferenceController;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.nav.NavigationFlow;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.module.shareandmore.BeginReadyFlow;
import com.fenvovel.module.shareandmore.diagnostic.DiagnosticScreenFlow;
import com.fenvovel.serverproxy.wrapper.TypedRecordStore;

import java.util.Vector;

/**
 * Handles state sequence between submodules.
 */
public class BrowserModule extends ModuleFlow implements BrowserConstants {

    /**
     * getInstance fills this with a module that has no parent; deactivate resets it to null so the
     * next getInstance builds a new module.
     */
    protected static BrowserModule instance = null;

    /**
     * Replaced by a new module on each entry to -2147474644. Created only if missing on
     * -2147474611. Cleared on -2147474609.
     */
    public NavigationFlow navigationModule; 

    public MapFlow mapModule; 
    
    /**
     * Created lazily by most contact cases. The -2147474624 and -2147474623 cases call it directly
     * and rely on an earlier case having created it.
     */
    public AddressBookFlow contactModule; 
    
    public NativeContactFlow nativeContactModule;  

    /**
     * Created on -2147474605 and released, after event 200018, on -2147474609.
     */
    private DiagnosticScreenFlow diagnosticModule;

    // The browser's record caches that BrowserScriptApi shuts down on CLEAR_CURRENT_RESOURCE when
    // present. Nothing in this tree attaches one yet, so they stay null and that call skips them.
    public TypedRecordStore pageCache;

    public TypedRecordStore resourceCache;

    public TypedRecordStore imageCache;
   
    // rows: {from state, event, to state, action}
    private final int[][] transitionTable = 
    {   {5, 200001, 9001, 1}, {1, 109001, -2147474628, -1}, {1, 109002, -2147474645, -1},
        {1, 200004, 9001, 2}, {1, 109033, -2147474611, -1}, {1, 109024, -2147474624, -1},
        {1, 109025, -2147474623, -1}, {1, 109026, -2147474622, -1}, {1, 109032, -2147474614, -1},
        {1, 109003, -2147474644, -1}, {1, 109022, -2147474625, -1}, {1, 100107, -2147474608, 18},
        {1, 109039, -2147474604, -1}, {1, 109004, -2147474643, 6}, {-2147474643, 109018, 9001, -1},
        {-2147474643, 3, 9001, 17}, {1, 109008, -2147474640, -1}, {1, 109009, -2147474639, -1},
        {1, 109037, -2147474606, 21}, {1, 109044, -2147474606, 24}, {-2147474606, 109020, -2147474629, -1},
        {-2147474606, 109043, -2147474602, -1}, {-2147474629, 201103, 9001, 9}, {-2147474629, 201104, 9001, 23},
        {-2147474602, 201103, 9001, 9}, {-2147474602, 201104, 9001, 23}, {1, 109034, -2147474613, -1},
        {1, 109035, -2147474612, -1}, {1, 109012, -2147474636, -1}, {-2147474636, 1, 9001, 4},
        {-2147474636, 3, 9001, 5}, {1, 209100, 9001, 7}, {1, 209101, 9001, 8}, {1, 200012, 9001, 10},
        {-2147483632, 2, 9001, 8}, {-2147483632, 3, 9001, 8}, {1, 109023, -2147474620, -1},
        {1, 109027, -2147474619, -1}, {-2147474620, 200020, 9001, 12}, {1, 109038, -2147474605, -1},
        {1, 109028, -2147474621, -1}, {1, 109030, -2147474616, -1}, {1, 201023, 9001, 15}, {1, 217001, 9001, 15},
        {-2147474619, 200020, 9001, 12}, {1, 200104, 9021, 11}, {1, 200105, -2147474618, 13},
        {1, 109029, -2147474617, -1}, {1, 200003, 2, 14}, {1, 201029, 1, 14}, {1, 109031, -2147474615, -1},
        {-2147474615, 201021, 9001, 16}, {1, 201027, 9001, 1}, {1, 201028, 9002, 1}, {1, 201031, 9003, 20},
        {1, 201030, -2147474607, 19}, {1, 109036, -2147474609, -1}, {1, 5, -2147474610, -1}, {-2147474610, 1, 2, 8},
        {-2147474610, 3, 2, 8}, {-2147474610, 2, 2, 8}, {-2147483621, 2, 2, 8}, {-2147483621, 3, 2, 8},
        {-2147483620, 3, 9001, 8}, {-2147483620, 2, 9001, 8}, {1, 200018, 1, -1}, {1, 109040, 5, 22},
        {1, 109042, -2147474603, -1}, {1, 109041, -2147483636, -1}
    };

    /**
     * Returns Singleton instance for BrowserModule
     */
    public static BrowserModule getInstance() {
        // The first call builds the module with a null parent, so createState hands it the shared
        // BrowserFlow singleton as its state.
        if (instance == null) {
            instance = new BrowserModule(null);
        }
        return instance;
    }

	@Override
	protected final TransitionTable createSequence() {
		// The table is built from both the inherited event rules and this class's transitions, so
		// a new event needs a row here to have any effect.
		return new TransitionTable(eventRuleTable, transitionTable);
	}
	
	/**
	 * Whether the parent is null decides, through createState, if this module gets the shared
	 * BrowserFlow or its own.
	 */
	public BrowserModule(FlowNode parent) {
		super(parent);
	}
	
	/**
     * Creates the screen factory of this module.
     */
    @Override
    protected final BaseFlow createHandler() {
    	// The application serves as the audio host and the application screen as the UI toolkit.
    	return new BrowserScreenFactory(
                BaseApplication.getInstance(), AppContext.getInstance().getScreen());
    }

	 /**
     * Runs the action bound to the state that was entered.
     */
    @Override
    protected final void afterAction(int from, final int action) {   
        switch (action){        
        // Opens a new contact module for this request alone; it is not stored in contactModule.
        // Source 9 and the start and end points go with it.
        case -2147474645:
            {
                AttributeMap params = new AttributeMap();
                params.put(AcStates.startPointKey, flowState.get(startPointKey));
                params.put(AcStates.endPointKey, flowState.get(endPointKey));
                params.putInt(acSourceKey, 9);
                ModuleFactory.getInstance().createAc(null).requestTransition(200005, params);
                break;
            }
        case -2147474644:
            {
                // A fresh start resets the navigation factory before the navigation module is
                // created, so the new module gets a fresh engine.
                boolean freshStart = flowState.getBoolean(FlowConstants.freshStartKey, false);
                if (freshStart) {
                    BaseApplication.getInstance().getNavigator().reset();
                }
                // A new navigation module is always created here, replacing any earlier one held
                // in the field.
                navigationModule = ModuleFactory.getInstance().createNav(null);
                AttributeMap params = new AttributeMap();
                params.putBoolean(FlowConstants.freshStartKey, freshStart);
                params.put(FlowConstants.routeKey, flowState.get(FlowConstants.routeKey));
                params.put(FlowConstants.dataInKey, flowState.get(FlowConstants.dataInKey));
                params.put(FlowConstants.routeTypeKey, flowState.get(FlowConstants.routeTypeKey));
                params.put(FlowConstants.startStopKey, flowState.get(FlowConstants.startStopKey));
                params.put(FlowConstants.endStopKey, flowState.get(FlowConstants.endStopKey));
                // Always true here, whatever flowState holds.
                params.putBoolean(FlowConstants.mixedRouteKey, true);
                params.put(FlowConstants.routeTagKey, flowState.get(FlowConstants.routeTagKey));
                params.put(FlowConstants.routeByServerIdKey, flowState.get(FlowConstants.routeByServerIdKey));
                params.put(BrowserConstants.resultKey, flowState.get(BrowserConstants.resultKey));
                navigationModule.requestDefault(params);
                break;
            }
        case -2147474640:
            {
                // The 202001 and 202002 cases create the contact module only if it is missing, so
                // they reuse one across requests.
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.requestTransition(202001, null);
                break;
            }
        case -2147474639:
            {
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.requestTransition(202002, null);
                break;
            }
        case -2147474629:
            {
                EntryManager.getInstance().showPrimary();
                break;
            }
        case -2147474628:
            BrowserCore.getInstance().resumeCurrent();
            break;
        case -2147474625:
            {
                // The field is read once into a local. 217056 is pushed only when a navigation
                // module exists and finishTransition returns true.
                NavigationFlow navigation = this.navigationModule;
                if (navigation != null && navigation.finishTransition()) {
                    navigation.pushRequest(217056, null);
                }
                break;
            }
        // Both cases depend on an earlier case having created contactModule, because they do not
        // create it.
        case -2147474624:
            contactModule.pushRequest(202021, null);
            break;
        case -2147474623:
            contactModule.pushRequest(202022, null);
            break;
        case -2147474622:
            {
                AttributeMap params = new AttributeMap();
                params.put(BeginReadyFlow.contactViewDataKey, flowState.get(BeginReadyFlow.contactViewDataKey));
                // The same contact view data is sent under two keys, the second one for the
                // favourites and recents side.
                params.put(FavAndRecentKeys.addressItem, flowState.get(BeginReadyFlow.contactViewDataKey));
                params.put(FavAndRecentKeys.lastStateKey, flowState.get(FavAndRecentKeys.lastStateKey));
                params.putInt(AcStates.stateOwner, 0);
                params.put(dataInKey, flowState.get(dataInKey));
                // The ready flag is taken with removeBoolean, unlike the other values, which are
                // copied with get.
                params.putBoolean(BeginReadyFlow.readyKey, flowState.removeBoolean(BeginReadyFlow.readyKey));
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.requestTransition(102007, params);
                break;
            }
        case -2147474621:
            {
                AttributeMap params = new AttributeMap();
                params.put(FlowConstants.flowIdKey, flowState.get(FlowConstants.flowIdKey));
                params.put(FlowConstants.routeKey, flowState.get(FlowConstants.routeKey));
                // This module is passed as the parent of the preference module, whereas the
                // contact and navigation modules are created with a null parent.
                ModuleFactory.getInstance().createPreference(this).requestTransition(200001, params);
                break;
            }
        case -2147474620:
            {
                AttributeMap params = new AttributeMap();
                // If no stop data list is stored, stopListKey is left out of params entirely, but
                // the trip slots and map are still passed.
                DataBuffer stopData = (DataBuffer) flowState.get(BrowserConstants.stopDataListKey);
                if (stopData != null) {
                    // turn each serialized stop into a stop object
                    Vector stops = new Vector();
                    // Example: a buffer with three children gives a Vector of three stops in the
                    // same order, each built by the application's stop factory.
                    for (int i = 0; i < stopData.getChildCount(); i++) {
                        DataBuffer item = stopData.getChild(i);
                        stops.addElement(BaseApplication.getInstance().getStopFactory().createStop(item));
                    }
                    params.put(BrowserConstants.stopListKey, stops);
                }
                params.put(BrowserConstants.tripSlotsKey, flowState.get(BrowserConstants.tripSlotsKey));
                params.put(BrowserConstants.tripMapKey, flowState.get(BrowserConstants.tripMapKey));
                ModuleFactory.getInstance().createReferShare(this).requestTransition(232001, params);
                break;
            }
        case -2147474619:
            {
                // A new native contact module is created on each entry and replaces the previous
                // reference.
                nativeContactModule = ModuleFactory.getInstance().createNativeContact(this);
                nativeContactModule.requestTransition(204002, null);
                break;
            }
        case -2147474617:
            // Unlike -2147474625 and -2147474608, this case does not check navigationModule for
            // null before using it.
            navigationModule.pushRequest(217056, null);
            break;
        case -2147474616:
            {
                ModuleFactory.getInstance().createRouteConfirm(this).requestStart();
                break;
            }
        case -2147474615:
            {
                AttributeMap params = new AttributeMap();
                params.put(BrowserConstants.businessHourKey, flowState.get(BrowserConstants.businessHourKey));
                ModuleFactory.getInstance().createBusinessHour(this).requestDefault(params);
                break;
            }
        // Same parameters as -2147474622 except that no ready flag is sent; the request is pushed
        // as 202023 instead of requested as 102007.
        case -2147474614:
            {
                AttributeMap params = new AttributeMap();
                params.put(BeginReadyFlow.contactViewDataKey, flowState.get(BeginReadyFlow.contactViewDataKey));
                params.put(FavAndRecentKeys.addressItem, flowState.get(BeginReadyFlow.contactViewDataKey));
                params.put(FavAndRecentKeys.lastStateKey, flowState.get(FavAndRecentKeys.lastStateKey));
                params.putInt(AcStates.stateOwner, 0);
                params.put(dataInKey, flowState.get(dataInKey));
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.pushRequest(202023, params);
                break;
            }
        case -2147474613:
            {
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.requestTransition(202024, null);
                break;
            }
        case -2147474612:
            {
                if(contactModule == null) {
                    contactModule = ModuleFactory.getInstance().createAc(null);
                }
                contactModule.requestTransition(201024, null);
                break;
            }
        case -2147474611:
            {
                // A navigation module is created if missing. browserOnTopKey is always true, so
                // the receiver knows the browser stays above it.
                if (navigationModule == null) {
                    navigationModule = ModuleFactory.getInstance().createNav(null);
                }
                AttributeMap params = new AttributeMap();
                // The address picked (RestoreOrignOrDest) is copied only when present, so the
                // receiver sees no key rather than a null value; with it goes the end it is for.
                Object destination = flowState.get(FlowConstants.selectedAddressKey);
                if (destination != null) {
                    params.put(FlowConstants.selectedAddressKey, destination);
                }
                params.put(FlowConstants.addressModeKey, flowState.get(FlowConstants.addressModeKey));
                params.putBoolean(browserOnTopKey, true);
                params.put(routeKey, flowState.get(FlowConstants.routeKey));
                params.put(routeTypeKey, flowState.get(FlowConstants.routeTypeKey));
                params.put(startStopKey, flowState.get(startStopKey));
                params.put(endStopKey, flowState.get(endStopKey));
                navigationModule.requestTransition(200004, params);
                break;
            }
        // Teardown, reached on event 109036 from state 1. Each live submodule is sent 200018, or
        // suspended in the native contact case, and then its field is cleared. The module cancels
        // itself only when flowState.keepAlive is false.
        case -2147474609:
            if(navigationModule != null) {
                navigationModule.requestTransition(200018, null);
                navigationModule = null;
            }
            if(contactModule != null) {
                contactModule.requestTransition(200018, null);
                contactModule = null;
            }
            if(nativeContactModule != null) {
                nativeContactModule.suspend();
                nativeContactModule = null;
            }
            if(diagnosticModule != null) {
                diagnosticModule.requestTransition(200018, null);
                diagnosticModule = null;
            }
            if(!flowState.keepAlive){
                cancel();
            }
            break;
        case -2147474608:
            // Pushes 217056 only when a navigation module exists; otherwise nothing happens.
            if (navigationModule != null) {
                navigationModule.pushRequest(217056, null);
            }
            break;
        case -2147474605:
            {
                diagnosticModule = ModuleFactory.getInstance().createDiagnostic(null);
                diagnosticModule.requestStart();
                break;
            }
        // Event 109039 leads to -2147474604 and event 109042 to -2147474603. The two states share
        // this body, and succeededKey is true only for -2147474603.
        case -2147474604:
        case -2147474603:
            {
                AttributeMap params = new AttributeMap();
                params.put(NavigationKeys.dialogShownKey, flowState.get(NavigationKeys.dialogShownKey));
                params.put(FlowConstants.routeKey, flowState.get(FlowConstants.routeKey));
                params.put(FlowConstants.flowIdKey, flowState.get(FlowConstants.flowIdKey));
                params.putBoolean(FlowConstants.succeededKey, action == -2147474603);
                // With no navigation to stop first, the upgrade goes on to the store page, as the
                // preferences' service plan opens it.
                if (navigationModule == null) {
                    BaseApplication.getInstance().getHandset().openUrl(PreferenceController.STORE_URL);
                    break;
                }
                // params is built before the null check, but it is used only on this path, where
                // the navigation module receives it with event 217020.
                navigationModule.pushRequest(217020, params);
                break;
            }
        case -2147474602:
            {
                EntryManager.getInstance().showSecondary();
                break;
            }
        // State 5 is entered through the row {1, 109040, 5, 22}. Event 201102 is requested only
        // while routeStartedKey is unset.
        case 5:
            if(!flowState.isSet(BrowserConstants.routeStartedKey)) {
                requestTransition(201102, null);
            }
            break;
        default:
            break;
        }
    }

	public BrowserFlow getDefaultDelegate() {
		// Always the shared BrowserFlow, even when createState gave this module its own flow.
		return BrowserFlow.getInstance();
	}

    @Override
    protected FlowState createState() {
        // Example: getInstance passes a null parent, so this returns BrowserFlow.getInstance(); a
        // module built with a parent gets a fresh BrowserFlow.
        return parent != null ? new BrowserFlow(BaseApplication.getInstance()) : BrowserFlow.getInstance();
    }

    /**
     * Releases the submodules and the singleton instance.
     */
    public final void deactivate() {
        navigationModule = null;
        mapModule = null;
        contactModule  = null;
        nativeContactModule = null;
        diagnosticModule = null;
        instance = null;
     }
    
}
