/*
 * Provides the native contact picker's flow: createSequence builds its state machine from
 * stateTransitions, createHandler supplies NativeContactScreen as its view, and afterAction turns
 * the chosen entry into a pending 200020 request. On the contact-list and address-list events it
 * reads the list and index from flowState, clamps the index, and packs the chosen Contact, plus a
 * filled Stop for addresses, into an AttributeMap. The remaining handled event sends only a "Back"
 * label. The chosen list must be non-empty.
 */
package com.fenvovel.module.ac.nativecontact;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.flow.AttributeMap;
import com.fenvovel.flow.BaseFlow;
import com.fenvovel.flow.FlowNode;
import com.fenvovel.flow.TransitionTable;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.flow.ModuleFlow;

import java.util.Vector;

/**
 * Abstract base handler for native contact functionality.
 */
public abstract class NativeContactFlow extends ModuleFlow implements NativeContactKeys
{

   /**
    * data sequence
    */
   private final static int[][] stateTransitions =
   {
      {
         5, 204001, -2147479647, 1
      }, {
         5, 204002, -2147479647, 2
      }, {
         -2147479647, 104001, -2147479646, -1
      }, {
         -2147479647, 104008, -2147479639, -1
      }, 
      {
         -2147479647, 104005, -2147479645, -1
      }, {
         -2147479647, 104007, -2147479644, -1
      }, {
         -2147479647, 104006, 4005, -1
      }, {
         4005, 2, -2147479647, 1
      }, {
         4005, 3101, -2147479644, -1
      }, {
         -2147479647, 104002, -2147479642, -1
      }, {
         -2147479647, 104004, -2147479641, -1
      }, {
         -2147479647, 104003, 4008, -1
      }, {
         4008, 3101, -2147479641, -1
      }, {
         4008, 2, -2147479647, 2
      }, {
         1, 2, -2147479639, -1
      }, {
         1, 3, -2147479639, -1
      }
   };

   /**
    * Create an instance of this class.
    * 
    * @param parent
    */
   public NativeContactFlow(FlowNode parent)
   {
      super(parent);
   }

   /**
    * Create a view instance for this flow.
    * 
    * @return View for this flow.
    */
   @Override
   protected final BaseFlow createHandler()
   {
     // Each call builds a new screen on the application's current screen toolkit.
     return new NativeContactScreen(BaseApplication.getInstance(), AppContext.getInstance().getScreen());
        
   }

   /**
    * Do some operation after running one action or sending one event in this
    * flow.
    * 
    * @param currentState
    *           The current state ID
    * @param event
    *           The event ID
    */
   @Override
   protected final void afterAction(int currentState, int event)
   {
      AttributeMap hops;
      switch (event)
      {
         case -2147479644:
         case -2147479641:
         {
            // Both list events send a one-element vector holding the chosen entry; tmpStop stays
            // null for the contact list, so stopKey is put with null there.
            Vector arayObj = new Vector();
            Stop tmpStop = null;
            if (event == -2147479644) // From the Contact List
            {
               Vector vTemp = flowState.getVector(NativeContactKeys.contactsKey);
               int iCurIndex = flowState.getIntOrMinusOne(NativeContactKeys.indexKey);
               // An index that is -1 (missing) or past the end falls back to 0; for example index
               // 5 with 3 contacts selects element 0. elementAt(0) is still read, so the list must
               // not be empty.
               iCurIndex = (iCurIndex >=0 && iCurIndex < vTemp.size())?iCurIndex:0;
               arayObj.addElement(vTemp.elementAt(iCurIndex));
            } else if (event == -2147479641) // From the Addresses List
            {
               Vector vTemp = flowState.getVector(NativeContactKeys.addressesKey);
               int iCurIndex = flowState.getIntOrMinusOne(NativeContactKeys.indexKey);
               iCurIndex = (iCurIndex >=0 && iCurIndex < vTemp.size())?iCurIndex:0;
               Contact tmpContact = (Contact)vTemp.elementAt(iCurIndex);
               arayObj.addElement(tmpContact);
               // copy the contact's address fields into a Stop object
               tmpStop = BaseApplication.getInstance().getStopManager().getCurrentStop();
               // Only the first String[] of the contact's entries is used, and it needs at least
               // six fields: indexes 0 to 5 become the name, city, address, phone, code and
               // description of the stop returned by getCurrentStop.
               String[] strAttributes = (String[])tmpContact.getEntries().elementAt(0);
               tmpStop.setName(strAttributes[0]);
               tmpStop.setCity(strAttributes[1]);
               tmpStop.setAddress(strAttributes[2]);
               tmpStop.setPhone(strAttributes[3]);
               tmpStop.setCode(strAttributes[4]);
               tmpStop.setDescription(strAttributes[5]);
            }
            
            hops = new AttributeMap();

            hops.put(BrowserConstants.contactListKey, arayObj);
            hops.put(BrowserConstants.stopKey, tmpStop);
            // A selection carries an empty label, while the -2147479639 event sends "Back"
            // instead.
            hops.put(BrowserConstants.labelKey, "");
            
            // Registers request 200020 with these values through setPending.
            setPending(200020, hops);
         }
         break;

         case -2147479639:
         {
            hops = new AttributeMap();
            // Only a label is sent; contactListKey and stopKey are not put.
            hops.put(BrowserConstants.labelKey, "Back");
            setPending(200020, hops);
         }
         break;
         
         default:
            break;
      }
   }

   /**
    * Get the sequence manager of this flow.
    * 
    * @return The sequence manager of this flow
    */
   @Override
   protected final TransitionTable createSequence()
   {
      // Pairs eventRuleTable, which is not declared in this class, with this flow's
      // stateTransitions rows.
      return new TransitionTable(eventRuleTable, stateTransitions);
   }
}
