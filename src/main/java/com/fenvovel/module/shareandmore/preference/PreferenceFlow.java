/*
 * Connects the preference module to the flow framework. createState builds the
 * PreferenceController with a "SyncPreference" connection and createHandler builds the
 * PreferenceScreen. createSequence supplies the rules that map a state and an event to the next
 * state and a controller action. afterAction then reacts to values that also appear as target
 * states in those rules, by setting pending requests or by suspending and handing a request to the
 * parent or to the browser.
 */
package com.fenvovel.module.shareandmore.preference;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.sdkmap.SdkMapFlow;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.ui.uilite.UiFactory;

public class PreferenceFlow extends ModuleFlow implements PreferenceKeys {

	public PreferenceFlow(FlowNode parent) {
		super(parent);
	}

	@Override
	protected BaseFlow createHandler() {
		return new PreferenceScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
	}

	@Override
	protected final void afterAction(int prevState, int action) {
		// These three values are reached from state 1 on events 128011, 128010 and 128007, and set
		// pending requests 227002, 227004 and 227003.
		if (action == -2147455629) {
			setPending(227002, null);
		} else if (action == -2147455627) {
			setPending(227004, null);
		} else if (action == -2147455628) {			
			setPending(227003, null);
		} else if (action == -2147455624) {
			// Leaving the module: a browser parent gets 200003. Otherwise UnMaps users and those
			// whose lookup slot (1,6) is "SN_lite" or "TN_lite" get 200006, and all others get
			// 200011.
			suspend();
			if(parent instanceof BrowserModule)
			{
			parent.pushRequest(200003, null);
			}else
			{
				AppSettings.getInstance();
				if(BaseApplication.getInstance().isUnMapsUser()||"SN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))
						||"TN_lite".equalsIgnoreCase(BaseApplication.getInstance().getServerProxy().getValue((byte) 1, (byte) 6))){
					setPending(200006,null);
				}
				else
				{
					setPending(200011, null);
				}
			}
		} else if (action == 5 && parent instanceof BrowserModule) {
			suspend();
			parent.pushRequest(200003, null);
		} else if (action == 5 && parent instanceof MovingMapController&&BaseApplication.getInstance().getNavState().isRunning()) {			
			suspend();
			parent.pushRequest(217058, null);
			
		} else if (-2147455622 == action) {
			// Reached after event 128017 from the backup path. While navigating or planning a
			// route, request 201032 is set pending with sentinelMixedC. The browser gets 201027
			// unless the parent is an SdkMapFlow and that condition also holds.
			boolean navigating = BaseApplication.getInstance().getNavState().isRunning();
			boolean activeRoute = flowState.isSet(FlowConstants.routePlanningModeKey);
			if (navigating || activeRoute ) {
				AttributeMap options = new AttributeMap();
				options.putBoolean(sentinelMixedC, true);
				setPending(201032, options);
			}
			suspend();			
			if(!(parent instanceof SdkMapFlow) || !(navigating || activeRoute))
			ModuleFactory.getInstance().getBrowser().pushRequest(201027, null);
		}else if(-2147455618 == action){						
			// Reached from 28001 on event 29524; opens a new browser child with the stack screen
			// and the side-key URL.
			BrowserModule browsermodle = new BrowserModule(this);			
			AttributeMap parameters=new AttributeMap();
			parameters.put("KEY_ISTACK_SCREEN", ((UiFactory)BaseApplication.getInstance().getUiFactory()).getStackScreen()); 			
			parameters.put(BrowserConstants.stackKey, CommManager.sideKeyUrl);			
			parameters.putBoolean(BrowserConstants.routeStartedKey,true);
			browsermodle.requestTransition(200001, parameters);
		}
		
	}

	@Override
	protected FlowState createState() {
		BaseApplication app = BaseApplication.getInstance();
		BaseApplication app2 = BaseApplication.getInstance();
		ConnectionInfo connection = app2.getServiceLocator().createHostByAction("SyncPreference");
		return new PreferenceController(app, connection);
	}

	/**
	 * Example path: state 5 on event 200001 runs action 21. Then 28003 on event 1 runs action 4,
	 * event 128003 runs action 5, and event 128022 runs action 23, which starts the backup.
	 */
	@Override
	protected final TransitionTable createSequence() {
		// Each rule: { state, event, next state, action }
		int[][] rules = { { 5, 200001, -2147455619, 21 }, { -2147455619, 128021, 28001, 1 },
				{ -2147455619, 128020, 28003, 22 }, { 28001, 1, -2147455646, 2 }, { 28001, 128002, 28003, -1 },
				{ 28001, 29524, -2147455618, -1 }, { -2147455646, 128002, 28003, -1 },
				{ -2147455646, 128001, 28004, 3 }, { 28003, 1, -2147455641, 4 }, { 28003, 27111, -2147455641, 4 },
				{ -2147455632, 128012, -2147455625, -1 }, { -2147455625, 1, -2147455641, 4 },
				{ -2147455625, 2, 28001, 17 }, { -2147455625, 128009, -2147455624, 17 },
				{ -2147455632, 128013, 28001, -1 }, { 28003, 27101, -2147455636, 8 }, { 28003, 27108, 28005, -1 },
				{ 28005, 1, -2147455623, 19 }, { 28003, 27102, 28006, -1 }, { 28003, 2, -2147455632, 12 },
				{ -2147455635, 27103, -2147455634, 10 }, { -2147455635, 27104, 28006, -1 },
				{ -2147455634, 128008, 28006, -1 }, { 28006, 27105, -2147455631, 13 }, { 28006, 3, 28003, -1 },
				{ -2147455631, 128014, 2, -1 }, { -2147455631, 128015, -2147455630, -1 },
				{ -2147455630, 27107, 2, 14 }, { -2147455630, 2, 28006, -1 }, { -2147455630, 3, 28006, -1 },
				{ -2147455636, 1, 2, 9 }, { -2147455641, 128003, -2147455626, 5 },
				{ -2147455626, 128018, -2147455620, 20 }, { -2147455626, 128019, -2147455621, -1 },
				{ -2147455621, 1, -2147455620, 20 }, { -2147455641, 128004, -2147455637, 17 },
				{ 28001, 128005, -2147455640, 6 }, { -2147455640, 128005, -2147455639, 7 },
				{ -2147455639, 3, 2, 15 }, { 1, 128011, -2147455629, -1 }, { 1, 128007, -2147455628, -1 },
				{ 1, 128010, -2147455627, -1 }, { -2147455638, 1, 28001, -1 }, { -2147455638, 3, 28001, -1 },
				{ -2147455638, 2, 28001, -1 }, { -2147455626, 128022, -2147455617, 23 },
				{ -2147455617, 2, -2147455616, 24 }, { -2147455616, 128023, 2, -1 },
				{ -2147455617, 128017, -2147455622, -1 }, { -2147455626, 128017, -2147455622, -1 },
				{ 1, 3, 2, -1 }, { 1, 2, 2, -1 }, { 1, 128009, -2147455624, 18 },
				{ 28001, 128018, -2147455624, -1 }, { 1, 128016, 28003, -1 }, { 1, 128006, -2147455638, -1 } };
		return new TransitionTable(eventRuleTable, rules);
	}
}
