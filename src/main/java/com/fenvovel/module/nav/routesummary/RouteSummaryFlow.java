/*
 * Runs the route summary screen as a table-driven flow. createSequence gives stepTransitionTable,
 * together with eventRuleTable, to a TransitionTable; createState supplies a RouteSummaryPresenter
 * as the flow state; createHandler supplies the RouteSummaryPage. After each transition,
 * afterAction takes one of several routes. It may queue a follow-up request or set the traffic
 * visual mode. It may also build an AttributeMap from flowState and hand it to a new map, traffic,
 * navigation or route-confirm flow, or to the parent. The navigation listener passed in is kept
 * only for creating the traffic flow.
 */
package com.fenvovel.module.nav.routesummary;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ItemCache;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.module.nav.routeconfirm.RouteConfirmFlow;
import com.fenvovel.module.nav.traffic.TrafficFlow;
import com.fenvovel.module.poi.PoiKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * Route summary screen.
 */
public class RouteSummaryFlow extends ModuleFlow implements RouteSummaryKeys{
    /**
     * Each fromState and event pair occurs in only one row, so each pair names one toState and one
     * action. The same event can lead to different places from different states. For example,
     * event 2 goes from -2147463634 to -2147463623 with action 21, from 20002 to -2147467617 with
     * action 29, from 20016 to -2147463616 with action 30, and from 1 to 2.
     */
    private static final int[][] stepTransitionTable = {
        // {fromState, event, toState, action}
        {5, 217047, 20002, 2},
        {5, 217057, 20016, 32},
        {-2147463634, 2, -2147463623, 21},
        {-2147463634, 3, -2147463623, 21},
        {-2147463623, 120011, 2, -1},
        {1, 19101, -2147463645, 3},
        {1, 120001, 20002, -1},
        {1, 120002, 5, -1},
        {-2147463645, 120003, -2147463644, -1},
        {1, 19103, -2147463642, 4},
        {-2147463642, 120004, -2147463643, -1},
        {-2147463643, 19104, -2147463641, -1},
        {-2147463642, 120005, -2147463625, -1},
        {-2147463625, 19104, -2147463641, -1},
        {1, 19129, -2147463620, -1},
        {1, 120014, -2147463620, -1},
        {1, 220002, 20002, 25},
        {1, 217043, -2147463621, -1},
        {1, 120013, -2147463621, -1},
        {-2147463620, 19131, -2147463621, -1},
        {-2147463620, 19132, -2147463619, -1},
        {1, 19130, -2147463622, -1},
        {1, 19105, -2147463640, -1},
        {1, 19106, -2147463639, -1},
        {1, 19107, -2147463638, -1},
        {20016, 19108, 20002, 33},
        {1, 19108, 20002, -1},
        {20002, 19123, 20016, 18},
        {20016, 19126, 20016, 19},
        {20016, 19127, 20016, 20},
        {20016, 19133, -2147467618, -1},
        {20002, 2, -2147467617, 29},
        {20002, 19104, -2147463645, 3},
        {20016, 2, -2147463616, 30},
        {-2147463616, 120015, -2147463615, -1},
        {-2147463616, 120016, 20002, 33},
        {1, 19102, -2147463641, 26},
        {1, 19124, -2147463626, -1},
        {1, 19109, -2147463637, 34},
        {1, 19119, -2147463628, 34},
        {1, 19120, -2147463627, 15},
        {1, 220001, 20016, 24},
        {20016, 120012, -2147463636, 5},
        {20002, 19125, -2147463627, 15},
        {20016, 19125, -2147463627, 15},
        {5, 217048, -2147463636, 5},
        {-2147463636, 19110, 5, 6},
        {-2147463636, 19111, -2147463635, 6},
        {1, 120006, -2147463634, -1},
        {1, 120007, 20016, -1},
        {20002, 19113, -2147463631, 7},
        {20002, 19128, 20016, 23},
        {20002, 9, -2147483625, 28},
        {20016, 19114, 20016, 8},
        {1, 120008, -2147463630, 9},
        {-2147463630, 3, 2, 10},
        {20016, 19115, 20016, 11},
        {20016, 19116, 20016, 12},
        {20002, 19116, 20002, 13},
        {1, 19117, 1, 14},
        {1, 120009, -2147463629, -1},
        {1, 217046, 20002, 31},
        {1, 200008, 2, 22},
        {1, 217051, 1, 27},
        {1, 3, 2, -1},
        {1, 2, 2, -1},
        {1, 120010, -2147463624, -1},
        {-2147463624, 1, 2, -1},
        {-2147463624, 3, 2, -1},
        {20016, 19134, -2147467617, 29},
        {20002, 19134, -2147467617, 29}
};

/**
 * Kept only to pass to ModuleFactory.createTraffic when the traffic flow is opened.
 */
private NavigationListener navigator;

