/*
 * Coordinates navigation by switching between child flows: route confirm, moving map, route
 * summary and the browser. createSequence, createHandler and createState supply the transition
 * table, a NavigationTimerFlow and a NavigationPromptFlow. afterAction dispatches on the action
 * code it is given. It copies keys from the shared flowState into a fresh AttributeMap, filling
 * start and end codes from traffic items 0 and 15 when they are absent, and hands that map to a
 * child created through ModuleFactory. Child references, summaryShown and lastStops persist
 * between actions.
 */
package com.fenvovel.module.nav;

import com.fenvovel.app.AppController;
import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.handset.PhoneStateHandler;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.browser.StopDataUtils;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.nav.easydial.EasyDialHost;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.ooc.OocFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Vector;

public final class NavigationFlow extends ModuleFlow implements NavigationKeys {
	/**
	 * Every row holds four ints. Many third-column values reappear as case labels in afterAction.
	 */
	private static final int[][] transitionTable = {
			{5, 200001, -2147466647, 1},
			{1, 117006, -2147466638, -1},
			{1, 200004, -2147466639, -1},
			{1, 217020, -2147466641, -1},
			{1, 217049, -2147466630, 5},
			{-2147466630, 117008, -2147466635, -1},
			{-2147466630, 117009, -2147466629, -1},
			{1, 217001, -2147466640, -1},
			{1, 217034, -2147466644, -1},
			{1, 217002, -2147466638, -1},
			{1, 217003, -2147466646, 2},
			{1, 217044, -2147466637, -1},
			{1, 217059, -2147466632, -1},
			{1, 217045, -2147466636, -1},
			{1, 217055, -2147466634, -1},
			{1, 217056, -2147466633, -1},
			{1, 117007, -2147483634, -1}
		};

	/**
	 * The summary path of afterAction sets this to true and the moving-map path sets it to false.
	 * On exit it picks the summary mode passed to the browser and gates the LAST_TRIP_STOP update;
	 * action -2147466633 uses it to choose which child to act on.
	 */
	private boolean              summaryShown;
	/**
	 * Set only by setActive, and read in the exit case as the reroute request.
	 */
	private boolean              forceReroute;
	/**
	 * Destination stop recorded each time the moving map or a summary starts. It is the fallback
	 * destination on exit and for the browser's search-along and ETA requests.
	 */
	private Stop                 lastStops = null;
	/**
	 * Fetched once in the constructor; exits and browser actions go to it through pushRequest.
	 */
	private BrowserModule        browserFlow;
	/**
	 * Child flows created through ModuleFactory. A completed exit suspends all three and sets them
	 * to null.
	 */
	private RouteConfirmFlow     routeConfirmFlow;
	private MovingMapController  movingMapFlow;
	private RouteSummaryFlow     routeSummaryFlow;

	public NavigationFlow(final FlowNode node) {
		super(node);
		browserFlow = ModuleFactory.getInstance().getBrowser();
	}

