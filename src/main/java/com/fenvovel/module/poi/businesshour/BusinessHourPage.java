/*
 * Edits opening hours for state 33000 as rows of three pickers: day, start time and end time.
 * createView restores rows from the DataBuffer under BrowserConstants.businessHourKey, or starts
 * with one default row, and adds an add-row item and a titled widget below them. acceptEvent adds
 * a row on command 32101 and turns a select on the add row into that command. On event type 1 it
 * writes each row's three texts into a new DataBuffer under the same key, which BusinessHourFlow
 * then sends as its result. The two BusinessHourList fields feed the pickers and are refilled by
 * createView.
 */
package com.fenvovel.module.poi.businesshour;

import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.ListItemManager;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ProgressBarView;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.UiFactory;

import java.util.Vector;

public final class BusinessHourPage extends UiFlow implements
BusinessHourScope {

    // data source for list view
    private BusinessHourList dayList;
    /**
     * Shared by the start and end pickers of every row, as dayList is by every day picker.
     */
    private BusinessHourList timeList;

    /**
     * Both lists start empty; createView(33000) fills them.
     */
    public BusinessHourPage(AudioHost ac, Toolkit uiToolkit) {
        super(ac, uiToolkit);
        dayList = new BusinessHourList();
        timeList =  new BusinessHourList();

    }

   
    /**
     * Returns true when the event is consumed here; unmatched types, and type 1 with other event
     * types, return false.
     */
    @Override
    public final boolean acceptEvent(InputEvent event) {
        int type = event.getType();
        ResourceStore rc = audioSession.getResourceCacheBase();
        switch(type)
        {
        case 1:                      
        {
            int eventType = event.getEventType();
            Model form = createView();
            // Relies on the form's current container having the row container as child 0, the
            // order createView(33000) uses.
            Container editorContainer = (Container)form.getCurrent().getChild(0);

            // Writes one child buffer per row, holding the row's picker texts in order (day,
            // start, end), the layout createView reads back with readString(0), (1) and (2); e.g.
            // two rows give two children of three strings each. Saving still returns false.
            if(eventType==1) {
                DataBuffer db = audioSession.getDataFactory().getBuffer();
                for(int i=0;i<editorContainer.countChildren();i++) {
                    Container lineContainer = (Container)editorContainer.getChild(i);
                    DataBuffer line = audioSession.getDataFactory().getBuffer();
                    db.appendChild(line);
                    for(int j=0;j<lineContainer.countChildren();j++) {
                        line.writeString((((ListItemManager)lineContainer.getChild(j)).getText()));
                    }
                }
                context.put(BrowserConstants.businessHourKey,db);
            }
            if(eventType==32101)
            {
                // Adds the same default row createView uses when nothing was saved: day 22002,
                // start 22011, end "5:00 pm".
                editorContainer.add((Component) buildHoursRow(dayList, timeList, rc.getString(22002),rc.getString(22011),"5:00 pm"));
                // Child 1 of the current container is the add-row Tree, so reaching 20 rows
                // removes the add item.
                if(editorContainer.countChildren()>=20)
                {
                    form.getCurrent().removeChild(1);
                }
                return true;
            }
            break;
        }
        // A select on the add row (the centre key, or a tap) is its command, as the favourites rows
        // send theirs: the row reports to this page, and the select goes on as type 1 with the
        // row's first command (32101).
        case 2:
            if (event.getCount() == -2 && event.getExtra() instanceof ExtendedItem) {
                UiComponent[] commands = ((Component) event.getExtra()).getItems(1);
                if (commands != null && commands.length > 0) {
                    event.setType(1);
                    // The command's code is taken from its getWidth() value.
                    event.setCode(commands[0].getWidth());
                    return acceptEvent(event);
                }
            }
            break;
        // Type 29 is consumed with no action.
        case 29: return true;
        case 20: {
            // Handles a picker whose text ends with resource 22011, the last entry of both choice
            // lists. On the day picker the event is refused, and on either time picker both time
            // pickers of the row get a 22011 entry added. Other type-20 events return true
            // unchanged.
            if( event.getExtra() instanceof ListItemManager) {
                ListItemManager editor = (ListItemManager) event.getExtra();
                if( editor.getText().endsWith(rc.getString(22011)) )
                {
                    Container row = editor.getParent();
                    ListItemManager first = (ListItemManager) row.getChild(0);
                    if(first == editor)
                    {
                        return false;
                    }
                    ((ListItemManager) row.getChild(1)).addItem(rc.getString(22011), false);
                    ((ListItemManager) row.getChild(2)).addItem(rc.getString(22011), false);
                }
            }

            return true;

        }
       }
        return false;
    }

    
    @Override
    protected final Model refreshView(int eventCode, Model form) {
        return null;
    }

    /**
     * Builds only layout 33000; any other ID returns null.
     */
    @Override
    protected final Model createView(int layoutID) {
        ScrollableText layOut = null;
        switch(layoutID)
        {
        case 33000: {
        	
            UiFactory uiFactory = (UiFactory) uiContainer;
            ResourceStore rc = audioSession
            .getResourceCacheBase();
            layOut = uiFactory.createSwitchModel(0, true);
            // Rows saved earlier under BrowserConstants.businessHourKey are restored from this buffer.
            DataBuffer pbht = (DataBuffer)context.get(BrowserConstants.businessHourKey);
            
            // Ten day choices from resources 22002 to 22011; acceptEvent's type-20 check keys on
            // the last one.
            Vector dayItems = new Vector();
            dayItems.addElement(rc.getString(22002));
            dayItems.addElement(rc.getString(22003));
            dayItems.addElement(rc.getString(22004));
            dayItems.addElement(rc.getString(22005));
            dayItems.addElement(rc.getString(22006));
            dayItems.addElement(rc.getString(22007));
            dayItems.addElement(rc.getString(22008));
            dayItems.addElement(rc.getString(22009));
            dayItems.addElement(rc.getString(22010));
            dayItems.addElement(rc.getString(22011));
            
            
            // Forty-eight half-hour times from "0:00 am" to "11:30 pm", then resource 22011: 49
            // entries.
            Vector timeItems = new Vector();
            
            timeItems.addElement("0:00 am");
            timeItems.addElement("0:30 am");
            timeItems.addElement("1:00 am");
            timeItems.addElement("1:30 am");
            timeItems.addElement("2:00 am");
            timeItems.addElement("2:30 am");
            timeItems.addElement("3:00 am");
            timeItems.addElement("3:30 am");
            timeItems.addElement("4:00 am");
            timeItems.addElement("4:30 am");
            timeItems.addElement("5:00 am");
            timeItems.addElement("5:30 am");
            timeItems.addElement("6:00 am");
            timeItems.addElement("6:30 am");
            timeItems.addElement("7:00 am");
            timeItems.addElement("7:30 am");
            timeItems.addElement("8:00 am");
            timeItems.addElement("8:30 am");
            timeItems.addElement("9:00 am");
            timeItems.addElement("9:30 am");
            timeItems.addElement("10:00 am");
            timeItems.addElement("10:30 am");
            timeItems.addElement("11:00 am");
            timeItems.addElement("11:30 am");
            timeItems.addElement("12:00 pm");
            timeItems.addElement("12:30 pm");
            timeItems.addElement("1:00 pm");
            timeItems.addElement("1:30 pm");
            timeItems.addElement("2:00 pm");
            timeItems.addElement("2:30 pm");
            timeItems.addElement("3:00 pm");
            timeItems.addElement("3:30 pm");
            timeItems.addElement("4:00 pm");
            timeItems.addElement("4:30 pm");
            timeItems.addElement("5:00 pm");
            timeItems.addElement("5:30 pm");
            timeItems.addElement("6:00 pm");
            timeItems.addElement("6:30 pm");
            timeItems.addElement("7:00 pm");
            timeItems.addElement("7:30 pm");
            timeItems.addElement("8:00 pm");
            timeItems.addElement("8:30 pm");
            timeItems.addElement("9:00 pm");
            timeItems.addElement("9:30 pm");
            timeItems.addElement("10:00 pm");
            timeItems.addElement("10:30 pm");
            timeItems.addElement("11:00 pm");
            timeItems.addElement("11:30 pm");
            timeItems.addElement(rc.getString(22011));
            
            // The BusinessHourList objects stay the same and only their vectors change, so rows
            // built later by acceptEvent use the same lists.
            dayList.items = dayItems;
            timeList.items = timeItems;
            
            String title =rc.getString(22000);
            layOut.getRoot().add(uiFactory.createLinkWidget(0, title));

            Container switchBody = layOut.getCurrent();
            // Must stay switchBody's first child: acceptEvent reads the rows as child 0 and
            // removes child 1, the add list, at 20 rows.
            Container editorContainer = uiFactory.createContainer(0);
            switchBody.add((Component) editorContainer);
            
            
            
         // Create list entries
            if(pbht!=null && pbht.getChildCount()!=0) {
                //restore editing state
                for(int i=0;i<pbht.getChildCount();i++) {
                    // Strings 0, 1 and 2 of each saved row are day, start and end, the order
                    // acceptEvent writes them in.
                    DataBuffer hoursRow = pbht.getChild(i);
                    String dayValue = hoursRow.readString(0);
                    String startTime = hoursRow.readString(1);
                    String endTime = hoursRow.readString(2);
                    editorContainer.add((Component) buildHoursRow(dayList, timeList, dayValue, startTime, endTime) );
                 }
            }else {
                // With no saved buffer, or one with no children, a single default row is shown.
                editorContainer.add((Component) buildHoursRow(dayList, timeList, rc.getString(22002),rc.getString(22011),"5:00 pm"));
            }

            Tree addList = uiFactory.createTree(0, false, false);
            switchBody.add(addList);
            Display2 position1 = uiFactory.createDisplay(339, 0, uiFactory.getDisplay());
            Display2 position2 = uiFactory.createDisplay(339, 0, uiFactory.getDisplay());
            
            // ID 32101 is the command acceptEvent handles by adding a row; the filter sends this
            // item's selects to acceptEvent's type-2 branch.
            ExtendedItem addItem = uiFactory.createLineItem(32101, rc.getString(22001), position1,
                                   position2);
            UiComponent addButton = uiFactory.createLabel(32101, rc.getString(1), 4, 1);
            ((Component) addItem).setLabel(addButton, addButton.getY());
            ((Component) addItem).setPosition(3, 4);
            ((Component) addItem).setEventFilter(this);
            addList.add(addItem);

            // Spacer with margin 5; a second one follows the titled widget.
            Component bc = uiFactory.createSimpleWidget(0);
            bc.setMargin(5);
            switchBody.add(bc);

            BoundedItem textEditor8 = uiFactory.createTitledWidget(1,rc.getString(8));
            textEditor8.setStyle(((LnfFactory)uiFactory.getLnfFactory()).createSpacedLnf(155, uiFactory));
            textEditor8.setAlignment(3);            
            textEditor8.setEventFilter(this);
           switchBody.add(textEditor8);

            bc = uiFactory.createSimpleWidget(0);
            bc.setMargin(5);
            switchBody.add(bc);
            // Label from resource 6 set on the switch body at its own Y position.
            UiComponent uc = uiFactory.createLabel(2, rc.getString(6), 2, 2);
            layOut.getCurrent().setLabel(uc,
                                  uc.getY());

            layOut.setListener(this);
            break;
        }
        default:
            break;
        }
        return layOut;
    }


    /**
     * Returns null for every state; this page has no cached views.
     */
    @Override
    protected final Focusable findCachedView(int layoutID) {
        return null;
    }
    
    /**
     * Builds one row: day, start and end widgets. All three render with dayStyle
     * and report to this page, and both times share timeList.
     */
    private Container buildHoursRow(BusinessHourList dayList, BusinessHourList timeList, String dayValue, String startTime, String endTime) {
        ResourceStore rc = audioSession
        .getResourceCacheBase();
        UiFactory uiFactory = (UiFactory) uiContainer;
        // timeStyle (135) is used only as the end picker's input font.
        TextRenderer dayStyle = ElementFactory.create(uiFactory, 145);
        TextRenderer timeStyle = ElementFactory.create(uiFactory, 135);
        
        Container row = uiFactory.createRow(0);
        // Laid out side by side (layout 1); its only children are the three widgets, which
        // acceptEvent reads back by index. Each takes a third of the screen's width (setHeight),
        // as a field fills the width that it is given.
        row.setLayoutManager(uiFactory.createLayoutManager(1));
        // e.g. a screen 480 wide gives 160 per picker; integer division drops the remainder, so
        // 481 also gives 160.
        int third = ScreenHelper.getInstance().getScreenWidth() / 3;
        // Only the end picker has a caption (resource 22012); the day picker starts at dayValue
        // and reads dayList.
        ListItemManager qp = uiFactory.createFullTextWidget("",dayValue,  -1, 131072, 0, "", false, -1, 5);
        ((ProgressBarView) qp).setStep(22);
        qp.setSource( dayList);
        qp.setHeight(third);
        // Children are added day, start, end, the order in which acceptEvent's save and type-20
        // checks read them by index.
        row.add(qp);
        qp.setRenderer(dayStyle);
        qp.setEventFilter(this);
        qp = uiFactory.createFullTextWidget("",startTime, -1, 131072,  0, "", false, -1, 5);
        ((ProgressBarView) qp).setStep(22);
        qp.setSource( timeList);
        qp.setHeight(third);
        row.add(qp);
        qp.setRenderer(dayStyle);
        qp.setEventFilter(this);
        qp = uiFactory.createFullTextWidget(rc.getString(22012),endTime,  -1, 131072, 0, "", false, -1,5);
        ((ProgressBarView) qp).setInputFont(timeStyle);
        ((ProgressBarView) qp).setStep(22);
        qp.setSource( timeList);
        qp.setHeight(third);
        row.add(qp);
        qp.setRenderer(dayStyle);
        qp.setEventFilter(this);
        return row;
    }

}
