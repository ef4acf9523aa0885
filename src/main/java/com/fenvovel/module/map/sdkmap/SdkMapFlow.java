/*
 * Connects the map screen to the flow framework. createState builds an SdkMapPresenter from the
 * application, a thread manager and a host for the "Static_Route" action; createHandler builds a
 * TrafficMapPage on the current screen; createSequence pairs the inherited eventRuleTable with the
 * transitionTable below. afterAction then reacts to selected values by handing data kept in
 * flowState to other flows (address detail, traffic, route summary), delivering a result to a
 * listener, or cancelling all communication. The event numbers the presenter passes to
 * scheduleState appear in the table's second column, which links the two classes.
 */
package com.fenvovel.module.map.sdkmap;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.browser.localservice.ResultListener;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.addressdetail.AddressDetailKeys;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.nav.traffic.TrafficFlow;

public class SdkMapFlow extends ModuleFlow implements MapKeys {

    /**
     * Each row holds four ints. The second column carries the numbers the presenter passes to
     * scheduleState (116004, 116015, 100103 and others). The third column carries the values
     * afterAction switches on. The last column uses the same numbers as the presenter's
     * handleAction cases, with -1 where none applies. For example, sendAddress schedules 116004,
     * which matches the row {-2147467644, 116004, -2147467643, 9}, and afterAction turns
     * -2147467643 into the address-detail hand-off.
     */
    private static final int[][] transitionTable = { { 5, 200001, -2147467634, 0 }, { -2147467634, 116001, 16001, 8 },
            { -2147467634, 116026, -2147467617, -1 }, { -2147467617, 116018, 16001, -1 }, { -2147467617, 3, -2147467642, 12 },
            { 16001, 116018, 16001, -1 }, { 16001, 15107, 16001, -1 }, { 16001, 116027, -2147467616, -1 },
            { 1, 116023, -2147467624, -1 }, { 16001, 2, -2147467642, 12 }, { -2147467642, 115001, -2147467638, -1 },
            { -2147467642, 116010, 5, -1 }, { -2147467642, 115003, -2147467636, -1 },
            { -2147467642, 116017, -2147467632, -1 }, { 1, 116019, -2147467629, -1 }, { 1, 15200, -2147467618, 19 },
            { -2147467619, 15200, -2147467619, 19 }, { 16001, 15112, 16001, 29 }, { 16001, 15101, 16001, 2 },
            { 16001, 15113, -2147467628, -1 }, { 16001, 15115, -2147467627, -1 }, { 16001, 116028, -2147467615, -1 },
            { -2147467615, 3, 2, -1 }, { -2147467615, 15135, -2147467615, 40 }, { 16001, 15104, -2147467644, 5 },
            { -2147467644, 3, 2, 10 }, { -2147467644, 2, 2, 10 }, { -2147467644, 116004, -2147467643, 9 },
            { 16001, 15116, 16001, 22 }, { 16001, 15118, 16001, 24 }, { 16001, 15125, 16001, 34 }, { 16001, 15126, 16001, 35 },
            { 16001, 1, 16001, 33 }, { 16001, 116007, -2147467640, -1 }, { 1, 215004, 2, 20 }, { 5, 216002, -2147468635, 14 },
            { -2147468635, 3, -2147467632, 28 }, { -2147468635, 116015, 16001, 1 }, { -2147468635, 100103, -2147467630, -1 },
            { 1, 216001, 16001, 1 }, { 16001, 15124, -2147467621, -1 }, { 16001, 15130, -2147467620, -1 },
            { 16001, 15123, -2147467636, -1 }, { 16001, 15128, 16001, -1 }, { 16001, 15129, 16001, -1 },
            { 16001, 15131, -2147467619, -1 }, { 16001, 15132, -2147467637, -1 }, { 1, 11, -2147483618, 39 },
            { 16001, 15134, 16001, -1 } };

