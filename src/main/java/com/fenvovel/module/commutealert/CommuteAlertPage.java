/*
 * Builds the commute alert UI. createView returns the alert page for id 36002 and findCachedView
 * returns a menu widget for id -2147447645; other ids give null, and refreshView always returns
 * null. createAlertView reads the name, increment count, delay, snooze and severity that
 * CommuteAlertState stored in the flow context. It lays out a title, three text boxes, a severity
 * icon and three buttons whose ids 35101, 35102 and 2 appear in the flow's transition table.
 */
package com.fenvovel.module.commutealert;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.module.nav.traffic.TrafficIconCache;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.SelectableItem;
import com.fenvovel.ui.uilite.UiFactory;

public class CommuteAlertPage extends UiFlow implements CommuteAlertKeys
{
    public CommuteAlertPage(AudioHost audioContext, Toolkit screen)
    {
        super(audioContext, screen);
    }
    
    @Override
    protected final Focusable findCachedView(int id)
    {
        Focusable view;

        switch (id)
        {
        case -2147447645:
        {
            ResourceStore resource = audioSession.getResourceStore();
            
            SelectableItem item = ((UiFactory) uiContainer).createMenuWidget(
                    0,
                    //alert summary
                    resource.getString(6058),
                    this);
            
            // The hint widget is attached to the menu item, and the caller receives the item's
            // focusable.
            item.setItem(uiContainer.createHintWidget(2,
                    resource.getString(33), 2, 1));
            view = item.getFocusable();
            break;
        }
        default:
            view = null;
            break;
        }
        
        return view;
    }
    
    @Override
    protected final Model refreshView(int id, Model parent)
    {
        return null;
    }
    
    @Override
    protected final Model createView(int id)
    {
        Model model;
        switch (id)
        {
            case 36002:
            model = createAlertView();
            break;
            
            default:
            model = null;
            break;
        }
        
        return model;
    }

    protected Model createAlertView()
    {
        UiFactory uiFactory = (UiFactory) uiContainer;
        LnfFactory lnfFactory = (LnfFactory)uiFactory.getLnfFactory();
        ResourceStore resource = audioSession.getResourceStore();

        Model view = uiFactory.createCheckWidget(0, true);
        
        view.getCurrent().addView(uiFactory.createSpacer(0));

        // PAGE TITLE
        String title = resource.getString(11001);

        view.getRoot().addView(uiFactory.createLinkWidget(0, title));
        
        // When parsing stopped early, getIntOrMinusOne yields -1, so the count box shows -1 and
        // the icon lookup gets severity -1.
        String name = context.getString(alertNameKey);
        int totalInc = context.getIntOrMinusOne(incrementKey);
        String lDelay = context.getString(delayKey);
        String sDelay = context.getString(snoozeKey);
        int maxSeverity = context.getIntOrMinusOne(maxSeverityKey);
        
        // first big box

        TextComponent alertPage = uiFactory.createHeaderWidget(0,
                resource.getString(11002) + " <bold>" + name + "</bold> " +
                resource.getString(11003));
        // Each header box starts at x 60 and is disabled as a view; y, alignment, index and height
        // differ per box.
        alertPage.setY(0);
        alertPage.setAlignment(10);
        alertPage.setIndex(3);
        alertPage.setHeight(480);
        alertPage.setX(60);
        alertPage.setViewEnabled(false);
        alertPage.setTextSize(8);
        view.getCurrent().addView(alertPage);

        // smaller box for N traffic alerts
        String addMargin = " <bold>" + resource.getString(11004) + "</bold>";
        // The count line is the bold label followed by the count, so a count of 3 ends the text in
        // " 3".
        alertPage = uiFactory.createHeaderWidget(0,
                addMargin + " " + totalInc);
        alertPage.setY(0);
        alertPage.setAlignment(70);
        alertPage.setIndex(10);
        alertPage.setHeight(160);
        alertPage.setX(60);
        alertPage.setViewEnabled(false);
        alertPage.setTag(uiFactory.createSeparator(1));
        
        view.getCurrent().addView(alertPage);
        
        // traffic icon here!
        ImageHolder trafficIcon = uiFactory
        .createImageWidget(0, TrafficIconCache.getInstance().getTrafficIcon(
                maxSeverity, false));
        // The icon is looked up by the parsed maximum severity and placed at y 160, between the
        // count box and the delay box at 260.
        trafficIcon.setY(160);
        trafficIcon.setAlignment(70);
        view.getCurrent().addView(trafficIcon);
        
        //modify text on body so headers are bold
        addMargin = " <bold>" + resource.getString(11005) + "</bold>";
        alertPage = uiFactory.createHeaderWidget(0,addMargin + " " + lDelay);
        alertPage.setY(260);
        alertPage.setAlignment(70);
        alertPage.setIndex(10);
        alertPage.setHeight(200);
        alertPage.setX(60);
        alertPage.setViewEnabled(false);
        alertPage.setTag(uiFactory.createSeparator(1));
        
        view.getCurrent().addView(alertPage);
        

        // The snooze button label wraps the raw snooze text and a resource suffix in parentheses
        // after resource text 60.
        String details = resource.getString(60) + " (" + sDelay  + " " + resource.getString(11006) + ")";

        // Shared y for all three buttons: half the screen height left after 215, so a height of
        // 800 gives (800 - 215) >> 1 = 292.
        int half = ((BaseApplication.getInstance().getScreenHeight() - 215) >> 1);

        BoundedItem gteway = uiFactory.createTitledWidget(35101,
                resource.getString(59));
        gteway.setLookAndFeel(lnfFactory.createSpacedLnf(-1,uiFactory));
        gteway.setIndex(3);
        gteway.setPosition(10890, 10889);

        // Sized from the first button's preferred height; its height and width become the x and
        // height of all three buttons, so they share one size.
        Display2 display = uiFactory.createImageWidget(gteway
                .getPreferredHeight(false), 0, uiFactory.getLayoutDisplay());
        gteway.setX(display.getHeight());
        gteway.setHeight(display.getWidth());
        gteway.setY(half);

        // Among the three buttons only the alignment differs: 120, 165 and 210.
        gteway.setAlignment(120);

        BoundedItem dtway = uiFactory.createTitledWidget(35102, details);
        dtway.setLookAndFeel(lnfFactory.createSpacedLnf(-1,uiFactory));
        dtway.setIndex(3);
        dtway.setPosition(10890, 10889);

        dtway.setX(display.getHeight());
        dtway.setHeight(display.getWidth());
        dtway.setY(half);

        dtway.setAlignment(165);

        BoundedItem dismiss = uiFactory.createTitledWidget(2, resource
                .getString(61));
        dismiss.setLookAndFeel(lnfFactory.createSpacedLnf(-1,uiFactory));
        dismiss.setIndex(3);
        dismiss.setPosition(10890, 10889);

        dismiss.setX(display.getHeight());
        dismiss.setHeight(display.getWidth());
        dismiss.setY(half);
        dismiss.setAlignment(210);

        // The buttons are added in this order after all the text boxes and the icon.
        view.getCurrent().addView(gteway);
        view.getCurrent().addView(dtway);
        view.getCurrent().addView(dismiss);
        
        int yPos = 0;
        UiComponent altText = uiFactory.createHintWidget(2,
                resource.getString(6), 2, 2);
        // The hint is inserted at the index given by its own y value; the initial 0 is always
        // overwritten.
        yPos = altText.getY();
        
        view.getCurrent().addViewAt(altText, yPos);
        
        return view;
    }
    
    
}
