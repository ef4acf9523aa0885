/*
 * Builds the Android screens of the favorite editor on top of FavoriteEditPage. These are a list
 * of stored addresses with continue and add buttons, a one-field panel for entering a favorite's
 * text, and a result panel that shows the address, the included lists and an editable name with a
 * save button. Each builder reads its inputs from the inherited context, audioSession and
 * uiContainer and returns a new ScrollableText as the Model. The result panel sets this page as
 * event filter on its details tree, name field and container. acceptEvent handles type 55 itself
 * and passes every other type to the superclass.
 */
package com.fenvovel.module.ac.editFav.android;

import com.fenvovel.framework.address.AddressKey;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Tree;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.TextField;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.module.address.editFav.FavoriteEditPage;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ExtendedItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Vector;

public final class AndroidEditFavPage extends FavoriteEditPage{
	
    public AndroidEditFavPage(AudioHost sound, Toolkit kit) {
		super(sound, kit);
	}

    /**
     * Creates a titled widget with font style 4, flags 20 and the 11357/11356 image pair, then
     * sizes it to the display created from getImageId(false). setImages is called before sizing
     * here, so when a caller swaps images afterwards, as stop does with 11355/11354, this method
     * does not measure the new pair.
     */
    private BoundedItem buildButton(int cmd, String text) {
    	BoundedItem item = ((UiFactory) uiContainer).createTitledWidget(cmd, text);
        item.setFont(((UiFactory) uiContainer).getStyle(4));
        item.setFlags(20);		
        item.setImages(11357, 11356);

        // Size the button to its caption
        Display2 stringDisplay = uiContainer.createDisplay(item.getImageId(false), 0, uiContainer.getResources());
        item.setHeight(stringDisplay.getHeight());
        item.setWidth(stringDisplay.getWidth());

        return item;

    }
	
    
	/**
	 * Builds the address list screen. Every address from the store except those with flag 7 or 4
	 * becomes a non-selectable list item. A 10-high filler, a continue button (command 1) and a
	 * gap follow, and a separate image row holds the add button (command 5104). The scrollable
	 * content ends up holding the title, the hint panel and the image row, in that order.
	 */
	@Override
	protected final Model stop() {
		// May be null or empty; the loop below guards both cases, and the tree is then left with
		// no items.
		Vector favs = audioSession.getAddressStore().getAllAddresses();
        
        UiFactory uif = (UiFactory)uiContainer;
        LnfFactory lnf = (LnfFactory)uif.getLnfFactory();
        lnf.installStyles(uif);           // install activity styles
        
        ResourceStore res = audioSession.getResourceCacheBase();
        TextRenderer srlist = uif.getStyle(8);
        ScrollableText scrollable = uif.createScrollable(100, true);
        
        String nofavtitle = res.getString(1065);
        Container cvsUI = scrollable.getContent();
        cvsUI.add(uif.createTitle(0, nofavtitle));
        
        String nofavhint = res.getString(9033) + " ";
        Container hintPanel = uif.createPanel(0);
        // The panel height is set to Integer.MAX_VALUE rather than measured from its children.
        hintPanel.setHeight(Integer.MAX_VALUE);
        cvsUI.add(hintPanel);
        
        // Build the list of favorites
        Tree favList = uif.createTree(501, false, false);
        hintPanel.add(favList);
           
        // The tree height below is computed as this display height times the number of added
        // items, not from the items themselves.
        Display2 stringDisplay = uif.createDisplay(3, 0, uif.getResources());
        int itemHeight = stringDisplay.getHeight();       
 
        if (favs != null && favs.size() > 0) {
            for (int i = 0; i < favs.size(); i++) {
                AddressKey favKey = (AddressKey)favs.elementAt(i);
                
                // Entries of types 7 and 4 are not listed
                if (favKey.getFlag() != 7
                        && favKey.getFlag() != 4){
                	String favbutton = favKey.getLabel();
                    // The item id is the index i in the full store vector, not the visible row
                    // number, so skipped entries leave gaps: with flags [7, 1, 1] the two rows get
                    // ids 1 and 2. The third argument is isDuplicateAddress for this label against
                    // the itemsKey vector.
                    ExtendedItem favButton = uif.createListItem(i, favbutton, isDuplicateAddress(favbutton, context.getVector(itemsKey)));
                    favButton.setFont(srlist);
                    favButton.setSelectable(false);
                    
                    favButton.setPosition(3, 4);
                    
                     favList.add(favButton);
                }
            }
        }
        // With 3 listed items and itemHeight 40 the tree gets height 120; with no listed items it
        // gets height 0.
        favList.setHeight(itemHeight * favList.getItemCount());
        
        Component favHint = ((UiFactory)uiContainer).createFiller(0);
        favHint.setHeight(10);
        hintPanel.add(favHint);
                
        // Add control buttons at bottom.
        Container contBtns = uiContainer.createContainer(0);
        contBtns.setLayout(uiContainer.createLayout(6));
        contBtns.setFlags(1);
        
        String nofavcontinue = res.getString(39);
        // Continue uses command 1; buildButton sizes it with its own image pair, and the
        // 11355/11354 pair then replaces those images.
        BoundedItem continueButton = buildButton(1, nofavcontinue);
        continueButton.setImages(11355, 11354);
        contBtns.add(continueButton);
        
        // An empty, non-focusable header 10 high serves as a vertical gap under the continue
        // button.
        NamedItem nofavverticalgap = uif.createHeaderWidget(0, "");
        nofavverticalgap.setHeight(10);
        nofavverticalgap.setFocusable(false);
        contBtns.add(nofavverticalgap);
        
        hintPanel.add(contBtns);
        
        // Image row on the canvas, with the image centered vertically
        Container cvsRow = uiContainer.createContainer(0);
        cvsRow.setLookAndFeel(new ImageLnf(uiContainer));
        Display2 imageDisplay = uiContainer.createDisplay(650, 0, uiContainer.getResources());
        // The same display 650 is passed for both background arguments.
        cvsRow.setBackground(imageDisplay, imageDisplay);
        // stringDisplay is reassigned to display 11354, the second image of the add button's pair,
        // to get the height that is centered inside the image row.
        stringDisplay = uiContainer.createDisplay(11354, 0, uiContainer.getResources());
        int dh = imageDisplay.getHeight();
        int ddh = dh - stringDisplay.getHeight();
        // The height difference is split between top and bottom margins, and the odd pixel goes to
        // the bottom. Example: dh 50 and height 37 give ddh 13, top 6, bottom 7. If the image is
        // the shorter one, ddh is negative: -3 gives top -1, because integer division truncates
        // toward zero, and bottom -2.
        int half = ddh / 2;
        cvsRow.setMargins(10, 10, half, ddh - half);
        scrollable.getContent().add(cvsRow);

        Container rowUI = uiContainer.createContainer(0);
        rowUI.setLayout(uiContainer.createLayout(1));
        rowUI.setFlags(3);
        cvsRow.add(rowUI);
         
        UiFactory uiFactory = uif;
        String addfavtext = getString(7170);
        // The add button gets the 11355/11354 image pair plus icons 11363 and 11362; text
        // alignment 3 is applied once the icons are set.
        BoundedItem addfavButton = buildButton(5104, addfavtext);
        addfavButton.setImages(11355, 11354);
        addfavButton.setIcons(this.uiContainer.createDisplay(11363, 0, uiFactory.getResources()),
                          this.uiContainer.createDisplay(11362, 0, uiFactory.getResources()));
        addfavButton.setTextAlign(3);
        rowUI.add(addfavButton);
        
        return scrollable;
	}
	
