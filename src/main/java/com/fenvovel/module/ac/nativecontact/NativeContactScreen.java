package com.fenvovel.module.ac.nativecontact;

import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.contact.Contact;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.TreeNode;
import com.fenvovel.module.addressbook.AcDefaultFlow;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

/**
 * Screen class to create native contact management screens.
 */
public final class NativeContactScreen extends AcDefaultFlow implements
         NativeContactKeys
{
   public NativeContactScreen(AudioHost parent, Toolkit kit)
   {
      super(parent, kit);
   }

   /**
    * Builds the contact list screen.
    */
   private Model build_ContactList_Screen()
   {
      UiFactory uiFactory = (UiFactory)uiContainer;
      ResourceStore resourceStore = audioSession.getResourceStore();

      ScrollableText ca = uiFactory.createCheckWidget(100, true);

      String linkText = resourceStore.getString(7197);
      ca.getRoot().addChild(uiFactory.createLinkWidget(0, linkText));
      Container container = ca.getCurrent();

      // create the main list
      Tree list = uiFactory.createTreeWidget(0, false, false);
      // create a label item for each menu entry
      TextRenderer br = uiFactory.createRenderer(8);
      // The contacts vector must be set before this screen is built, or the loop fails on null.
      Vector contacts = context.getVector(contactsKey);
      for (int i = 0; i < contacts.size(); i++)
      {
         Contact contact = (Contact)contacts.elementAt(i);
         String label;
         int resourceId;
         /*
          * The label will be the kind of the phone and the number
          */
         switch(contact.getKind())
         {
            case 0:
               resourceId = 7151;
               break;
            case 1:
               resourceId = 7154;
               break;
            case 2:
               resourceId = 7153;
               break;
            case 4:
               resourceId = 7155;
               break;
            case 5:
               resourceId = 7152;
               break;
            case 6:
               resourceId = 7150;
               break;
            default:
               resourceId = -1;
               break;
         }

         // Built as "<kind text>: <formatted phone>" when a kind resource exists.
         label = (resourceId != -1 ? (resourceStore.getString(resourceId) + ": "): "") + DisplayNameFormatter.format(contact.getPhone());
         // create a menu item
         TreeNode item = uiFactory.createLabelItem(0, label, null, null);
         ((Component)item).setBorderStyle(br);
         list.addNode(item);
      }

      // set content into surface container
      container.add(list);

      // create the title
      UiComponent title = uiFactory.createTitleWidget(2,
            resourceStore.getString(6), 2, 2);
      container.placeAt(title, title.getY());

      // return the primary container
      return ca;
   }

   private Model build_AddressList_Screen()
   {
      UiFactory uiFactory = (UiFactory)uiContainer;
      ResourceStore resourceStore = audioSession.getResourceStore();

      ScrollableText ca = uiFactory.createCheckWidget(100, true);

      String linkText = resourceStore.getString(7198);
      ca.getRoot().addChild(uiFactory.createLinkWidget(0, linkText));
      Container container = ca.getCurrent();

      TextRenderer br = uiFactory.createRenderer(8);
      // create the main tree
      Tree list = uiFactory.createTreeWidget(0, false, false);

      Vector addresses = (Vector)context.get(addressesKey);

      for (int i = 0; i < addresses.size(); i++)
      {
         Contact contact = (Contact)addresses.elementAt(i);
         Vector entries = contact.getEntries();
         String[] attributes = (String[])entries.elementAt(0);

         /*
          * The label joins the non-empty address fields.
          */
         String label = "";
         // The first non-empty field is followed by ": ", later ones by ", ". {"Home", "", "1 Main
         // St"} yields "Home: 1 Main St".
         for(int j = 0; j < attributes.length; j ++)
         {
            if(attributes[j] != null && attributes[j].length() > 0)
            {
               label = label + attributes[j] + (j == 0?": ": ", ");
            }
            
         }

         // Only a trailing ", " is trimmed; a label with just the first field keeps its ": ".
         if(label.endsWith(", "))
         {
            label = label.substring(0, label.length() - ", ".length());
         }
         
         // Line breaks inside a field become ", " so each entry stays on one line.
         label = label.replaceAll("\n", ", ");
         
         TreeNode item = uiFactory.createLabelItem(0, label, null, null);
         ((Component)item).setBorderStyle(br);
         list.addNode(item);
            
      }

      container.add(list);

      // create the title
      UiComponent title = uiFactory.createTitleWidget(2,
            resourceStore.getString(6), 2, 2);
      container.placeAt(title, title.getY());

      // return the primary container
      return ca;
   }

   /**
    * Create a focusable component for the view associated with the given id.
    * Returns null for other views.
    * 
    * @param viewId
    * @return focusable <code>Focusable</code> The created focusable
    */
   @Override
   protected final Focusable findCachedView(int viewId)
   {
      Focusable focusable = null;
      switch (viewId)
      {
         // The three views share one titled item and differ only in the title resource.
         case -2147479646:
         case -2147479645:
         case -2147479642:
            {
            ResourceStore resourceStore = audioSession.getResourceStore();
            String tileEn = resourceStore.getString(10011);
            
            if(viewId == -2147479645)
            {
               tileEn  = resourceStore.getString(10013); 
            }else if(viewId == -2147479642){
                tileEn  = resourceStore.getString(10012); 
            }                                 
            focusable = UiWidgetFactory.getInstance().createTitledItem(tileEn,
                  3, 7, this).build();
        }
            break;
         default:
            break;
      }
      return focusable;
   }

   /**
    * Create a model container associated with the given id for this flow.
    * 
    * @param viewId
    *           The view id.
    * @param container
    *           The parent model, may be null.
    * @return The created model container.
    */
   @Override
   protected final Model refreshView(int viewId, Model container)
   {
      Model model = null;
      if (viewId == 4005) // Contact Selection View
      {
         model = build_ContactList_Screen();
      }
      else if (viewId == 4008) // Address Selection Views
      {
         model = build_AddressList_Screen();
      }
      return model;
   }

   /**
    * Check the event which is generated for the view associated with the
    * given id.
    * 
    * @param viewId
    *           The target view id
    * @param event
    *           The input event to be checked
    * @return The action for this input event.
    */
   @Override
   public final int checkEvent(int viewId, InputEvent event)
   {
      int userAction = -1;
      switch (viewId)
      {
         case -2147479646:
         case -2147479645:
         case -2147479642:
         {
            // Input of type 3 on these views maps to action 3.
            if (event.getType() == 3)
            {
               userAction = 3;
            }
         }
            break;
         case 4008: // Address Selection Views
         case 4005: // Contact Selection View
         {

            // Only type 2 input with count -2 is acted on; 3101 is the action the transitions
            // leave views 4005 and 4008 with.
            if ((event.getType() == 2)
                  && (event.getCount() == -2))
            {
               Model mdl = (Model)event.getHandler();
               Container c = mdl.getCurrent();
               // Check for the List
               if (c.getChild(0) instanceof Tree)
               {
                  Tree t = (Tree)c.getChild(0);
                  // The flow reads this back under indexKey and uses 0 when the value is out of
                  // range.
                  context.putInt(indexKey, t.getNodeCount());
                  userAction = 3101;
               }
            }
         }
            break;
      }
      return userAction;
   }




   /**
    * Create a view for this flow.
    *
    * @param viewId
    *           The view id.
    * @return The created view
    */
   @Override
   protected final Model createView(int viewId)
   {
      // Builds the same screens as createScreen; ids other than 4005 and 4008 yield null.
      Model model = null;
      if (viewId == 4005) // Contact Selection View
      {
         model = build_ContactList_Screen();
      }
      else if (viewId == 4008) // Address Selection Views
      {
         model = build_AddressList_Screen();
      }

      return model;
   }
}
