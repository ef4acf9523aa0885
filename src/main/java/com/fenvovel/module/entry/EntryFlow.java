/*
 * Drives the entry module from a table: the flow supplies an EntryMenuScreen as handler, a
 * StartupFlow on registry thread 8 as its state, and a TransitionTable built from the inherited
 * eventRuleTable and TRANSITIONS. afterAction then runs side effects for a few action values:
 * resuming the app controller, handing typed input to the browser, resetting database, caches and
 * session, starting the flow from createSecretKey, or pushing browser request 201104.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.ThreadRegistry;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.FlowState;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.module.ModuleFactory;
import com.fenvovel.module.browser.BrowserModule;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.module.flow.ModuleFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiFactory;

public class EntryFlow extends ModuleFlow implements EntryKeys {
   /**
    * Each row holds four ints, and every case value in afterAction appears third in at least one
    * row. For example, {1, 111004, -2147472643, -1} carries the case that reopens the database,
    * and 111004 is the value FlagUpdateTask schedules. 211001 and 211002 are EntryManager's
    * showPrimary and showSecondary requests.
    */
   private static final int[][] TRANSITIONS = new int[][]{{5, 200001, -2147472647, 1}, {1, 111001, -2147472646, 2}, {1, 111002, -2147472645, -1}, {1, 111005, -2147472638, -1}, {1, 111003, -2147472644, -1}, {1, 111008, 11014, -1}, {1, 111010, 11017, 16}, {11017, 10105, 11017, 13}, {11017, 10106, 11017, 14}, {11017, 111011, -2147472630, -1}, {11017, 10102, -2147472633, -1}, {11014, 10103, 11014, 11}, {11014, 111009, -2147472632, -1}, {11014, 10102, -2147472633, -1}, {-2147472633, 1, 5, -1}, {11014, 10104, 11014, 10}, {11014, 10101, -2147472640, -1}, {-2147472646, 3, 5, 7}, {-2147472646, 10101, -2147472640, 7}, {-2147472646, 111011, -2147472630, -1}, {-2147472645, 1, -2147472639, 5}, {-2147472645, 2, 5, -1}, {-2147472638, 1, -2147472639, 5}, {-2147472638, 2, 5, -1}, {1, 211001, -2147472642, 3}, {-2147472642, 111006, -2147472636, 9}, {-2147472636, 111007, -2147472642, -1}, {1, 111004, -2147472643, -1}, {-2147472642, 3, -2147472628, 17}, {-2147472636, 3, -2147472628, 17}, {-2147472628, 111013, -2147472629, 15}, {1, 15, -2147472635, -1}, {-2147472642, 111012, -2147472642, -1}, {-2147472644, 2, 5, -1}, {-2147483634, 3, 2, 12}, {-2147483633, 3, 2, 12}, {1, 211002, -2147472642, 18}};

   public EntryFlow(FlowNode parent) {
      super(parent);
   }

   @Override
   protected BaseFlow createHandler() {
      return new EntryMenuScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
   }

   @Override
   protected final void afterAction(int srcState, int action) {
      switch(action) {
      case 5:
         // From -2147472642 or -2147472636, which rows switch between through 111006 and 111007,
         // the controller is not resumed; from any other source it is.
         boolean t = srcState == -2147472642 || srcState == -2147472636;
         if(!t) {
            AppController.getInstance().resume();
         }
         break;
      case -2147472644:
         BrowserModule browser = ModuleFactory.getInstance().getBrowser();
         AttributeMap output = new AttributeMap();
         ItemList itemList = ((UiFactory)BaseApplication.getInstance().getUiFactory()).getItemList();
         // Each input value is removed from flowState as it is copied, so it is not left behind
         // there after the hand-off.
         output.put(KEY_INPUT_TEXT, this.flowState.remove(KEY_INPUT_TEXT));
         output.put(KEY_INPUT_TITLE, this.flowState.remove(KEY_INPUT_TITLE));
         output.put(KEY_INPUT_TAG, this.flowState.remove(KEY_INPUT_TAG));
         output.put(KEY_INPUT_TAG_SUGGEST, this.flowState.remove(KEY_INPUT_TAG_SUGGEST));
         output.put(KEY_INPUT_MAX_LENGTH, this.flowState.remove(KEY_INPUT_MAX_LENGTH));
         output.put("KEY_ISTACK_SCREEN", itemList);
         AppController.getInstance();
         // The drill-down flag is consumed either way. When it was set, it reaches the browser
         // only if the route's DSR value is exactly "1", and the controller's dirty field is
         // cleared regardless of that value.
         boolean drillDown = this.flowState.removeBoolean(KEY_DRILL_DOWN);
         if(drillDown) {
            String showDSR = ServerProxyRegistry.getInstance().getRoute().getValue("DSR");
            if("1".equals(showDSR)) {
               output.putBoolean(KEY_DRILL_DOWN, true);
            }

            AppController.getInstance().dirty = false;
         }

         // With the mixed flag set, the data goes as request 201028 through pushRequest, otherwise
         // as transition 200001; in both cases this flow then suspends.
         boolean mixed = this.flowState.isSet(FlowConstants.KEY_MIXED_B);
         if(mixed) {
            ModuleFactory.getInstance().getBrowser().pushRequest(201028, output);
         } else {
            browser.requestTransition(200001, output);
         }

         this.suspend();
         break;
      case -2147472643:
         // Each cleanup step sits in its own try, so a failure is swallowed and the following
         // steps still run.
         try {
            BaseApplication.getInstance().reopenDatabase();
         } catch (Exception e) {
         }

         // The browser's pending pages are cleared (the chain getWindow().<core>().clearPendingPages()
         // gets the core, it does not leave the browser: BrowserCore.exitToHome would end the app).
         try {
            BrowserCore.getInstance().clearPendingPages();
         } catch (Exception e) {
         }

         // A flow with no parent pushes request 201103 to the browser itself; a nested one records
         // it through setPending.
         if(this.parent == null) {
            ModuleFactory.getInstance().getBrowser().pushRequest(201103, null);
         } else {
            this.setPending(201103, null);
         }

         // Outside any try, so an exception here propagates and skips the cache and navigation
         // reset.
         ServerProxyRegistry.getInstance().getSession().clear();

         try {
            // Sharing one try, a failing clearCachedData also skips the navigation reset.
            ResourceManager.getInstance().clearCachedData();
            ServerProxyRegistry.getInstance().getNavigation().reset();
         } catch (Exception e) {
         }
         break;
      case -2147472640:
         ModuleFactory.getInstance();
         ModuleFactory.createSecretKey(this).requestStart();
         break;
      case -2147472635:
         ModuleFactory.getInstance().getBrowser().pushRequest(201104, null);
      }

   }

   @Override
   protected FlowState createState() {
      return new StartupFlow(BaseApplication.getInstance(), ThreadRegistry.getThread(8));
   }

   @Override
   protected TransitionTable createSequence() {
      return new TransitionTable(eventRuleTable, TRANSITIONS);
   }
}
