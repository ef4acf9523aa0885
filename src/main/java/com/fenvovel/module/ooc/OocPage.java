/*
 * Renders OocFlow's screens and turns a select on the stop list into flow codes. The constructor
 * creates a title label and keeps a footer label. createView builds list 34004 from the Addresses
 * under stopListKey, followed by a hint row, and findCachedView builds menus for states
 * -2147449645, -2147449640 and -2147449639. checkEvent maps a select on that list to 33102, after
 * storing the chosen Address under addressKey, or to 33103 for the hint row.
 */
package com.fenvovel.module.ooc;

import com.fenvovel.framework.address.Address;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Vector;

public final class OocPage extends UiFlow implements OocKeys {
    /**
     * Created once in the constructor and attached as the footer each time list 34004 is built.
     */
    private UiComponent footerImage;
    /**
     * Menu for state -2147449645, replaced on each findCachedView call for that state;
     * createView's local Tree of the same name is a separate object.
     */
    private SelectableItem   mainList;
    
    
    public OocPage(AudioHost audioHost, Toolkit uiContainer) {
        super(audioHost, uiContainer);
        audioHost.prepare();
        ResourceStore rc = audioHost.getResourceCacheBase();
       
        String title = rc.getString(2000);
   
        // Title from resource 2000; the returned label is not kept.
        uiContainer.createLabel(1, title, 4, 1);
        footerImage = uiContainer.createLabel(2, rc.getString(2001), 7, 2);
    }
    @Override
    protected final Model refreshView(int eventCode, Model form) {
        return null;
    }
    /**
     * Builds only layout 34004; any other ID returns null.
     */
    @Override
    protected final Model createView(int layoutID) {
        Model layout = null;
        switch(layoutID)
        {
        case 34004:
            UiFactory uiFactory = (UiFactory)uiContainer;
            MetricsProvider metricsProvider = ((LnfFactory)uiFactory.getLnfFactory()).createMetrics(uiFactory);
            ResourceStore rc = audioSession.getResourceCacheBase();
            
            layout = uiFactory.createModel(34004,true);
           
            NamedItem actionButton = uiFactory.createLinkWidget(0, rc.getString(1005));
            layout.getRoot().add(actionButton);

            // The title test below allows null, but the loops call stops.size() directly, so
            // building 34004 requires stopListKey to be set.
            Vector stops = (Vector)context.get(OocLocationHandler.stopListKey);
             String txt = rc.getString(15003);
            // Exactly one stop picks the singular title 15010; otherwise 15003, including when
            // stops is null.
            ValueEditor menuTitle = uiFactory.createStringWidget(0,(stops!=null && stops.size() ==1)?rc.getString(15010):txt);
            menuTitle.setFocusable(false);
            com.fenvovel.framework.ui.Display2 titleIcon = uiFactory.getIconImage(4);
            menuTitle.setIcons(titleIcon, titleIcon);
            layout.getCurrent().add(menuTitle);

            // Draw list.
            Tree mainList =  uiFactory.createTree(3, false, false);
             mainList.setStyle(metricsProvider);
            layout.getCurrent().add(mainList);
            ExtendedItem item;
            // Item IDs start at 4; buildStops caps the list at two, so stop IDs stay at 4 and 5,
            // clear of the hint's 14.
            for(int i = 0; i < stops.size(); i++)
            {
                Stop stop = ((Address)stops.elementAt(i)).getStop();
                String label = stop.getCity();
                // Label is "city, address, code", or "address, code" when the city is null or
                // empty; e.g. city "X", address "Y", code "Z" gives "X, Y, Z".
                if(label == null || label.length()<=0)
                {
                    label = stop.getAddress()+", "+stop.getCode();
                }else
                {
                    label = label+", "+stop.getAddress()+", "+stop.getCode();
                }
                item = (ExtendedItem)uiFactory.createLineItem(4+i, label,null, null);
                 ((Component)item).setPosition(1, 2);
                mainList.add(item);
            }

            // hint message always the last
            String hint = rc.getString(15008);
         
            // Added after every stop, so its index equals stops.size(), which checkEvent reads as
            // the hint; one stop picks the singular hint 15009.
            item = (ExtendedItem)uiFactory.createLineItem(14,(stops.size() ==1)? rc.getString(15009):hint,null, null);
             ((Component)item).setPosition(3, 4);
            mainList.add(item);

            // this page listens to the list
            mainList.setCommandListener(this);

            layout.getCurrent().addLabel(footerImage, footerImage.getY());
            break;

        default:
            break;
        }
        return layout;
    }
    @Override
    public final int checkEvent(int nextState, InputEvent input) {
        switch(nextState) {

            case 34004:
               // Only a type-2 input with key code -2 whose extra is the Tree is handled; anything
               // else, including an index beyond the hint row, goes to the superclass.
               if(input.getType() == 2 && input.getKeyCode() == -2)
               {
                   Component item = (Component) input.getExtra();
                   if(item!=null && item instanceof Tree)
                   {
                	   Tree tree = (Tree) item;
                	   // The value getNodeCount returns is used as the selected row; with two
                	   // stops, 0 and 1 pick a stop, 2 is the hint row and 3 falls through.
                	   int stopIndex = tree.getNodeCount();
                	   Vector stops = (Vector)context.get(OocLocationHandler.stopListKey);
                	   if(stops!=null && stopIndex<=stops.size() && stopIndex>=0)
                	   {
	                       if(stopIndex<stops.size())
	                       {
	                           // Read later by OocLocationHandler's coordinate match and by
	                           // OocFlow for the navigation request.
	                           context.put(addressKey,stops.elementAt(stopIndex));
	                           return 33102;
	                       }
	                       return 33103;
                	   }
                   }
               }
               break;
            default:
                break;
        }
        return super.checkEvent(nextState, input);
    }
    /**
     * Builds a new view on each call for three states; any other state returns null.
     */
    @Override
    protected final Focusable findCachedView(int nextState) {
        Focusable layout = null;

        switch(nextState) {
       
             
            case -2147449645:
            {
                UiFactory uiFactory = (UiFactory)uiContainer;
                ResourceStore rc = audioSession.getResourceCacheBase();
                String start = rc.getString(20);

                mainList = uiFactory.createMenuWidget(-1,start, this);
                System.currentTimeMillis();
                
                String msg = rc.getString(2);

                UiComponent item = uiFactory.createLabel(3, msg, 3, 2);

                mainList.setItem(item);
                mainList.setNamedItem(msg, item);
                layout = mainList.getItemList();
                break;
            }

            case -2147449640:
            {
                String msg = audioSession.getResourceCacheBase().getString(15001);

                layout = UiWidgetFactory.getInstance().createMenuItems(msg, new int[] {1},
                                                 new int[]{7}, 3, this).getView();

                break;
            }

            // Same one-item menu as -2147449640, with message resource 15002 instead of 15001.
            case -2147449639:
            {
                String msg1 = audioSession.getResourceCacheBase().getString(15002);

                layout = UiWidgetFactory.getInstance().createMenuItems(msg1, new int[] {1},new int[] {7}, 3, this).getView();

                break;
            }

            default:
                break;
        }
        return layout;
    }

}