	/**
	 * Builds the text entry panel: a title, a text field prefilled with the addressTextKey string,
	 * a 30-high spacer, a continue button with command 1, and a soft key command 1 labelled with
	 * string 39. The continue button is created inline with the 10890/10889 pair, and, unlike
	 * buildButton output, it is not sized to an image.
	 */
	@Override
    protected final Model buildEditPanel()
    {
		UiFactory uiFactory = (UiFactory)this.uiContainer;
        // A null value becomes the empty string, so setText below always receives a non-null
        // value.
        String fav = context.getString(addressTextKey);
        if (fav == null)
            fav = "";

        // The scrollable panel large enough to hold whatever
        ScrollableText scrollable = uiFactory.createScrollable(100, true);        
        String title = getString(1064);
        Container cvsUI = scrollable.getContent();
        cvsUI.setFlags(1);
        
        cvsUI.add(uiFactory.createTitle(0, title));

        // Enter text name
        String favval = getString(7246) + ":  ";
        // The field is created empty and receives the stored text through setText below.
        TextField favField = uiFactory.createTextWidget(favval, "", 50, 0, 503, "", false);        
        favField.setTextStyle(uiFactory.getStyle(8));
        favField.setFontStyle(0);
        
        // Populate field with existing text
        favField.setText(fav);
        cvsUI.add(favField);
        
        // Spacer
        NamedItem itemgap = uiFactory.createHeaderWidget(0, "");
        itemgap.setHeight(30);
        itemgap.setFocusable(false);
        cvsUI.add(itemgap);
        
        String continuetext = getString(8);
        BoundedItem continueButton = uiFactory.createTitledWidget(1, continuetext);
        continueButton.setFont(uiFactory.getStyle(4));
        continueButton.setFlags(20);
        continueButton.setImages(10890, 10889);
        cvsUI.add(continueButton);
        
        // Soft key command
        UiComponent command = uiFactory.createCommand(1, getString(39), 4, 0);
        // The same command object supplies both the command array and its type.
        cvsUI.setCommands(new UiComponent[] { command }, command.getType());
        cvsUI.setExplicitWidth(1);
        return scrollable;
    }
	
