/*
 * A navigation module flow that keeps its state in a MovingMapModel and routes events through
 * transitionTable together with eventRuleTable. afterAction then acts on the chosen value: it
 * starts a child flow, hands control to the parent, or exits navigation. Most cases copy selected
 * keys from flowState into a new AttributeMap and pass that on with requestTransition. The
 * traffic, route summary and map cases also record the child under nextFlowKey and pass flowState
 * itself under flowChainKey, so the child holds this flow's live state rather than a copy.
 * currentFlow points to the traffic or route summary child, or to this flow, and one case cancels
 * it.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.map60.TrafficMapView;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.ac.favandrecent.FavAndRecentKeys;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.feedback.FeedbackFlow;
import com.fenvovel.module.feedback.FeedbackListener;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.nav.NavigationFlow;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.nav.traffic.TrafficFlow;
import com.fenvovel.module.poi.PoiKeys;

public class MovingMapController extends ModuleFlow implements MovingMapKeys {
    /**
     * Set when the traffic or route summary child starts, or to this flow on 18017 (and in the
     * browser case when dest is 18017). Read only by the -2147465608 case, which skips the cancel
     * while it is still null.
     */
    private ModuleFlow currentFlow;

    /**
     * Rows of four ints, handed with eventRuleTable to TransitionTable. Every case label in
     * afterAction's switch appears as the third value of at least one row, and the fourth value is
     * either -1 or a small positive number.
     */
    private static final int[][] transitionTable = {
            {5, 200001, -2147465647, 1},
            {1, 118018, 5, -1},
            {1, 118028, 5, -1},
            {18017, 3, -2147465600, -1},
            {-2147465600, 17135, 5, -1},
            {-2147465600, 3, 2, -1},
            {18017, 16101, -2147465645, 3},
            {18017, 16102, -2147465645, 56},
            {-2147465645, 118001, -2147465644, -1},
            {-2147465647, 118040, 18017, 53},
            {-2147465647, 118041, 18060, 61},
            {18060, 118042, 18060, -1},
            {18060, 16101, -2147465645, 3},
            {18060, 17152, 18017, 57},
            {18060, 17154, 18017, 59},
            {18060, 118043, -2147465587, -1},
            {-2147465587, 17155, 18060, 60},
            {-2147465587, 2, -2147465645, 3},
            {-2147465587, 3, -2147465645, 3},
            {1, 118035, 18046, 39},
            {18046, 17133, -2147465601, -1},
            {-2147465601, 200004, 18046, -1},
            {18046, 17136, -2147465599, 40},
            {-2147465599, 3, 5, -1},
            {18046, 17134, -2147465598, 49},
            {18046, 3, 5, -1},
            {18046, 2, 5, -1},
            {18046, 11, 1, 8},
            {18060, 11, 1, 8},
            {-2147465598, 17145, -2147465638, -1},
            {-2147465598, 17146, -2147465592, -1},
            {-2147465598, 17147, -2147465592, 50},
            {-2147465598, 118038, -2147465592, 50},
            {1, 200007, -2147465592, -1},
            {1, 118003, 18017, 10},
            {1, 118016, 18017, 5},
            {-2147465629, 1, -2147465627, 12},
            {18017, 17124, 18017, 22},
            {18017, 118026, -2147465615, 23},
            {-2147465615, 3, 2, 24},
            {1, 118044, -2147465586, -1},
            {-2147465586, 2, 18017, 62},
            {-2147465586, 3, 18017, 62},
            {1, 17141, -2147465595, -1},
            {18017, 17142, -2147465594, -1},
            {18017, 17131, 18017, 30},
            {18017, 17132, 18017, 31},
            {1, 17125, 1, 25},
            {1, 118005, -2147465639, -1},
            {-2147465639, 2, 5, -1},
            {-2147465639, 3, 5, -1},
            {1, 118006, -2147465637, -1},
            {1, 118007, -2147465636, -1},
            {-2147465636, 2, 5, -1},
            {-2147465636, 3, 5, -1},
            {1, 118008, -2147465635, -1},
            {-2147465635, 17114, 18017, 6},
            {-2147465635, 3, 5, -1},
            {-2147465635, 2, 5, -1},
            {18017, 118009, 18017, 7},
            {-2147465632, 3, -2147465610, 2},
            {-2147465632, 2, -2147465610, 2},
            {1, 17119, 1, 8},
            {1, 118019, -2147465626, -1},
            {-2147465626, 2, 5, -1},
            {-2147465626, 3, 5, -1},
            {1, 118011, 18017, -1},
            {18017, 17116, 18017, 15},
            {1, 118013, -2147465630, -1},
            {1, 118014, 1, -1},
            {1, 17108, 1, 13},
            {1, 11, -2147465624, -1},
            {1, 118021, -2147465624, -1},
            {1, 118022, -2147465623, -1},
            {-2147465623, 17117, -2147465622, -1},
            {-2147465623, 17118, -2147465621, 14},
            {1, 17140, 1, 41},
            {1, 17102, 1, 16},
            {1, 17101, 1, 17},
            {1, 118034, 1, 38},
            {1, 118024, -2147465628, -1},
            {-2147465628, 1, 2, 12},
            {-2147465628, 3, 2, 19},
            {1, 17109, -2147465620, -1},
            {1, 118037, 18017, 46},
            {1, 118031, -2147465619, 20},
            {-2147465619, 2, -2147465619, -1},
            {-2147465619, 3, -2147465619, -1},
            {-2147465620, 17120, -2147465619, 20},
            {-2147465620, 17123, -2147465617, -1},
            {1, 118032, -2147465603, 36},
            {1, 118033, -2147465609, 29},
            {1, 118025, 18030, -1},
            {1, 118010, -2147465632, 9},
            {18030, 1, -2147465632, 9},
            {18030, 17122, 18030, 21},
            {18030, 3, -2147465610, 2},
            {18030, 2, -2147465610, 2},
            {1, 17105, -2147465616, -1},
            {1, 17107, -2147465613, -1},
            {1, 17106, -2147465611, -1},
            {18017, 17138, 18017, 42},
            {18017, 17139, 18017, 43},
            {18008, 17138, 18008, 42},
            {18008, 17139, 18008, 43},
            {-2147465593, 3, 2, 44},
            {1, 17104, -2147465609, 29},
            {1, 217044, -2147465609, 29},
            {1, 17150, -2147465588, -1},
            {1, 217051, -2147465612, 8},
            {1, 217052, 18008, -1},
            {1, 217053, 18017, 27},
            {1, 217054, 18017, 28},
            {1, 217042, 18017, 46},
            {1, 217043, -2147465619, 20},
            {1, 217050, 18017, 35},
            {1, 200008, 2, 32},
            {18008, 17130, -2147465609, 29},
            {18017, 17130, -2147465609, 29},
            {1, 217045, -2147465608, 33},
            {1, 3, 2, -1},
            {1, 2, 2, -1},
            {18017, 17143, 18017, 47},
            {18017, 17144, 18017, 48},
            {18046, 17149, -2147465590, 55},
            {-2147465590, 17145, -2147465589, -1},
            {-2147465590, 17146, 5, -1},
            {-2147465590, 17147, 5, 50},
            {-2147465590, 2, 5, -1},
            {-2147465590, 3, 5, -1},
            {1, 200034, 5, -1},
            {1, 217058, 1, 63},
            {18060, 17156, 18060, -1}};

    public MovingMapController(FlowNode parent) {
        super(parent);
    }

    @Override
    protected BaseFlow createHandler() {
        return new MovingMapAlertScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen(), AppContext.getInstance().getNavScreenFactory());
    }

    @Override
    public void afterAction(int dest, int param) {
        switch (param) {
            // Sends the route's keys up to the parent with 217034; getIntOrMinusOne gives -1 for a
            // missing int. arrivalKey is removed while it is copied, so it is handed on once, and
            // the other keys stay in flowState.
            case -2147465644: {
                AttributeMap map = new AttributeMap();

                map.putInt(originKey, flowState.getIntOrMinusOne(originKey));
                map.putInt(waypointKey, flowState.getIntOrMinusOne(waypointKey));
                map.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                map.put(destinationKey, flowState.get(destinationKey));
                map.put(addressKey, flowState.get(addressKey));
                map.put(locationKey, flowState.get(locationKey));
                map.put(routeOptionKey, flowState.get(routeOptionKey));
                map.put(NavigationKeys.tripEndedKey, flowState.get(NavigationKeys.tripEndedKey));
                map.put(NavigationKeys.arrivalKey, flowState.remove(NavigationKeys.arrivalKey));
                map.put(BrowserConstants.resultKey, flowState.get(BrowserConstants.resultKey));

                parent.requestTransition(217034, map);
                break;
            }

            case -2147465638: {
                // Starts route feedback with origin, waypoint and destination; the -2147465589
                // case sends the same keys but flags trip feedback instead.
                FeedbackFlow feedbackMF = ModuleFactory.getInstance().createFeedback(this);
                AttributeMap at = new AttributeMap();

                at.put(originKey, flowState.get(originKey));
                at.put(waypointKey, flowState.get(waypointKey));
                at.put(destinationKey, flowState.get(destinationKey));
                at.putBoolean(FeedbackListener.routeFeedbackKey, true);

                feedbackMF.requestDefault(at);
                break;
            }

            case -2147465617: {
                RouteConfirmFlow routeConfirmFlow = ModuleFactory.getInstance().createRouteConfirm(this);

                // Each case that starts a child records that flow under nextFlowKey, overwriting
                // the previous entry.
                flowState.put(nextFlowKey, routeConfirmFlow);
                // Passes flowState itself rather than a copied map, so the route confirm flow
                // works on the same object, nextFlowKey entry included.
                routeConfirmFlow.requestTransition(219001, flowState);
                break;
            }

            case -2147465616: {
                AttributeMap at = new AttributeMap();

                at.put(originKey, flowState.get(originKey));
                at.putInt(waypointKey, flowState.getIntOrMinusOne(waypointKey));
                at.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                at.put(destinationKey, flowState.get(destinationKey));

                at.put(locationKey, flowState.get(locationKey));
                at.put(routeOptionKey, flowState.get(routeOptionKey));
                at.put(tripStartKey, flowState.get(tripStartKey));
                at.put(flowChainKey, flowState);

                // flowState is cast to NavigationListener here, so the model must implement that
                // interface or this case throws ClassCastException.
                TrafficFlow trafficFlow = ModuleFactory.getInstance().createTraffic(this, (NavigationListener) flowState);

                flowState.put(nextFlowKey, trafficFlow);

                trafficFlow.requestTransition(217039, at);
                // Recorded so the -2147465608 case can cancel the traffic flow later.
                this.currentFlow = trafficFlow;
                break;
            }

            case -2147465613: {
                AttributeMap at = new AttributeMap();
                at.put(originKey, flowState.get(originKey));
                at.putInt(waypointKey, flowState.getIntOrMinusOne(waypointKey));
                at.put(destinationKey, flowState.get(destinationKey));
                at.put(locationKey, flowState.get(locationKey));
                at.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                // Unlike the traffic case, routeOptionKey goes out as a flag from isSet rather
                // than the stored value.
                at.putBoolean(routeOptionKey, flowState.isSet(routeOptionKey));
                at.put(flowChainKey, flowState);
                at.put(tripStartKey, flowState.get(tripStartKey));

                RouteSummaryFlow routeSummaryFlow = ModuleFactory.getInstance().createRouteSummary(this, (NavigationListener) flowState);

                flowState.put(nextFlowKey, routeSummaryFlow);
                routeSummaryFlow.requestTransition(217047, at);
                this.currentFlow = routeSummaryFlow;
                break;
            }

            case -2147465611: {
                // The display manager is cleared before the map flow starts.
                BaseApplication.getInstance().getDisplayManager().clear();

                ModuleFactory.getInstance();
                MapFlow mapFlow = ModuleFactory.createMap(this);

                flowState.put(nextFlowKey, mapFlow);

                AttributeMap at = new AttributeMap();

                at.put(originKey, flowState.get(originKey));
                at.putInt(waypointKey, flowState.getIntOrMinusOne(waypointKey));
                at.put(destinationKey, flowState.get(destinationKey));
                at.put(locationKey, flowState.get(locationKey));
                at.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                at.putBoolean(routeOptionKey, flowState.isSet(routeOptionKey));
                at.put(flowChainKey, flowState);
                at.put(tripStartKey, flowState.get(tripStartKey));
                mapFlow.requestTransition(215002, at);
                break;
            }

            case -2147465609: {
                // nextFlowKey gets the factory's browser even when there is no parent to send the
                // request to.
                flowState.put(nextFlowKey, ModuleFactory.getInstance().getBrowser());

                if (parent != null) {
                    if (18017 == dest) {
                        currentFlow = this;
                    }

                    AttributeMap at = new AttributeMap();

                    // The POI result type is fixed at 7, and this flow's state travels under
                    // flowChainKey.
                    at.putInt(PoiKeys.resultKey, 7);
                    at.put(poiResultKey, flowState.get(poiResultKey));
                    at.put(destinationKey, flowState.get(destinationKey));
                    at.put(navInfoKey, flowState.get(navInfoKey));
                    at.put(flowChainKey, flowState);
                    parent.requestTransition(217044, at);
                }
                BaseApplication.getInstance().getLocationListener();
                // Runs whether or not a parent exists.
                TrafficMapView.setLevel(20);
                break;
            }


            case -2147465588:
                // The parent is used here without a null check, so this case needs a parent.
                parent.requestTransition(217059, null);
                break;

            case -2147465608: {
                if (this.currentFlow != null) {
                    this.currentFlow.cancel();
                }
                break;
            }

            case -2147465601: {
                AttributeMap at = new AttributeMap();
                // If no address is stored, a new one is built around the destination; the cast
                // needs destinationKey to hold a Stop or null.
                Address address = (Address) flowState.get(addressKey);

                if (address == null) {
                    address = BaseApplication.getInstance().getAddressFactory().createAddress();
                    address.setStop((Stop) flowState.get(destinationKey));
                }

                at.put(addressKey, address);
                // Opens the address flow with state owner 0 and last state 4, and marks that it
                // came from navigation.
                at.putInt(AcStates.stateOwner, 0);
                at.putBoolean(fromNavigationKey, true);
                at.putInt(FavAndRecentKeys.lastStateKey, 4);

                ModuleFactory.getInstance();
                ModuleFactory.createAc(this).requestTransition(202010, at);
                break;
            }

            case -2147465589: {
                FeedbackFlow feedbackMF = ModuleFactory.getInstance().createFeedback(this);
                AttributeMap at = new AttributeMap();

                at.put(originKey, flowState.get(originKey));
                at.put(waypointKey, flowState.get(waypointKey));
                at.put(destinationKey, flowState.get(destinationKey));
                at.putBoolean(FeedbackListener.tripFeedbackKey, true);

                feedbackMF.requestDefault(at);
                break;
            }

            case -2147465592:
            // Both exit values build the same summary; only -2147465592 adds stopRequestKey.
            case 5: {
                AttributeMap at = new AttributeMap();
                // True if navigation is running; otherwise it falls back to whether pausedKey is
                // set. The result is sent as wasInNavKey.
                boolean wasPaused = BaseApplication.getInstance().getNavigationController().isRunning();

                if (!wasPaused) {
                    wasPaused = flowState.isSet(pausedKey);
                }

                at.put(NavigationKeys.dialogShownKey, flowState.get(NavigationKeys.dialogShownKey));
                at.put(destinationKey, flowState.get(destinationKey));
                at.put(addressKey, flowState.get(addressKey));
                at.put(routeOptionKey, flowState.get(routeOptionKey));
                at.putBoolean(NavigationKeys.wasInNavKey, wasPaused);
                at.put(NavigationKeys.initKey, flowState.get(NavigationKeys.initKey));
                // removeBoolean takes gpsReadyKey out of flowState, so a later exit does not
                // resend it.
                at.putBoolean(NavigationKeys.gpsReadyKey, flowState.removeBoolean(NavigationKeys.gpsReadyKey));
                at.put(BrowserConstants.resultKey, flowState.get(BrowserConstants.resultKey));
                at.put(originKey, flowState.get(originKey));
                at.put(waypointKey, flowState.get(waypointKey));

                if (param == -2147465592) {
                    at.putBoolean(NavigationKeys.stopRequestKey, true);
                }

                String str = System.currentTimeMillis() + " :: MovingMapController :: exit navigation\r\n";

                // The flow is suspended first, and then 217020 is queued with the summary as its
                // pending transition.
                suspend();
                setPending(217020, at);
                break;
            }

            case 18017:

                // Marks this flow as current and, when the parent is a NavigationFlow, sets that
                // parent active.
                this.currentFlow = this;

                if (this.parent instanceof NavigationFlow) {
                    ((NavigationFlow) this.parent).setActive(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected FlowState createState() {
        // The model gets the application, item cache entry 0, registered thread 1 and the
        // navigation controller.
        return new MovingMapModel(BaseApplication.getInstance(), ItemCache.getInstance().getItem(0),
                ThreadRegistry.getThread(1), BaseApplication.getInstance().getNavigationController());
    }


    @Override
    protected final TransitionTable createSequence() {
        // Rebuilt on each call from the shared static rows and the inherited eventRuleTable.
        return new TransitionTable(eventRuleTable, transitionTable);
    }
}