    /**
     * Constructs RouteSummaryFlow.
     * @param par   parent
     */
    public RouteSummaryFlow(final FlowNode par, NavigationListener n) {
        super(par);
        this.navigator = n;
    }

    /** {@inheritDoc} */
    @Override
    protected BaseFlow createHandler() {
        // Built from the application instance and three AppContext singletons: the screen, the nav
        // screen factory and the route factory.
        return new RouteSummaryPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen(), AppContext.getInstance().getNavScreenFactory(), AppContext.getInstance().getRouteFactory());
    }

    /** {@inheritDoc} */
    @Override
    protected final void afterAction(final int fromState, final int event) {
        // Every case label, 5 included, also occurs in the toState column of stepTransitionTable.
        // fromState is not read.
        switch (event) {
            case -2147483625:
                flowState.putBoolean(routeDetailsShownKey, true);
                break;
            case -2147467617:
            {
                // Traffic item 2 is copied into flowState first, so sentinelMixedD also carries
                // this mode into the later map and traffic hand-offs. A value other than 0, 1 or 2
                // queues nothing.
                flowState.putInt(sentinelMixedD, ServerProxyRegistry.getInstance().getTraffic().getItemValue(2));
                final int visualMode = flowState.getIntOrMinusOne(sentinelMixedD);
                if (visualMode == 2) {
                    setPending(217054, null);
                } else if (visualMode == 1) {
                    setPending(217053, null);
                } else if (visualMode == 0) {
                    setPending(217052, null);
                }
                break;
            }
            case -2147463641:
            {
                AttributeMap attr = new AttributeMap();
                attr.putBoolean(NavigationKeys.dialogShownKey, true);
                attr.put(toStopKey, flowState.get(toStopKey));
                attr.put(routePlanningModeKey, flowState.get(routePlanningModeKey));

                // The flow suspends before queueing 217020. The request carries only the dialog
                // flag, toStopKey and routePlanningModeKey.
                suspend();
                setPending(217020, attr);
                break;
            }
            case -2147463640:
            {
                // The cases -2147463640, -2147463639 and -2147463638 set traffic item 2 to 0, 1
                // and 2, and queue 217052, 217053 and 217054. These are the same pairs used when
                // the mode is read back in the -2147467617 case.
                ServerProxyRegistry.getInstance().getTraffic().setItemValue(2, 0);
                setPending(217052, null);
                break;
            }
            case -2147463639:
            {
                ServerProxyRegistry.getInstance().getTraffic().setItemValue(2, 1);
                setPending(217053, null);
                break;
            }
            case -2147463638:
            {
                ServerProxyRegistry.getInstance().getTraffic().setItemValue(2, 2);
                setPending(217054, null);
                break;
            }
            case -2147463637:
            {
                AttributeMap data = new AttributeMap();
                ModuleFactory.getInstance();
                // The map flow is created with this flow as parent before its payload is built.
                MapFlow mapFlow = ModuleFactory.createMap(this);
                data.put(routeStyleChoiceKey, flowState.get(routeStyleChoiceKey));
                // A missing restriction mask goes out as -1. sentinelJ goes out as a boolean that
                // is true only when it is set, not as the stored object.
                data.putInt(restrictionMaskKey, flowState.getIntOrMinusOne(restrictionMaskKey));
                data.put(toStopKey, flowState.get(toStopKey));
                data.put(fromStopKey, flowState.get(fromStopKey));
                data.putBoolean(sentinelJ, flowState.isSet(sentinelJ));
                data.put(sentinelMixedD, flowState.get(sentinelMixedD));
                // The new MapFlow is stored under nextFlowKey of the flowChainKey map. routePlanningModeKey
                // goes out false when that map exists and true when it does not.
                if (flowState.get(MovingMapKeys.flowChainKey) != null) {
                    AttributeMap attrib = (AttributeMap)flowState.get(MovingMapKeys.flowChainKey);
                    attrib.put(MovingMapKeys.nextFlowKey, mapFlow);
                    data.put(MovingMapKeys.flowChainKey, attrib);
                    data.putBoolean(routePlanningModeKey, false);
                } else {
                    data.putBoolean(routePlanningModeKey, true);
                }

                // 215002 is requested on the new map flow itself, not on this flow or its parent.
                mapFlow.requestTransition(215002, data);
                break;
            }
            case -2147463635:
            {
                setPending(217034, null);
                break;
            }
            case -2147463628:
            {
                AttributeMap data = new AttributeMap();
                data.put(routeStyleChoiceKey, flowState.get(routeStyleChoiceKey));
                data.putInt(restrictionMaskKey, flowState.getIntOrMinusOne(restrictionMaskKey));
                data.put(toStopKey, flowState.get(toStopKey));
                data.put(routePlanningModeKey, flowState.get(routePlanningModeKey));
                data.put(fromStopKey, flowState.get(fromStopKey));
                data.putBoolean(sentinelJ, flowState.isSet(sentinelJ));
                data.put(sentinelMixedD, flowState.get(sentinelMixedD));
                // This payload carries the same route fields as the map case. The stored
                // navigation listener is passed on to the new traffic flow.
                TrafficFlow trafficFlow = ModuleFactory.getInstance().createTraffic(this, navigator);
                // Unlike the map case, routePlanningModeKey is copied through unchanged and only nextFlowKey
                // is updated.
                if (flowState.get(MovingMapKeys.flowChainKey) != null) {
                    AttributeMap attrib = (AttributeMap)flowState.get(MovingMapKeys.flowChainKey);
                    attrib.put(MovingMapKeys.nextFlowKey, trafficFlow);
                    data.put(MovingMapKeys.flowChainKey, attrib);
                }

                trafficFlow.requestTransition(217039, data);
                break;
            }
            case -2147463627:
            {
                // With no parent, nothing is sent and stepStateChangedKey keeps its previous
                // value.
                if (parent != null) {
                    AttributeMap data = new AttributeMap();
                    // Result code 7 and the current progress go up together with fromStopKey;
                    // toStopKey is not included.
                    data.putInt(PoiKeys.resultKey, 7);
                    data.put(progressKey, flowState.get(progressKey));
                    data.put(fromStopKey, flowState.get(fromStopKey));
                    flowState.putBoolean(stepStateChangedKey, true);
                    parent.requestTransition(217044, data);
                }
                break;
            }
            case -2147463626:{
                AttributeMap data = new AttributeMap();
                data.put(toStopKey, flowState.get(toStopKey));
                data.put(routeStyleChoiceKey, flowState.get(routeStyleChoiceKey));
                // Here restrictionMaskKey and sentinelJ are copied as stored objects. The map and
                // traffic cases instead convert them to int and boolean.
                data.put(restrictionMaskKey, flowState.get(restrictionMaskKey));
                data.put(sentinelJ, flowState.get(sentinelJ));
                data.putBoolean(routePlanningModeKey, false);
                // The chain is suspended first. Then a new navigation flow, created without a
                // parent, receives 200001 with routePlanningModeKey set to false.
                suspendChain();

                ModuleFactory.getInstance();
                ModuleFactory.createNav(null).requestTransition(200001, data);
                break;
            }
            case -2147463621:
            {
                // The whole flowState is passed as the request data, instead of a new
                // AttributeMap.
                setPending(217043, flowState);
                break;
            }
            case -2147463619:
            {
                AttributeMap attr = new AttributeMap();
                ModuleFactory moduleFactory = ModuleFactory.getInstance();
                RouteConfirmFlow routeConfirmFlow = moduleFactory.createRouteConfirm(this);
                // This case requires flowChainKey to hold an AttributeMap. A missing map throws
                // NullPointerException at the put.
                AttributeMap attrib = (AttributeMap)flowState.get(MovingMapKeys.flowChainKey);
                attrib.put(MovingMapKeys.nextFlowKey, routeConfirmFlow);
                attr.put(MovingMapKeys.flowChainKey, attrib);
                // Only the chain map and routePlanningModeKey reach the route-confirm flow, which
                // receives 219001.
                attr.put(FlowConstants.routePlanningModeKey, flowState.get(FlowConstants.routePlanningModeKey));
                routeConfirmFlow.requestTransition(219001, attr);

                break;
            }
            case -2147463615:
            {
                // The table reaches this state through event 120015 from -2147463616.
                setPending(216001, null);
                break;
            }
            case 5:
                // This suspends and pushes 217020 to the parent with no data, unlike the
                // -2147463641 case, which queues dialog flowState.
                suspend();
                parent.pushRequest(217020, null);
                break;

            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public FlowState createState() {
        // RouteSummaryPresenter's constructor passes only the application on to ServerFlow, so the
        // presenter does not keep cached item 0.
        return new RouteSummaryPresenter(BaseApplication.getInstance(),
                ItemCache.getInstance().getItem(0));
    }

    /** {@inheritDoc} */
    @Override
    protected final TransitionTable createSequence() {
        return new TransitionTable(eventRuleTable, stepTransitionTable);
    }
}
