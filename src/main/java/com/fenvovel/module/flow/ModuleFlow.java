/*
 * Base flow node for modules. It reacts to each transition before handing it to the subclass's
 * afterAction. Leaving state 5 re-registers this flow as the module flow in FlowStack. The end
 * state then picks an action: a pending request, a browser request, the feedback or preference
 * module, an audio route change or an update check. openScreen clears browser history and posts a
 * PluginEntryCallback that runs later on the screen.
 */
package com.fenvovel.module.flow;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.module.nav.NavigationFlow;

import java.util.Vector;

/**
 * Base flow node of the modules; a flow entering state 5 becomes the only
 * module flow registered in FlowStack.
 */
abstract public class ModuleFlow extends FlowNode {

	public ModuleFlow(FlowNode node) {
		super(node);
	}

	@Override
	protected final void onTransition(int startState, int endState) {
		if (startState == 5) {
			// Module flows already in the stack are removed under its lock. The size is re-read
			// each pass, since removal shrinks the vector.
			for (int i = 0; i < FlowStack.getInstance().size(); i++) {
				FlowNode f = FlowStack.getInstance().getFlow(i);
				if (f instanceof ModuleFlow) {
					FlowStack s = FlowStack.getInstance();
					synchronized (s.lock) {
						if (s.flows != null && s.flows.contains(f)) {
							s.flows.removeElement(f);
						}
					}
				}
			}
			// This flow is then appended, with the vector created on first use.
			FlowStack s = FlowStack.getInstance();
			synchronized (s.lock) {
				if (s.flows == null)
					s.flows = new Vector();
				s.flows.addElement(this);
			}
		}
		switch (endState) {
		case -2147483619:
			// The origin, dialog-shown flag, context and user-initiated flag are copied from this
			// flow's state to travel with the follow-up request.
			AttributeMap aMap = new AttributeMap();
						
			aMap.put(FlowConstants.KEY_ORIGIN, flowState.get(FlowConstants.KEY_ORIGIN));						
			aMap.put(NavigationKeys.dialogShownKey, flowState.get(NavigationKeys.dialogShownKey));			
			aMap.put(FlowConstants.KEY_CONTEXT, flowState.get(FlowConstants.KEY_CONTEXT));
			aMap.put(FlowConstants.KEY_USER_INITIATED, flowState.get(FlowConstants.KEY_USER_INITIATED));			

			// A browser module asks the browser to schedule 109039 and reopens the screen. Any
			// other module suspends and leaves pending request 217020 under a navigation parent,
			// or 201032 otherwise.
			if (this instanceof BrowserModule) {
				BrowserFlow.getInstance().scheduleState(109039);
				openScreen(null);
			} else if (getParent() instanceof NavigationFlow) {
				suspend();
				setPending(217020, aMap);
			} else {
				suspend();
				setPending(201032, aMap);
			}
			break;
		case -2147483637:
			AppController.getInstance().resume();
			break;
		case -2147483636:
			openScreen(null);
			break;
		case -2147483631:// feedback
			// The feedback module is created with this flow as its parent and receives this flow's
			// state.
			ModuleFactory.getInstance().createFeedback(this).requestDefault(flowState);
			break;
		case -2147483628:
			suspend();
			setPending(200018, null);
			break;
		case -2147483625:// preference
			aMap = new AttributeMap();
			aMap.put(FlowConstants.KEY_USER_INITIATED, flowState.get(FlowConstants.KEY_USER_INITIATED));
			aMap.put(FlowConstants.KEY_CONTEXT, flowState.get(FlowConstants.KEY_CONTEXT));			
			ModuleFactory.getInstance().createPreference(this).requestTransition(200001, aMap);
			break;
		case -2147483624:// reroute
			// A route other than 1 (Bluetooth) and 3 (speaker) moves to the speaker with code 100108
			// (its confirmation); the speaker moves back to route 1 with code 2, which leaves the
			// speaker for Bluetooth where it is connected. Route 1 moves to the speaker with code 2.
			BaseApplication app = BaseApplication.getInstance();
			
			if (app.getAudioRouter().getRoute() != 1) {
			    if (app.getAudioRouter().getRoute() != 3) {
                    app.getAudioRouter().setRoute(3);
                    scheduleCode(100108);
			    } else {
                    app.getAudioRouter().setRoute(1);
                    scheduleCode(2);
			    }
			} else {
				app.getAudioRouter().setRoute(3);
				scheduleCode(2);
			}
			break;
		case -2147483623:
			ModuleFactory.getInstance().getBrowser().pushRequest(201030, null);
			break;
		case -2147483622:
			ModuleFactory.getInstance().getBrowser().pushRequest(201031, null);
			break;
		case -2147483618:// update check
			// When the update preference is on or the user asked, the dialog-shown flag is set and
			// code 100109 is scheduled. Otherwise code 100110 is scheduled, after storing a new
			// record under TEMP_DISABLE_UPDATE when a browser flow exists.
			boolean prefSet = BaseApplication.getInstance().getUpdatePreference().isEnabled();
			boolean userCheck = flowState.isSet(FlowConstants.KEY_USER_INITIATED);
			if (prefSet || userCheck) {
				flowState.putBoolean(NavigationKeys.dialogShownKey, true);
				scheduleCode(100109);
			} else {
				if (BrowserFlow.peekInstance() != null) {
					BrowserCore.getInstance().putTransientData("TEMP_DISABLE_UPDATE", BaseApplication.getInstance().getRecordFactory().createRecord());
				}
				scheduleCode(100110);
			}
			break;
		default:
			break;
		}
		// Runs for every transition, including end states this switch ignores, and always after
		// the built-in handling.
		afterAction(startState, endState);
	}

	protected abstract void afterAction(int startState, int endState);

	/**
	 * The browser history is emptied only when flowState is set. The plugin entry is posted to the
	 * screen, so it runs later rather than inside this transition.
	 */
	protected final void openScreen(AttributeMap data) {
		if (flowState != null) {
			BaseFlow.clearBrowserStack(true);
		}
		PluginEntryCallback callback = new PluginEntryCallback(this, null);
		BaseApplication.getInstance().getScreen().post(callback);
	}
	
    public final void returnToStart() {
        // The request is made before the flow suspends.
        requestTransition(200018, null);
        suspend();
    }

}