    @Override
    protected final FlowState createState() {
        BaseApplication app = BaseApplication.getInstance();
        ThreadManager thread = ThreadRegistry.getThread(8);
        // This host becomes the presenter's routeCommand, which action 5 passes on when it builds
        // a stops lookup.
        ConnectionInfo conn = BaseApplication.getInstance()
                .getServiceLocator().createHostByAction("Static_Route");
        return new SdkMapPresenter(app, thread, conn);
    }

    public SdkMapFlow(final FlowNode parent) {
        super(parent);
    }

    @Override
    protected BaseFlow createHandler() {
        return new TrafficMapPage(BaseApplication.getInstance(), AppContext
                .getInstance().getScreen());
    }

    @Override
    protected final TransitionTable createSequence() {
        // The rule table is inherited, not declared in this class; only the transition rows are
        // local.
        return new TransitionTable(eventRuleTable, transitionTable);
    }

    @Override
    protected final void afterAction(final int state, final int event) {
        // The cases match values in the third column of transitionTable; any other value falls to
        // default and does nothing.
        switch (event) {
        case -2147467643: {
            AttributeMap params = new AttributeMap();
            // remove moves the address out of flowState, so a later hand-off cannot pick up a
            // stale selection.
            params.put(KEY_ADDRESS, flowState.remove(KEY_SELECTED_ADDRESS));
            params.putBoolean(KEY_FROM_MAP, true);
            params.put("KEY_ITAB_TABCONTAINER",
                    flowState.remove("KEY_ITAB_TABCONTAINER"));
            params.put("KEY_ISCREEN_MAIN",
                    flowState.remove("KEY_ISCREEN_MAIN"));
            params.putBoolean(AddressDetailKeys.shareFlagKey, true);
            // The new address-detail flow is started with event 223002 and gets only the params
            // built here.
            ModuleFactory.getInstance().createAddressDetail(this)
                    .requestTransition(223002, params);
            break;
        }
        case -2147467640:
        case -2147467632:
        case -2147467630:
        case -2147467629:
        case -2147467622: {
            // -2147467629 sets no ACTION, so the listener sees whatever ACTION was stored before.
            if (event == -2147467632) {
                flowState.put(ACTION, "Back");
            } else if (event == -2147467640) {
                flowState.put(ACTION, "FeatureSelected");
            } else if (event == -2147467622) {
                flowState.put(ACTION, "DriveTo");
            } else if (event == -2147467630) {
                flowState.put(ACTION, "Error");
            }

            ResultListener listener = (ResultListener) flowState
                    .get(KEY_RESULT_LISTENER);
            // Without a listener nothing is delivered, but a Back event still cancels the flow
            // below.
            if (listener != null) {
                flowState.putBoolean(KEY_RESULT_DELIVERED, true);
                listener.onResult(flowState);
            }
            if (event == -2147467632) {
                // Cancelling comes after the listener call, so the listener still reads the state
                // as it was.
                cancel();
            }
            break;
        }
        case -2147467638:
        case -2147467636:
            // All pending communication is dropped before the pending event 200008 is set.
            BaseApplication.getInstance().getCommManager().cancelAll();
            setPending(200008, null);
            break;
        case -2147467637: {
            AttributeMap panelParams = new AttributeMap();
            TrafficFlow panelFlow = ModuleFactory.getInstance().createTraffic(
                    this, null);
            // The shared map is changed in place, so nextFlowKey now points to the new panel flow
            // for every holder of that map. If the entry is absent, the panel gets no nav map.
            AttributeMap p3 = (AttributeMap) flowState
                    .get(MovingMapKeys.flowChainKey);
            if (p3 != null) {
                p3.put(MovingMapKeys.nextFlowKey, panelFlow);
                panelParams.put(MovingMapKeys.flowChainKey, p3);
            }
            // Traffic data is moved to the panel, while nav data is copied and stays available for
            // later hand-offs.
            panelParams.put(KEY_TRAFFIC_DATA, flowState.remove(KEY_TRAFFIC_DATA));
            panelParams.put(KEY_NAV_DATA, flowState.get(KEY_NAV_DATA));
            panelFlow.requestTransition(217040, panelParams);
            flowState.putBoolean(KEY_TRAFFIC_PANEL_SHOWN, true);
            break;
        }
        case -2147467627: {
            AttributeMap args = new AttributeMap();
            args.put(KEY_ROUTE, flowState.get(KEY_ROUTE));
            args.putInt(KEY_ROUTE_INDEX,
                    flowState.getIntOrMinusOne(KEY_ROUTE_INDEX));
            args.put(KEY_ORIGIN, flowState.get(KEY_ORIGIN));
            args.put(KEY_NAV_DATA, flowState.get(KEY_NAV_DATA));
            args.put(KEY_DESTINATION, flowState.get(KEY_DESTINATION));
            args.putBoolean(KEY_IS_ROUTE_SELECTED,
                    flowState.isSet(KEY_IS_ROUTE_SELECTED));
            args.put(KEY_ROUTE_OPTIONS, flowState.get(KEY_ROUTE_OPTIONS));
            // The same flowChainKey entry is given to the factory as a listener and is updated
            // below as an attribute map; when it is absent, null is passed and nothing is chained.
            NavigationListener navFlow = (NavigationListener) flowState
                    .get(MovingMapKeys.flowChainKey);
            TrafficFlow mapTrafficFlow = ModuleFactory.getInstance()
                    .createTraffic(this, navFlow);
            if (flowState.get(MovingMapKeys.flowChainKey) != null) {
                AttributeMap param3 = (AttributeMap) flowState
                        .get(MovingMapKeys.flowChainKey);
                param3.put(MovingMapKeys.nextFlowKey, mapTrafficFlow);
                args.put(MovingMapKeys.flowChainKey, param3);
            }
            // KEY_USE_SELECTED_ROUTE and KEY_ROUTE_PROXY are set together when the presenter
            // receives a traffic response. In that case the proxy goes along with event 217041;
            // otherwise the flow starts with 217039 and no proxy.
            if (flowState.isSet(KEY_USE_SELECTED_ROUTE)) {
                args.put(KEY_ROUTE_PROXY, flowState.get(KEY_ROUTE_PROXY));
                mapTrafficFlow.requestTransition(217041, args);
            } else {
                mapTrafficFlow.requestTransition(217039, args);
            }
            break;
        }
        case -2147467621:
        case -2147467620: {
            // These are the same route arguments as the traffic hand-off above; only the start
            // event differs per source event (217047 or 217057).
            AttributeMap summaryParams = new AttributeMap();
            summaryParams.put(KEY_ROUTE, flowState.get(KEY_ROUTE));
            summaryParams.putInt(KEY_ROUTE_INDEX,
                    flowState.getIntOrMinusOne(KEY_ROUTE_INDEX));
            summaryParams.put(KEY_ORIGIN, flowState.get(KEY_ORIGIN));
            summaryParams.put(KEY_NAV_DATA, flowState.get(KEY_NAV_DATA));
            summaryParams.put(KEY_DESTINATION, flowState.get(KEY_DESTINATION));
            summaryParams.putBoolean(KEY_IS_ROUTE_SELECTED,
                    flowState.isSet(KEY_IS_ROUTE_SELECTED));
            summaryParams.put(KEY_ROUTE_OPTIONS, flowState.get(KEY_ROUTE_OPTIONS));
            NavigationListener navFlow = (NavigationListener) flowState
                    .get(MovingMapKeys.flowChainKey);
            RouteSummaryFlow mapRouteSummaryFlow = ModuleFactory.getInstance()
                    .createRouteSummary(this, navFlow);
            if (flowState.get(MovingMapKeys.flowChainKey) != null) {
                AttributeMap param3 = (AttributeMap) flowState
                        .get(MovingMapKeys.flowChainKey);
                param3.put(MovingMapKeys.nextFlowKey, mapRouteSummaryFlow);
                summaryParams.put(MovingMapKeys.flowChainKey, param3);
            }
            if (event == -2147467621) {
                mapRouteSummaryFlow.requestTransition(217047, summaryParams);
            } else if (event == -2147467620) {
                mapRouteSummaryFlow.requestTransition(217057, summaryParams);
            }
            break;
        }
        default:
            break;
        }
    }

}
