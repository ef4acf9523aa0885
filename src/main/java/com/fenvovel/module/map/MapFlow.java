/*
 * Runs the map module's flow: its transitions come from the shared eventRuleTable together with
 * routeEventTable, its state object is a MapStateFlow and its UI handler is a MapUiFlow. After
 * each transition, afterAction acts on the state entered. Depending on that state it starts SDK
 * map flows with attributes taken from flowState, turns the traffic status into a pending event,
 * hands off to the browser, or cancels. MapStateFlow's codes 115001, 115003, 115005 and 115008
 * appear in the table as events leaving states -2147468641 and -2147468633.
 */
package com.fenvovel.module.map;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.map.sdkmap.MapKeys;
import com.fenvovel.module.map.sdkmap.SdkMapFlow;
import com.fenvovel.module.nav.movingmap.MovingMapKeys;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class MapFlow extends ModuleFlow implements MapFlowConstants
{
    /*
     * Transitions of the map flow, used together with the shared event table.
     */
    private final static int[][] routeEventTable = new int[][] {
            {5, 200001, -2147468647, -1},
            {1, 200008, -2147468641, 1},
            {-2147468641, 115001, -2147468643, -1},
            {-2147468641, 115004, -2147468637, -1},
            {-2147468641, 115003, -2147468638, -1},
            {-2147468641, 115005, -2147468634, -1},
            {1, 215002, -2147468639, -1},
            {1, 100107, -2147468638, -1},
            {1, 215003, -2147468635, -1},
            {1, 215004, -2147468633, 2},
            {-2147468633, 115008, 2, -1},
            {1, 215001, -2147468646, -1},
            {1, 201032, -2147468632, -1}
    };

    ///////////////////////////////////////////////////////////////////////////
    // members
    ///////////////////////////////////////////////////////////////////////////
    private SdkMapFlow sdkMap;

    public MapFlow(FlowNode context)
    {
       super(context);
    }

    ///////////////////////////////////////////////////////////////////////////
    // abstract methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected final BaseFlow createHandler()
    {
        return new MapUiFlow(BaseApplication.getInstance(),
                AppContext.getInstance().getScreen());
    }

    @Override
    protected final void afterAction(int fromState, int toState)
    {
        switch (toState)
        {
            // Entered on 215001 from state 1. The new map gets every flowState entry plus
            // sdkTargetKey taken from mapSentinelA2, the caller's mapType. It is kept in sdkMap so
            // that state -2147468633 can reach it.
            case -2147468646:
            {
                SearchSuggestions.getInstance().resetAll();
                AttributeMap navAttNew = new AttributeMap();
                navAttNew.putAll(flowState);
                navAttNew.put(MapKeys.sdkTargetKey, flowState.get(mapSentinelA2));
                sdkMap = ModuleFactory.getInstance().createSdkMap(this);
                sdkMap.requestTransition(200001, navAttNew);
                break;
            }

            // Skipped when routePlanningModeKey is set. The traffic status is stored under sentinelMixedD
            // before it is read back.
            case -2147468641:
            	if(!flowState.isSet(routePlanningModeKey))
            	{
            		flowState.putInt(sentinelMixedD,ServerProxyRegistry.getInstance().getTraffic().getStatus(2));

            		int status = flowState.getIntOrMinusOne(sentinelMixedD);
            		// Status 2 queues 217054, 1 queues 217053 and 0 queues 217052; any other value
            		// queues nothing. The inner breaks leave the whole switch.
            		if(status == 2)
                    {
                        setPending(217054,null );
                        break;
                    }
                    if(status == 1)
                    {
                    	setPending(217053,null );
                    	break;
                    }
                    if(status == 0)
                        setPending(217052,null);
            	}
            	break;

            // Entered on 215002 from state 1. This path forces map type 4 into flowState and into
            // the new map's target and both map keys. It copies only the route keys listed, not
            // all of flowState.
            case -2147468639:
            {
                SearchSuggestions.getInstance().resetAll();
                flowState.putInt(mapSentinelA2, 4);
                AttributeMap navAttNew = new AttributeMap();
                navAttNew.putBoolean(MapKeys.sdkFlagKey, true);
                navAttNew.putInt(MapKeys.sdkTargetKey, 4);
                navAttNew.putInt(mapSentinelA2, 4);
				navAttNew.putInt(mapSentinelB2, 4);
                navAttNew.put(routeStyleChoiceKey, flowState.get(routeStyleChoiceKey));
                navAttNew.putInt(restrictionMaskKey, flowState.getIntOrMinusOne(restrictionMaskKey));
				navAttNew.put(toStopKey,flowState.get(toStopKey));
                navAttNew.put(fromStopKey,  flowState.get(fromStopKey));
                navAttNew.putBoolean(sentinelJ, flowState.isSet(sentinelJ));
                navAttNew.put(sentinelMixedD, flowState.get(sentinelMixedD));
                // The new flow is held only locally, so sdkMap keeps whatever flow it held before.
                SdkMapFlow      mFlow = ModuleFactory.getInstance().createSdkMap(this);
                AttributeMap navFlowAtt = (AttributeMap) flowState.get(MovingMapKeys.flowChainKey);
                // routePlanningModeKey tells the new flow whether a nav flow map came with it: false when one
                // was passed on, true otherwise.
                if(navFlowAtt != null )
                {
                	// This changes the chain map stored in flowState itself, so that chain gains
                	// the new flow as its next link.
                	navFlowAtt.put(MovingMapKeys.nextFlowKey, mFlow);
                	navAttNew.put(MovingMapKeys.flowChainKey, navFlowAtt);
                	navAttNew.putBoolean(routePlanningModeKey, false);
                }
                else
                	navAttNew.putBoolean(routePlanningModeKey, true);
                mFlow.requestTransition(200001, navAttNew);
                break;
            }

            case -2147468638:
                // 200008 is the event the table uses to go from state 1 into -2147468641.
                setPending(200008, null);
                break;

            // Same setup as -2147468646, but the new map is started with 216002 instead of 200001.
            case -2147468635:
            {
                SearchSuggestions.getInstance().resetAll();
                AttributeMap routeAttNew = new AttributeMap();
                routeAttNew.putAll(flowState);
                routeAttNew.put(MapKeys.sdkTargetKey, flowState.get(mapSentinelA2));
                sdkMap = ModuleFactory.getInstance().createSdkMap(this);
                sdkMap.requestTransition(216002, routeAttNew);
                break;
            }

            case -2147468634:
                SearchSuggestions.getInstance().resetAll();
                // Without a parent, the chain is suspended and 200012 goes straight to the
                // browser; with a parent, 200012 is queued on this flow.
                if(parent == null){
                	suspendChain();
                	ModuleFactory.getInstance().getBrowser().pushRequest(200012,
                		null);
                	break;
                }
                setPending(200012, null);
                break;

            // Entered on 215004 from state 1. It forwards 215004 with the overlay flag to the map
            // stored by -2147468646 or -2147468635, and does nothing when sdkMap is null.
            case -2147468633:
                if(sdkMap != null){
                	AttributeMap navEta = new AttributeMap();
                	navEta.putBoolean(MapKeys.sdkOverlayKey, true);
                	sdkMap.pushRequest(215004, navEta);
                }
                break;

            // Entered on 201032 from state 1; cancel runs before the browser gets 109042.
            case -2147468632:
                cancel();
                BrowserModule.getInstance().scheduleCode(109042);
                break;

            default:
                break;
        }
    }

    @Override
    protected final FlowState createState()
    {
        return new MapStateFlow(
                BaseApplication.getInstance());
    }

    @Override
    protected final TransitionTable createSequence()
    {
        // The shared table is passed first and this flow's table second.
        return new TransitionTable(eventRuleTable, routeEventTable);
    }

}
