/*
 * Runs the traffic module as a table-driven flow. createSequence pairs eventRuleTable with a fixed
 * order table, createState supplies a TrafficAlertFlow bound to a "Traffic_Summary" host and the
 * navigation listener, and createHandler supplies the traffic summary page. After an action,
 * afterAction switches on the behavior code. It either queues a pending transition, or copies
 * route values from flowState into a new AttributeMap and hands them to a route summary or map
 * flow from ModuleFactory, or to the parent. Any chain map already in flowState is updated in
 * place, so the next flow is recorded there as well.
 */
package com.fenvovel.module.nav.traffic;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.MapFlow;
import com.fenvovel.module.nav.NavigationListener;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;
import com.fenvovel.module.nav.routesummary.RouteSummaryKeys;
import com.fenvovel.module.poi.PoiKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;

/**
 * Traffic Flow
 */
public class TrafficFlow extends ModuleFlow implements TrafficKeys
{
    /**
     * Navigation Module object
     */
    private NavigationListener navModule;
    /**
     * Each row holds four ints, and createSequence passes the array as it is to TransitionTable.
     * Every code that afterAction switches on also appears in this table's third column, for
     * example {1, 121003, -2147462640, -1}.
     */
    private final int[][] m_orderTable = {
            {1, 121013, 5, -1},
            {5, 217039, -2147462647, 1},
            {-2147462647, 3, 5, 2},
            {-2147462647, 121001, 21002, 14},
            {21003, 20110, 21003, 12},
            {21003, 2, 2, 15},
            {1, 20104, -2147462643, 5},
            {-2147462643, 3, 2, 6},
            {21002, 20102, -2147462626, 17},
            {-2147462626, 121015, 21003, 3},
            {-2147462626, 121016, 2, -1},
            {21002, 20106, -2147462643, 7},
            {1, 20107, -2147462642, 8},
            {21002, 20109, 21002, 11},
            {21002, 121010, -2147462632, -1},
            {21002, 20110, 21002, 12},
            {21002, 2, -2147462642, 8},
            {21002, 20112, -2147462637, -1},
            {21002, 20113, -2147462628, -1},
            {21002, 20114, -2147462647, 1},
            {-2147462642, 121002, -2147462641, -1},
            {1, 121003, -2147462640, -1},
            {1, 121005, -2147462638, -1},
            {1, 121006, -2147462637, -1},
            {1, 121012, -2147462629, -1},
            {1, 20105, 2, 6},
            {1, 121007, -2147462636, -1},
            {1, 121008, -2147462635, -1},
            {1, 121009, -2147462634, -1},
            {1, 121004, 21009, -1},
            {21009, 20108, -2147462643, 9},
            {21009, 20115, 21009, 16},
            {5, 217040, 21015, -1},
            {5, 217041, 21002, 10},
            {21002, 20111, -2147462631, 13},
            {1, 3, 2, -1},
            {1, 2, 2, -1},
            {1, 121011, -2147462630, -1},
            {-2147462630, 1, 2, -1},
            {-2147462630, 2, 2, -1},
            {-2147462630, 3, 2, -1},
            {1, 121014, -2147462627, -1},
            {21003, 20112, -2147462637, -1},
            {21003, 20113, -2147462628, -1},
            {21003, 20114, 21002, -1},
            {21003, 16, -2147462642, 8}
    };

    /**
     * Constructor
     *
     * @param parent       Parent Flow
     * @param navigationObj Navigation Module object
     */
    public TrafficFlow(FlowNode parent, NavigationListener navigationObj)
    {
        super(parent);
        // navModule is kept for createState and for the route summary flow that afterAction
        // creates.
        this.navModule = navigationObj;
    }