	/**
	 * Returns control to route confirm with the trip so far. It drops initKey, copies the codes
	 * and the route flag (false when absent), and resolves a destination when no stop is stored.
	 * It takes selectedAddressKey first and then destinationAddressKey, removing whichever it
	 * reads. A POI's stop wins over the address's own stop, and only a POI address is passed on as
	 * destinationAddressKey. Any existing route confirm is suspended before a new one receives
	 * requestDefault.
	 */
	private void deactivate() {
		flowState.removeKey(initKey);
		AttributeMap attributes = new AttributeMap();
		if(flowState.get(startCodeKey) == null) {
			int startCode = ServerProxyRegistry.getInstance().getTraffic().getItemValue(0);
			attributes.putInt(startCodeKey,startCode);
		}else {
			attributes.put(startCodeKey,flowState.get(startCodeKey));
		}
	
		if(flowState.get(endCodeKey)== null) {
			int endCode = ServerProxyRegistry.getInstance().getTraffic().getItemValue(15);
			attributes.putInt(endCodeKey,endCode);
		}else {
			attributes.put(endCodeKey,flowState.get(endCodeKey));
		}
		if(flowState.get(routeFlagKey) == null) {
			attributes.putBoolean(routeFlagKey,false);
		}else {
			attributes.put(routeFlagKey,flowState.get(routeFlagKey));
		}
		if(flowState.get(destinationStopKey) == null) {
			Address address = (Address)flowState.remove(selectedAddressKey);
			if(address == null) {
				address = (Address)flowState.remove(destinationAddressKey);
			}
			
			if(address != null) {
				Stop stop;
				if(address.getPoi() != null) {
					stop = address.getPoi().getStop();
					attributes.put(destinationAddressKey,address);
				}else {
					stop = address.getStop();
				}
				attributes.put(destinationStopKey,stop);
			}
			
		}else {
			attributes.put(destinationStopKey,flowState.get(destinationStopKey));
			attributes.put(destinationAddressKey,flowState.get(destinationAddressKey));
		}

		attributes.put(originStopKey,flowState.get(originStopKey));
		attributes.put(originAddressKey,flowState.get(originAddressKey));
		attributes.put(pendingRouteKey,flowState.get(pendingRouteKey));
		attributes.put(pendingAlertKey,flowState.get(pendingAlertKey));
		if(routeConfirmFlow != null) {
			routeConfirmFlow.suspend();
		}
		routeConfirmFlow = ModuleFactory.getInstance().createRouteConfirm(this);	
		routeConfirmFlow.requestDefault(attributes);
	}

	/**
	 * Whatever the argument, marks later exits as reroute requests. That skips the fallback to
	 * route confirm and, when no summary is shown, enables the LAST_TRIP_STOP update.
	 */
	public final void setActive(boolean active) {
		forceReroute = true;
	}

	@Override
	protected final BaseFlow createHandler() {

		return new NavigationTimerFlow(BaseApplication.getInstance(),AppContext.getInstance().getScreen());
	}