    /**
     * Builds the summary panel. The title comes from isNewFavoriteKey: string 1062 when set, 9040
     * otherwise. Below it sit a details tree with the address item (command 505) and the
     * included-lists item (command 506), a name input field, a gap and a save button (command
     * 5101). All of these live in topcontainer, which is wrapped in a panel. Id 5101 is also
     * installed as the container's soft key command, so the button and the soft key carry the same
     * id.
     */
    @Override
    protected final Model buildResultPanel()
    {
    	String usraddress = getAddressText();
    	String favname = getAddressLabel();
         
        Vector incl = context.getVector(itemsKey);
        UiFactory uiFactory = (UiFactory)this.uiContainer;
        LnfFactory lnf = (LnfFactory)uiFactory.getLnfFactory();
        MetricsProvider mp = lnf.createMetrics(uiFactory);

        // the scrollable panel large enough to hold whatever
        ResourceStore res = audioSession.getResourceCacheBase();
        ScrollableText scrollable = uiFactory.createScrollable(100, true);
        TextRenderer style_addr = uiFactory.getStyle(7);
        TextRenderer style_act = uiFactory.getStyle(8);
        
        String title;
        if (context.isSet(isNewFavoriteKey))
            title = res.getString(1062);
        else
            title = res.getString(9040);
        Container cvsUI = scrollable.getContent();
        cvsUI.add(uiFactory.createTitle(0, title));
       
        // Details: address item and included-lists item
        Tree details = uiFactory.createTree(508, false, false);
        
        String favfname = res.getString(13027);
        // The label is wrapped in markup tags, and the address text follows on a new line.
        String addrdetail = "<bold>" + favfname + "</bold> \n" + usraddress;
        details.setStyle(mp);
        ExtendedItem addr =
                uiFactory.createDetailItem(505, addrdetail, null, null);
        addr.setFont(style_addr);
        UiComponent cmd;
        String editstring = res.getString(1);
        cmd = uiFactory.createCommand(505, editstring, 4, 1);
        addr.setCommands(new UiComponent[] { cmd }, cmd.getType()); 
        addr.setPosition(1, 2);
        details.add(addr);
        
        // The tree height is the sum of the two items' preferred display heights, accumulated here
        // and after the second item and then set explicitly on the tree.
        int totalh = addr.getPreferredDisplay(false).getHeight() + 0;
        
        Vector excl = context.getVector(excludedKey);
        String selfavs = "";
        // Joins the included names that are absent from the excluded vector with ", ": incl [Home,
        // Work, Gym] with excl [Work] gives "Home, Gym". A null excluded vector keeps every entry.
        // The name "Received Addresses", in any letter case, is shown as resource string 1059
        // instead.
        if (incl != null && incl.size() > 0) {
            for (int i = 0; i < incl.size(); i++)  {
                String txt = (String)incl.elementAt(i);
                if (excl == null || !excl.contains(txt)) {
                	if (txt.equalsIgnoreCase("Received Addresses")) {
                		txt = res.getString(1059);
                	}
                    selfavs = selfavs.length() == 0 ? selfavs + txt : selfavs + ", " + txt;
                }
            }
        }   
        
        // When nothing remains, including when incl is null or empty, the text falls back to
        // resource string 1082.
        if (selfavs.length() == 0) {
        	selfavs = res.getString(1082);
        }
        
        String includetitle = "<bold>" + res.getString(6028) + "</bold> " + selfavs;
        ExtendedItem incltitle = uiFactory.createDetailItem(506, includetitle, null, null);
        incltitle.setFont(style_addr);        
        cmd = uiFactory.createCommand(506, res.getString(1), 4, 1);
        incltitle.setCommands(new UiComponent[] { cmd }, cmd.getType()); 
        incltitle.setPosition(3, 4);
        details.add(incltitle);
        
        totalh += incltitle.getPreferredDisplay(false).getHeight() + 0;
        details.setHeight(totalh);
        // This page is set as event filter on the tree, and further down on the name field and on
        // topcontainer.
        details.setEventFilter(this);
        Container topcontainer = uiFactory.createContainer(507);
        topcontainer.setFlags(1);
        topcontainer.add(details);
        
        // Enter or change Favorite name
        if (context.getString(editedNameKey) != null && context.getString(editedNameKey).length() > 0)
        	favname = context.getString(editedNameKey);
        if (context.getString(pendingKey) != null && context.getString(pendingKey).length() > 0)
        	favname = context.getString(pendingKey);            
        // Null becomes empty, and names of 64 characters or more are cut to their first 64,
        // matching the 64 passed to the input field; a 70-character name keeps characters 0 to 63,
        // while exactly 64 stays unchanged.
        if (favname == null)
        	favname = "";
        else if (favname.length() >= 64)
        	favname = favname.substring(0, 64);
        String editfav = res.getString(10002) + "  ";
        
        TextField editfavName = uiFactory.createInputField(editfav, favname, 64, 0, getString(9017), 509);
        editfavName.setTextStyle(style_act);
        editfavName.setFontStyle(3);
        editfavName.setEventFilter(this);
        editfavName.setCursor(0);
        topcontainer.add(editfavName);
        NamedItem gap = uiFactory.createHeaderWidget(0, "");
        gap.setHeight(30);
        gap.setFocusable(false);
        topcontainer.add(gap);
        
        BoundedItem saveButton = uiFactory.createTitledWidget(5101, res.getString(8));
        saveButton.setFont(uiFactory.getStyle(4));
        saveButton.setFlags(20);
        saveButton.setImages(10890, 10889);
        topcontainer.add(saveButton);
        topcontainer.setEventFilter(this);
        topcontainer.setExplicitWidth(3);
        
        Container contlayout = uiFactory.createPanel(1);
        contlayout.add(topcontainer);
        
        cvsUI.add(contlayout);
                
        cmd = uiFactory.createCommand(5101, res.getString(8), 4, 0);
        topcontainer.setCommands(new UiComponent[] { cmd }, cmd.getType());
        return scrollable;
    }
    
    
    
    /**
     * Event type 55 sets confirmKey to true, calls buildButton with the current state and the
     * titleKey string, and reports the event as accepted. The superclass handler decides every
     * other type.
     */
    @Override
	public final boolean acceptEvent(InputEvent e)
    {
    	
    	boolean accepted = false;
        switch(e.getType())
        {            
            case 55:
            	context.putBoolean(confirmKey, true);
            	buildButton(context.currentState, context.getString(titleKey));
                accepted = true;
                break;
            default:
            	accepted = super.acceptEvent(e);
                break;       
       }
       return accepted;
    }
    

}