    /**
     * @see com.fenvovel.module.flow.ModuleFlow#createHandler()
     */
    @Override
    protected BaseFlow createHandler()
    {
        // Each call builds a new page from the application and from AppContext's screen and route
        // factory.
        return new TrafficSummaryPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen(), AppContext.getInstance().getRouteFactory());
    }

    @Override
    protected final void afterAction(int tokenId, int behaviorCode)
    {
        // Codes not listed here reach default and do nothing.
        switch (behaviorCode)
        {
            case -2147462640:
            {
                // The flag is stored before it is read back, so trafficStatusKey keeps the raw
                // value for the later handoffs. Only 2, 1 and 0 queue a transition (217054, 217053
                // and 217052); any other value queues none.
                flowState.putInt(trafficStatusKey, ServerProxyRegistry.getInstance().getTraffic().readFlag(2));
                int status = flowState.getIntOrMinusOne(trafficStatusKey);

                if (status == 2)
                {
                    setPending(217054, null);
                }
                else if (status == 1)
                {
                    setPending(217053, null);
                }
                else if (status == 0)
                {
                    setPending(217052, null);
                }
            }
            break;
            case -2147462638:
            {
                AttributeMap data = new AttributeMap();
                // removeBoolean takes the flag out of flowState while copying it, so it reaches
                // only this one pending step.
                data.putBoolean(RouteSummaryKeys.routeSummaryFlagKey,
                        flowState.removeBoolean(RouteSummaryKeys.routeSummaryFlagKey));
                setPending(217046, data);
            }
            break;
            case -2147462637:
            {
                AttributeMap data = new AttributeMap();
                // routeDataKey, routeIndexKey, routeExtraKey and standaloneKey alias the
                // NavigationKeys entries startCodeKey, endCodeKey, originStopKey and
                // routePlanningModeKey. The receiving flows read the values under those names.
                data.put(routeDataKey, flowState.get(routeDataKey));
                data.putInt(routeIndexKey, flowState.getIntOrMinusOne(routeIndexKey));
                data.put(destinationKey, flowState.get(destinationKey));
                data.put(routeExtraKey, flowState.get(routeExtraKey));
                data.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                data.put(trafficStatusKey, flowState.get(trafficStatusKey));

                RouteSummaryFlow summaryFlow = ModuleFactory.getInstance().createRouteSummary(this, navModule);

                // When a chain exists, the AttributeMap object held in flowState gets the new
                // summary flow as nextFlowKey and is passed on, so flowState sees the change too.
                // Without a chain, the target is marked standalone.
                if (flowState.get(MovingMapKeys.flowChainKey) != null)
                {
                    AttributeMap flowChain = (AttributeMap) flowState.get(MovingMapKeys.flowChainKey);
                    flowChain.put(MovingMapKeys.nextFlowKey, summaryFlow);
                    data.put(MovingMapKeys.flowChainKey, flowChain);
                    data.putBoolean(standaloneKey, false);
                }
                else
                {
                    data.putBoolean(standaloneKey, true);
                }
                // The flush flag is removed as it is read, so each set flag flushes the trace sink
                // at most once.
                if (flowState.removeBoolean(flushTraceKey))
                {
                    BaseApplication.getInstance().getTraceSink().flush();
                }
                // The transition is requested on the new summary flow, not on this flow.
                summaryFlow.requestTransition(217047, data);
            }
            break;
            case -2147462631:
                // With a parent, the search data goes back to it with resultKey 7 and request
                // 217044. Without a parent, control falls through into the map case.
                if (parent != null)
                {
                    AttributeMap data = new AttributeMap();
                    data.putInt(PoiKeys.resultKey, 7);
                    data.put(searchDataKey, flowState.get(searchDataKey));
                    parent.requestTransition(217044, data);
                    break;
                }
                // without a parent flow, continue with the moving map case
            case -2147462628:
            {
                // Set moving map data into main menu
                AttributeMap data = new AttributeMap();
                // This mirrors the summary case with the same copied values, but the target is the
                // map flow from createMap and the request is 215002.
                ModuleFactory movingFactory = ModuleFactory.getInstance();
                MapFlow mapFlow = movingFactory.createMap(this);
                data.put(routeDataKey, flowState.get(routeDataKey));
                data.putInt(routeIndexKey, flowState.getIntOrMinusOne(routeIndexKey));
                data.put(destinationKey, flowState.get(destinationKey));
                data.put(routeExtraKey, flowState.get(routeExtraKey));
                data.putBoolean(routeFlagKey, flowState.isSet(routeFlagKey));
                data.put(trafficStatusKey, flowState.get(trafficStatusKey));
                if (flowState.get(MovingMapKeys.flowChainKey) != null)
                {
                    AttributeMap flowChain = (AttributeMap) flowState.get(MovingMapKeys.flowChainKey);
                    flowChain.put(MovingMapKeys.nextFlowKey, mapFlow);
                    data.put(MovingMapKeys.flowChainKey, flowChain);
                    data.putBoolean(standaloneKey, false);
                }
                else
                {
                    data.putBoolean(standaloneKey, true);
                }
                if (flowState.removeBoolean(flushTraceKey))
                {
                    BaseApplication.getInstance().getTraceSink().flush();
                }
                mapFlow.requestTransition(215002, data);
            }
            break;
            case -2147462629:
                // Queues 217050 with no data.
                setPending(217050, null);
                break;
            default:
                break;
        }
    }

    /**
     * Create flow state
     *
     * @see com.fenvovel.module.flow.ModuleFlow#createState()
     */
    @Override
    protected final FlowState createState()
    {
        // Each call builds a new TrafficAlertFlow. Its host comes from the service locator for the
        // action "Traffic_Summary", and it receives navModule as the constructor set it.
        return new TrafficAlertFlow(BaseApplication.getInstance(),
                BaseApplication.getInstance().getServiceLocator().createHostByAction("Traffic_Summary"), navModule);
    }

    /**
     * Create Transition table
     *
     * @see com.fenvovel.module.flow.ModuleFlow#createSequence()
     */
    @Override
    protected final TransitionTable createSequence()
    {
        // Each call builds a new TransitionTable, and every one of them shares the same
        // m_orderTable array.
        return new TransitionTable(eventRuleTable, m_orderTable);
    }
}