	/**
	 * -2147466646 starts the moving map and -2147466638 starts a route summary. -2147466641 and
	 * -2147466635 exit, -2147466644 returns to route confirm, and -2147466639 feeds a picked
	 * address to route confirm. The remaining cases forward a request to the browser or to the
	 * live child; unlisted codes do nothing.
	 */
	@Override
	protected final void afterAction(int state, int action) {
		switch(action) {
			case -2147466646:
			case -2147466638: {
				// Registers the easy-dial view for phone lifecycle events; the exit case removes
				// it again.
				EasyDialHost easyDial = BaseApplication.getInstance().getEasyDialHost();
				PhoneStateHandler phoneHandler = BaseApplication.getInstance().getPhoneStateHandler();
				if(phoneHandler != null) {
					phoneHandler.addLifecycleListener(easyDial.view);
				}

				AttributeMap attributes = new AttributeMap();
				attributes.put(initKey,flowState.get(initKey));
				if(flowState.get(startCodeKey) == null) {
					int startCode = ServerProxyRegistry.getInstance().getTraffic().getItemValue(0);
					attributes.putInt(startCodeKey,startCode);
				}else {
					attributes.put(startCodeKey,flowState.get(startCodeKey));
				}

				if(flowState.get(endCodeKey) == null) {
					int endCode = ServerProxyRegistry.getInstance().getTraffic().getItemValue(15);
					attributes.putInt(endCodeKey,endCode);
				}else {
					attributes.put(endCodeKey,flowState.get(endCodeKey));
				}

				if(flowState.get(routeFlagKey) == null) {
					attributes.putBoolean(routeFlagKey,false);
				}else {
					attributes.put(routeFlagKey,flowState.get(routeFlagKey));
				}

				// This prefers the address's own stop and uses a POI stop only when that stop is
				// null, which is the reverse of deactivate. The address is passed on even without
				// a POI. For example, an address with stop S and POI stop P yields S here but P in
				// deactivate.
				if(flowState.get(destinationStopKey) == null) {
					Address address = (Address)flowState.remove(selectedAddressKey);
					if(address == null) {
						address = (Address)flowState.remove(destinationAddressKey);
					}
					Stop stop = null;
					if(address != null) {
						stop = address.getStop();
					}
					Stop destination = stop == null && address != null && address.getPoi() != null ? address.getPoi().getStop() : stop;
					attributes.put(destinationStopKey,destination);
					attributes.put(destinationAddressKey,address);
				}else {
					// With a stored stop, the destination address is removed from flowState
					// instead of being copied.
					attributes.put(destinationAddressKey,flowState.remove(destinationAddressKey));
					attributes.put(destinationStopKey,flowState.get(destinationStopKey));
				}

				attributes.get(destinationStopKey);
				// Recorded for the exit and browser cases, which fall back to it when flowState
				// holds no destination stop.
				lastStops = (Stop)attributes.get(destinationStopKey);
				// The running moving map is suspended on both paths; only the moving-map path then
				// replaces the reference.
				if(movingMapFlow != null) {
					movingMapFlow.suspend();
				}

				if(action == -2147466638) {
					// If the destination branch above already removed selectedAddressKey, this
					// remove returns null and the origin stays null.
					if(flowState.get(originStopKey) == null) {
						Address origin = (Address)flowState.remove(selectedAddressKey);
						Stop stop = null;
						if(origin != null) {
							stop = origin.getStop();
						}
						Stop originStop = stop == null && origin != null && origin.getPoi() != null ? origin.getPoi().getStop() : stop;
						attributes.put(originStopKey,originStop);
						attributes.put(originAddressKey,origin);
					}else {
						attributes.put(originStopKey,flowState.get(originStopKey));
						attributes.put(originAddressKey,flowState.get(originAddressKey));
					}
					// The summary gets no pending route or alert. summaryModeKey is set in both
					// maps so later steps also see it.
					attributes.removeKey(pendingRouteKey);
					attributes.removeKey(pendingAlertKey);
					attributes.put(FlowConstants.summaryDataKey,flowState.get(summaryDataKey));
					attributes.putBoolean(summaryModeKey,true);
					flowState.putBoolean(summaryModeKey,true);
					summaryShown = true;
					routeSummaryFlow = ModuleFactory.getInstance().createRouteSummary(this,null);
					routeSummaryFlow.requestTransition(217048,attributes);
					break;
				}

				// Moving-map path: origin keys are dropped and rerouting is marked. Clearing
				// arrivalKey means NavigationPromptFlow's command 5 schedules 117008 rather than
				// 117009 until the key is set again.
				attributes.removeKey(originStopKey);
				attributes.removeKey(originAddressKey);
				attributes.put(pendingRouteKey,flowState.get(pendingRouteKey));
				attributes.put(pendingAlertKey,flowState.get(pendingAlertKey));
				attributes.putBoolean(reroutingKey,true);
				attributes.putBoolean(summaryModeKey,false);
				flowState.putBoolean(summaryModeKey,false);
				attributes.putBoolean(tripEndedKey,flowState.isSet(tripEndedKey));
				flowState.removeBoolean(arrivalKey);
				summaryShown = false;
				attributes.put(alternateExitKey,flowState.get(alternateExitKey));
				attributes.put(lockStateKey,flowState.get(lockStateKey));
				if(flowState.get(FlowConstants.destinationStopKey) != null) {
					attributes.put(FlowConstants.destinationStopKey,flowState.get(FlowConstants.destinationStopKey));
				}
				TripEntry entry = new TripEntry();
				entry.startCode = attributes.getIntOrMinusOne(startCodeKey);
				entry.endCode = attributes.getIntOrMinusOne(endCodeKey);
				entry.stop = (Stop)attributes.get(destinationStopKey);
				entry.address = (Address)attributes.get(destinationAddressKey);
				TripHistory history = TripHistory.getInstance();
				if(entry != null) {
					// keeps at most three entries, the first one is never dropped
					if(history.entries == null) {
						history.entries = new Vector<>();
					}else if(history.entries.size() >= 3) {
						history.entries.removeElementAt(1);
					}
					history.entries.addElement(entry);
				}

				attributes.putBoolean(lastTripKey,flowState.isSet(lastTripKey));
				attributes.put(routeActiveKey,flowState.get(routeActiveKey));
				attributes.put(BrowserConstants.resultKey,flowState.get(BrowserConstants.resultKey));
				// A summary left over from an earlier summary path is suspended and dropped before
				// the new moving map takes over.
				if(routeSummaryFlow != null) {
					routeSummaryFlow.suspend();
					routeSummaryFlow = null;
				}
				movingMapFlow = ModuleFactory.getInstance().createMovingMap(this);
				movingMapFlow.requestDefault(attributes);
				break;
			}
			case -2147466644:
				this.deactivate();
				break;
			// Ends navigation. It unregisters the easy-dial view, empties the trip history,
			// resolves a destination, and stops the route, engine, popup and monitor services. It
			// then either falls back to route confirm or leaves through the parent or the browser,
			// and finally clears all children.
			case -2147466641:
			case -2147466635: {
				EasyDialHost easyDial = BaseApplication.getInstance().getEasyDialHost();
				PhoneStateHandler phoneHandler = BaseApplication.getInstance().getPhoneStateHandler();
				if(phoneHandler != null) {
					phoneHandler.removeLifecycleListener(easyDial.view);
				}
				TripHistory history = TripHistory.getInstance();
				if(history.entries != null) {
					history.entries.removeAllElements();
				}

				boolean wasInNav = flowState.isSet(wasInNavKey);
				boolean dialogShown = flowState.isSet(dialogShownKey);
				Address destination = (Address)flowState.get(destinationAddressKey);
				Stop destinationStop;
				// destinationStop is kept only when a new address has to be built. With a stored
				// address it is null, and only the address reaches the browser.
				if(destination == null) {
					destinationStop = (Stop)flowState.get(destinationStopKey);
					destination = BaseApplication.getInstance().getAddressFactory().createAddress();
					if(destinationStop != null) {
						destination.setStop(destinationStop);
					}else if(lastStops != null) {
						destination.setStop(lastStops);
					}
				}else {
					destinationStop = null;
				}
				// An open popup counts as a shown dialog. Unless the parent is an OocFlow, that
				// sends the exit through the browser branch below.
				if(!dialogShown) {
					dialogShown = BaseApplication.getInstance().getPopupManager().isShowing();
				}

				// the trip's routes are kept (RouteCache), for a trip without coverage
				BaseApplication.getInstance().getRouteController().pause();
				BaseApplication.getInstance().getNavigationEngine().reset();
				BaseApplication.getInstance().getPopupManager().dismiss();
				BaseApplication.getInstance().getRouteMonitor().stop();
				// Each removeBoolean clears its key and yields the flag used here, whichever path
				// follows.
				boolean initialized = flowState.removeBoolean(initKey);
				boolean voiceMuted = flowState.removeBoolean(voiceMutedKey);
				boolean rerouteRequested = forceReroute;
				boolean gpsReady = flowState.removeBoolean(NavigationKeys.gpsReadyKey);
				// The literal always starts with "6.2.", so legacyVersion is true and a shown
				// summary always forces a reroute.
				boolean legacyVersion = "6.2.01".startsWith("6.2.");

				if(summaryShown && legacyVersion) {
					rerouteRequested = true;
				}

				// Example: no reroute, init set, voice not muted and GPS not ready returns to
				// route confirm. The services are already stopped, but the children stay as they
				// are and no exit request is sent.
				if(!rerouteRequested && initialized && !voiceMuted && !gpsReady) {
					this.deactivate();
					break;
				}

				int startCode = -1;
				if(flowState.get(startCodeKey) != null) {
					startCode = (Integer)flowState.get(startCodeKey);
				}

				int endCode = -1;
				if(flowState.get(endCodeKey) != null) {
					endCode = (Integer)flowState.get(endCodeKey);
				}

				// sameStop needs both stops non-null and exactly equal in latitude and longitude.
				// When the stops differ, LAST_TRIP_STOP is removed if wasInNav is set; otherwise
				// it is stored as transient address data carrying both codes.
				if(!summaryShown && rerouteRequested) {
					Stop lastStop = ServerProxyRegistry.getInstance().getWeather().getLastStop();
					Stop currentStop = destination.getStop();
					boolean sameStop = lastStop != null && currentStop != null && lastStop.getLatitude() == currentStop.getLatitude() && lastStop.getLongitude() == currentStop.getLongitude();

					if(!sameStop) {
						if(wasInNav) {
							BrowserCore.getInstance().remove("LAST_TRIP_STOP");
						}else {
							BrowserCore.getInstance().putTransientData("LAST_TRIP_STOP",StopDataUtils.createAddressData(destination,startCode,endCode));
						}
					}
				}

				boolean suppressExit = flowState.isSet(suppressExitKey);
				// An OocFlow parent always gets pending 200012. Any other parent gets it only when
				// no dialog is shown and suppressExit is not set. With no parent, or with a shown
				// dialog, the browser is asked directly.
				if(this.parent instanceof OocFlow) {
					this.setPending(200012,null);
				}else if(this.parent != null && !dialogShown) {
					if(!suppressExit) {
						this.setPending(200012,null);
					}
				}else {
					AttributeMap attributes = new AttributeMap();
					attributes.putBoolean(dialogShownKey,dialogShown);
					attributes.putBoolean(summaryModeKey,summaryShown);
					if(!summaryShown) {
						attributes.put(destinationStopKey,destinationStop);
						attributes.put(destinationAddressKey,destination);
					}
					attributes.putBoolean(wasInNavKey,wasInNav);
					boolean browserResult = flowState.removeBoolean(BrowserConstants.resultKey);
					if(!rerouteRequested && browserResult) {
						attributes.putBoolean(navigatingKey,true);
					}

					if(!suppressExit) {
						// 201028 is pushed instead when either exit key is set, or when the trip
						// ended without a browser result.
						if(!flowState.isSet(alternateExitKey) && !flowState.isSet(secondaryExitKey) && (!flowState.isSet(tripEndedKey) || browserResult)) {
							browserFlow.pushRequest(200012,attributes);
						}else {
							browserFlow.pushRequest(201028,null);
						}
					}
				}

				if(routeConfirmFlow != null) {
					routeConfirmFlow.suspend();
					routeConfirmFlow = null;
				}

				if(movingMapFlow != null) {
					movingMapFlow.suspend();
					movingMapFlow = null;
				}

				if(routeSummaryFlow != null) {
					routeSummaryFlow.suspend();
					this.routeSummaryFlow = null;
				}
				// The stop request flag is consumed, and AppController resumes only if the flag
				// was set.
				if(flowState.removeBoolean(stopRequestKey)) {
					AppController.getInstance().resume();
				}
				break;
			}
			case -2147466640:
				browserFlow.pushRequest(201023,flowState);
				break;
			// The POI's stop, when present, overrides the address's own stop. Role 1 makes the
			// address the origin and keeps the stored destination stop. Any other role, including
			// -1 when absent, makes it the destination and keeps the stored origin. A null stop
			// adds no stop keys, but the codes are always copied. The first call creates the route
			// confirm via requestTransition; later calls push to the existing one.
			case -2147466639: {
				AttributeMap attributes = new AttributeMap();
				int addressRole = flowState.getIntOrMinusOne(addressRoleKey);
				Address address = (Address)flowState.remove(selectedAddressKey);
				Stop stop = null;
				if(address != null) {
					stop = address.getStop();
					if(address.getPoi() != null) {
						stop = address.getPoi().getStop();
					}
				}

				if(addressRole == 1) {
					if(stop != null) {
						attributes.put(originStopKey,stop);
						attributes.put(originAddressKey,address);
						attributes.put(destinationStopKey,flowState.get(destinationStopKey));
					}
				}else if(stop != null) {
					attributes.put(destinationStopKey,stop);
					attributes.put(destinationAddressKey,address);
					attributes.put(originStopKey,flowState.get(originStopKey));
					attributes.put(originAddressKey,flowState.get(originAddressKey));
				}

				attributes.put(startCodeKey,flowState.get(startCodeKey));
				attributes.put(endCodeKey,flowState.get(endCodeKey));
				if(routeConfirmFlow == null) {
					routeConfirmFlow = ModuleFactory.getInstance().createRouteConfirm(this);
					routeConfirmFlow.requestTransition(200001,attributes);
					break;
				}
				routeConfirmFlow.pushRequest(200001,attributes);
				break;
			}
			// The browser's search along (200104) or its Send ETA (200105), with the trip's stops; the
			// browser is over guidance, so its Back returns here.
			case -2147466637:
			case -2147466632: {
				AttributeMap attributes = new AttributeMap();
				attributes.putBoolean(BrowserConstants.suspendedKey, true);
				attributes.put(tripDataKey,flowState.get(tripDataKey));
				attributes.put(originStopKey,flowState.get(originStopKey));
				// the trip's end: a destination picked in route confirm came as an address (lastStops)
				attributes.put(destinationStopKey,flowState.get(destinationStopKey) != null ? flowState.get(destinationStopKey) : lastStops);
				attributes.put(MovingMapKeys.mapDataKey,flowState.get(MovingMapKeys.mapDataKey));
				browserFlow.pushRequest(action == -2147466637 ? 200104 : 200105,attributes);
				break;
			}
			// Goes to the summary when one exists, otherwise to the moving map, and does nothing
			// when neither exists.
			case -2147466636:
				if(routeSummaryFlow != null) {
					this.routeSummaryFlow.pushRequest(220001,null);
					break;
				}
				if(movingMapFlow != null) {
					this.movingMapFlow.pushRequest(217045,null);
				}
				break;
			case -2147466634:
				if(movingMapFlow != null) {
					movingMapFlow.pushRequest(118032,null);
				}
				break;
			// After advance, a shown summary is cancelled. Otherwise the navigation engine is
			// activated and the moving map, if any, receives 217058.
			case -2147466633:
				this.advance();
				if(summaryShown) {
					if(this.routeSummaryFlow != null) {
						this.routeSummaryFlow.cancel();
					}
					break;
				}
				BaseApplication.getInstance().getNavigationEngine().setActive(true);
				if(movingMapFlow != null) {
					movingMapFlow.pushRequest(217058,null);
				}
				break;
			case -2147466629:
				if(this.movingMapFlow != null) {
					this.movingMapFlow.cancel();
				}
				break;
			// Cancels the moving map. Only a flow without a parent sends the browser 200012
			// itself.
			case 5:
				if(movingMapFlow != null) {
					this.movingMapFlow.cancel();
				}

				if(this.parent == null) {
					browserFlow.pushRequest(200012,null);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected final FlowState createState() {

		return new NavigationPromptFlow(BaseApplication.getInstance());
	}

	@Override
	protected final TransitionTable createSequence() {

		return new TransitionTable(this.eventRuleTable,transitionTable);
	}

	/**
	 * Returns false once after suspendedKey was set, consuming the key. For example, setting it
	 * and calling twice gives false, then true.
	 */
	public final boolean finishTransition() {

		return !flowState.removeBoolean(suspendedKey);
	}
}
