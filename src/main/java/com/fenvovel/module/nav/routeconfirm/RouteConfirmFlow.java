/*
 * Runs the route confirmation module. createSequence pairs eventRuleTable with the transition
 * table below, createState supplies the RouteConfirmReverseGeocodeFlow held in flowState, and
 * createHandler supplies the RouteConfirmPage. afterAction turns each result code into the next
 * step, copying the route choices, stops and addresses from flowState into a new AttributeMap. It
 * then either asks the parent for transition 217001 or sets a pending step. Where a return goes
 * depends on the parent's type and on beginKey, which the state's action 2 sets and which is
 * cleared here.
 */
package com.fenvovel.module.nav.routeconfirm;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.addressbook.AcStates;
import com.fenvovel.module.addressbook.SearchSuggestions;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.module.nav.NavigationKeys;
import com.fenvovel.module.nav.movingmap.MovingMapController;
import com.fenvovel.module.nav.routesummary.RouteSummaryFlow;

public class RouteConfirmFlow extends ModuleFlow implements RouteConfirmFlowState
{
   public RouteConfirmFlow(FlowNode itemCache)
   {
      super(itemCache);
   }

   @Override
   protected BaseFlow createHandler()
   {
      return new RouteConfirmPage(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
   }

   @Override
   protected final void afterAction(int id, int input)
   {
      // The switch is on input; id is only passed along in the recursive call below.
      switch (input)
      {
         // These two cases differ only in the pickedRouteEndKey value (1 or 2) and the stateHold value
         // (1534 or 1532). Both set confirmedKey first, and RouteConfirmReverseGeocodeFlow reads
         // and clears it on its next action 1.
         case -2147464645:
            this.flowState.putBoolean(confirmedKey, true);

            AttributeMap iMap = new AttributeMap();

            iMap.putInt(pickedRouteEndKey, 1);
            iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
            iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
            iMap.put(fromStopKey, this.flowState.get(fromStopKey));
            iMap.put(toStopKey, this.flowState.get(toStopKey));
            iMap.putInt(AcStates.stateHold, 1534);
            // Here the parent is asked for the transition directly rather than a pending step
            // being set, unlike the other cases.
            this.parent.requestTransition(217001, iMap);
            break;
         case -2147464644:
            this.flowState.putBoolean(confirmedKey, true);
            iMap = new AttributeMap();
            iMap.putInt(pickedRouteEndKey, 2);

            iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
            iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
            iMap.put(fromStopKey, this.flowState.get(fromStopKey));
            iMap.put(toStopKey, this.flowState.get(toStopKey));
            iMap.putInt(AcStates.stateHold, 1532);
            this.parent.requestTransition(217001, iMap);
            break;
         case -2147464641:
            // With a moving-map parent, a set beginKey leads to 217043 with the whole flowState;
            // otherwise initKey is set and the step is 217042. A route-summary parent follows the
            // same pattern, but its fresh start is 220002.
            if ((this.parent instanceof MovingMapController))
            {
               // removeBoolean reads beginKey and clears it, so a second pass through here takes
               // the else branch.
               if (this.flowState.removeBoolean(beginKey))
               {
                  this.setPending(217043, this.flowState);
               }
               else
               {
                  this.flowState.putBoolean(NavigationKeys.initKey, true);
                  this.setPending(217042, this.flowState);
               }
            }
            else if ((this.parent instanceof RouteSummaryFlow))
            {
               if (this.flowState.removeBoolean(beginKey))
               {
                  this.setPending(217043, this.flowState);
               }
               else
               {
                  this.flowState.putBoolean(NavigationKeys.initKey, true);
                  this.setPending(220002, this.flowState);
               }
            }
            else if (this.flowState.get(toStopKey) == null)
            {
               // No destination to route to: its address is asked for, as To (-2147464644) does.
               afterAction(id, -2147464644);
            }
            else
            {
               // geocodingOriginKey is set by the state's action 4 when it starts reverse
               // geocoding. When it is true here, no step is set in this case.
               boolean is2Points = this.flowState.removeBoolean(geocodingOriginKey);
               Stop sentinelS = (Stop) this.flowState.get(fromStopKey);
               if (!is2Points)
               {
                  // A from stop that is present and not of kind 6 leads to 217002, with both
                  // addresses saved. A missing from stop, or one of kind 6, leads to 217003, with
                  // only destination data and the destination address saved.
                  if ((sentinelS != null) && (sentinelS.getKind() != 6))
                  {
                     iMap = new AttributeMap();

                     iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
                     iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
                     iMap.put(sentinelJ, this.flowState.get(sentinelJ));
                     iMap.put(fromStopKey, this.flowState.get(fromStopKey));
                     iMap.put(toStopKey, this.flowState.get(toStopKey));
                     iMap.put(routePlanningModeKey, this.flowState.get(routePlanningModeKey));

                     iMap.putBoolean(NavigationKeys.initKey, true);
                     iMap.put(NavigationKeys.voiceMutedKey, this.flowState.get(NavigationKeys.voiceMutedKey));
                     // When no address is stored, one is created and given the matching stop
                     // before being saved as a suggestion.
                     Address address = (Address) this.flowState.get(fromAddressKey);
                     if (address == null)
                     {
                        address = BaseApplication.getInstance().getAddressFactory().createAddress();
                        address.setStop((Stop) this.flowState.get(fromStopKey));
                     }
                     Address addrDest = (Address) this.flowState.get(toAddressKey);
                     if (addrDest == null)
                     {
                        addrDest = BaseApplication.getInstance().getAddressFactory().createAddress();
                        addrDest.setStop((Stop) this.flowState.get(toStopKey));
                     }
                     SearchSuggestions.getInstance();
                     SearchSuggestions.saveAddress(address);
                     SearchSuggestions.getInstance();
                     SearchSuggestions.saveAddress(addrDest);
                     this.setPending(217002, iMap);
                  }
                  else
                  {
                     iMap = new AttributeMap();

                     iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
                     iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
                     iMap.put(sentinelJ, this.flowState.get(sentinelJ));
                     iMap.put(toStopKey, this.flowState.get(toStopKey));
                     iMap.put(toAddressKey, this.flowState.get(toAddressKey));
                     iMap.put(routePlanningModeKey, this.flowState.get(routePlanningModeKey));
                     iMap.putBoolean(NavigationKeys.initKey, true);
                     iMap.put(NavigationKeys.voiceMutedKey, this.flowState.get(NavigationKeys.voiceMutedKey));

                     Address addrDest = (Address) this.flowState.get(toAddressKey);
                     if (addrDest == null)
                     {
                        addrDest = BaseApplication.getInstance().getAddressFactory().createAddress();
                        addrDest.setStop((Stop) this.flowState.get(toStopKey));
                     }
                     SearchSuggestions.getInstance();
                     SearchSuggestions.saveAddress(addrDest);

                     this.setPending(217003, iMap);
                  }
               }
            }
            break;
         case -2147464640:
            // A moving-map parent restarts with initKey set and the step 217042. Any other parent
            // gets 217049 with no attributes.
            if ((this.parent instanceof MovingMapController))
            {
               this.flowState.putBoolean(NavigationKeys.initKey, true);
               this.setPending(217042, this.flowState);
            }
            else
            {
               this.setPending(217049, null);
            }
            break;
         case -2147464635:
            // Unlike the 217003 branch above, this map carries no initKey, voice setting or
            // planning mode, and no address is saved.
            iMap = new AttributeMap();

            iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
            iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
            iMap.put(sentinelJ, this.flowState.get(sentinelJ));
            iMap.put(toStopKey, this.flowState.get(toStopKey));
            iMap.put(toAddressKey, this.flowState.get(toAddressKey));

            this.setPending(217003, iMap);
            break;
         case -2147464632:
            // Both stops are passed on, but no addresses are saved and no initKey is set.
            iMap = new AttributeMap();

            iMap.put(routeStyleChoiceKey, this.flowState.get(routeStyleChoiceKey));
            iMap.put(restrictionMaskKey, this.flowState.get(restrictionMaskKey));
            iMap.put(sentinelJ, this.flowState.get(sentinelJ));
            iMap.put(fromStopKey, this.flowState.get(fromStopKey));
            iMap.put(toStopKey, this.flowState.get(toStopKey));

            this.setPending(217002, iMap);
            break;
         // For moving-map and route-summary parents this matches the -2147464641 case. Any other
         // parent goes straight to 217020 with no attributes, without the destination checks.
         case 5:
            if ((this.parent instanceof MovingMapController))
            {
               if (this.flowState.removeBoolean(beginKey))
               {
                  this.setPending(217043, this.flowState);
               }
               else
               {
                  this.flowState.putBoolean(NavigationKeys.initKey, true);
                  this.setPending(217042, this.flowState);
               }
            }
            else if ((this.parent instanceof RouteSummaryFlow))
            {
               if (this.flowState.removeBoolean(beginKey))
               {
                  this.setPending(217043, this.flowState);
               }
               else
               {
                  this.flowState.putBoolean(NavigationKeys.initKey, true);
                  this.setPending(220002, this.flowState);
               }
            }
            else
            {
               this.setPending(217020, null);
            }
            break;
         // Other result codes change nothing.
         default:
            break;
      }
   }

   @Override
   protected final FlowState createState()
   {
      // Every call creates a new state object, so nothing stored in flowState carries over from an
      // earlier state.
      return new RouteConfirmReverseGeocodeFlow(BaseApplication.getInstance());
   }

   @Override
   protected final TransitionTable createSequence()
   {
      return new TransitionTable(eventRuleTable, transitionTable);
   }

   /**
    * Each row holds four ints. The third-column values such as -2147464645 are the codes
    * afterAction switches on. The second-column values 119001 to 119011 are the ones
    * RouteConfirmReverseGeocodeFlow passes to scheduleState. The fourth-column values 1 to 7 match
    * the actions its handleAction handles, with -1 in rows that carry none. For example, the rows
    * ending in 4, then 119005, 119004 and the row ending in 5 line up with the reverse-geocoding
    * sequence.
    */
   private static final int[][] transitionTable =
      {
            {
                  1, 200001, -2147464647, 1
            },
            {
                  1, 119011, 19002, -1
            },
            {
                  1, 219001, 19005, -1
            },
            {
                  19002, 18102, -2147464645, -1
            },
            {
                  19002, 18103, -2147464644, -1
            },
            {
                  19002, 18104, 19005, -1
            },
            {
                  19002, 18107, 19002, -1
            },
            {
                  1, 119003, 19005, -1
            },
            {
                  19002, 18101, -2147464641, 4
            },
            {
                  -2147464638, 119004, -2147464639, -1
            },
            {
                  -2147464641, 119005, -2147464638, -1
            },
            {
                  -2147464639, 1, 19002, 5
            },
            {
                  -2147464639, 18105, -2147464641, -1
            },
            {
                  19005, 1, 19005, 2
            },
            {
                  19005, 119001, 19002, -1
            },
            {
                  19005, 119002, 19006, -1
            },
            {
                  19005, 119010, -2147464641, 4
            },
            {
                  19006, 1, -2147464630, 3
            },
            {
                  -2147464630, 119010, -2147464641, 4
            },
            {
                  -2147464630, 119011, 19002, -1
            },
            {
                  1, 201026, -2147464637, 6
            },
            {
                  -2147464637, 119006, 19012, -1
            },
            {
                  -2147464637, 119007, -2147464634, 7
            },
            {
                  19012, 1, -2147464635, -1
            },
            {
                  19012, 18102, -2147464645, -1
            },
            {
                  19012, 18106, -2147464631, -1
            },
            {
                  -2147464634, 119008, -2147464632, -1
            },
            {
                  -2147464634, 119009, -2147464633, -1
            },
            {
                  -2147464633, 18102, -2147464645, -1
            },
            {
                  19002, 3, -2147464640, -1
            },
            {
                  19002, 2, -2147464640, -1
            },
            {
                  1, 3, 2, -1
            },
            {
                  1, 2, 2, -1
            },
      };
}
