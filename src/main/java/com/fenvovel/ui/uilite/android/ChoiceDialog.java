/*
 * Builds a dialog's child components from values stored beforehand (message text, prompt title,
 * header item, a button-strip flag and labelled options), stacks them with spacer widgets, and
 * closes it either after a timeout driven by type-52 events or on a type-8 or type-2 event with
 * count -7. Most setters just store a value; setLabelledItem also builds an option widget and
 * records its width. createDialog reads all of this once, when the dialog has no children yet, so
 * values changed after the first build are not shown. The recorded option widths decide whether
 * two options use layout manager 9 or the column layout.
 */
package com.fenvovel.ui.uilite.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.MenuItemBox;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;

import java.util.Vector;

public final class ChoiceDialog extends ListDialog implements DialogInterface.OnClickListener, MenuItemBox {
	
	private String title;
	private String messageText;
	private Component headerItem;
	private Container primaryRow;
	private ValueEditor valueEditor;
	private Container optionRow;
	private boolean hasButtons;
	private Component footerItem;
	/**
	 * Delay in milliseconds, filled by setSelectedIndex from seconds; zero or less means the
	 * dialog waits for a choice and never times out.
	 */
	private int timeoutMillis;
	/**
	 * Time of the first type-52 event seen while a timeout is set; zero means the timer has not
	 * started.
	 */
	private long openedAt;
	/**
	 * BoundedItem widgets built by setLabelledItem, kept in the order they were added and placed
	 * by createDialog.
	 */
	private Vector options;
	private int headerHeight;
	/**
	 * Lower bound for each option's width, measured from a resource display in the constructor.
	 */
	private int minOptionWidth;
	/**
	 * Widest recorded option width, starting at 0; together with minOptionWidth it picks the
	 * option layout.
	 */
	private int maxOptionWidth;
    /**
     * Item from setItem whose width becomes the value of the type-1 event sent when the dialog is
     * dismissed.
     */
    private UiComponent dialogData;
    

	/**
	 * Both measurements are taken here, so setLabelledItem can clamp option widths before
	 * createDialog runs.
	 */
	public ChoiceDialog(int i, Context activity, String title, EventFilter defaultFilter, Toolkit screen) {
		super(i, activity, screen);
		this.title = title;
		this.screen = screen;
		options = new Vector();
		setLayoutManager(screen.createLayoutManager(6));
		setIndex(1);		
		setPainter(defaultFilter);
       	minOptionWidth = screen.createDisplay(11426, 0, screen.getResources()).getWidth();       	       
       	headerHeight = screen.createDisplay(13, 0, screen.getResources()).getHeight(); 
	}	
    
	/* Lifecycle */
	
	private static final int TEXTSPACE_WIDTH = 9;
	private static final int MESSAGE_SEPARATOR_HEIGHT = 15;
	private static final int SEPARATOR_HEIGHT = 4;
	private static final int OPTION_SEPARATOR_WIDTH = 8;
    private static final int TOP_OFFSET = 25;
    private static final int BOTTOM_OFFSET = 33;
	
	@Override
	public final void createDialog() {
		// The build runs only while the dialog has no children, so repeated calls after the first
		// build add nothing.
		if (this.countChildren()<=0) {
			// Colour for the prompt text; the no-options branch below replaces it with -1 before
			// the prompt is built.
			int color = -16777216;
	    	super.createDialog();
	    	
	    	setIndex(3);
	    	
	    	// === header === //
	    	Component header = ((UiFactory)screen).createSimpleWidget(0);
	    	// Spacer sized from getScrollOffset() and headerHeight; without options it also gets
	    	// the TOP_OFFSET margin below.
	    	header.setHeight(getScrollOffset());
	    	header.setX(headerHeight);
	    	add(header);
                
            // - message - //
			if (messageText != null && messageText.length() > 0) {
                Component child = screen.createLabel(this.messageText, 0);
                child.setViewEnabled(false);
				child.setIndex(1);
				// The label is four units narrower than the dialog's scroll offset.
				child.setExplicitWidth(getScrollOffset() - 4);
				child.setHeight(child.getScrollOffset());
				child.setFont(ElementFactory.create((UiFactory)screen, 135));
				
				add(child);
			}
	    		
			// - no options: plain look and white text - //
	    	if (options == null || options.isEmpty()) {
	    		header.setMargin(TOP_OFFSET);
	    		setLookAndFeel(((LnfFactory)screen.getLnfFactory()).createButtonLnf(screen));
	    		color = -1; // WHITE
	    	}
	    	
	    	// - prompt - //
	    	if (this.title != null && title.length() > 0) {
                TextRenderer style = 
	    			ElementFactory.create((UiFactory)screen, 136);
	    		// The baseline renderer is also used to measure the prompt width that decides
	    		// whether the prompt is wrapped.
	    		TextRenderer baseline = 
	    			screen.createRendererSized(TEXTSPACE_WIDTH, style.getAscent());
	    		
		    	primaryRow = screen.createContainer(0);
		    	primaryRow.setLayoutManager(screen.createLayoutManager(6));
		    	primaryRow.setIndex(1);
		    	
	    		
				valueEditor = ((UiFactory)screen).createStringWidget(0, this.title);
				valueEditor.setColors(color, color);
				valueEditor.setByteValue((byte) 1);
				valueEditor.setHeight(getScrollOffset() - 30);
				valueEditor.setFont(style);
				valueEditor.setBaselineFont(baseline);
				valueEditor.setIndex(1);

				primaryRow.add(valueEditor);
				
		    	int promptWidth = baseline.stringWidth(this.title);
		    	
				// The prompt is wrapped only on screen size class 10 when it measures over 1450: a
				// 1600-wide prompt there goes into a panel behind a 10-unit spacer, while a
				// 1400-wide one is added directly.
				if (FontSizeProvider.getInstance().getScreenSizeClass() != 10
				|| promptWidth <= 1450) {
					add((Component)primaryRow);
				} else {
					// wrap in a container
					Container wrapper = screen.createPanel(1);
					Component space = ((UiFactory)screen).createSimpleWidget(0);
					space.setHeight(getScrollOffset());
					space.setX(10);
					
					wrapper.add(space);

					wrapper.add((Component)primaryRow);

					// The wrapper takes its height from the editor's content height, so wrapped
					// text is not cut off.
					wrapper.setX(Integer.MAX_VALUE);
					wrapper.setHeight(valueEditor.getContentHeight());

					add((Component)wrapper);
				}

		    	// === separator === //
		    	Component separator = ((UiFactory)screen).createSimpleWidget(0);
		    	separator.setHeight(getScrollOffset());
		    	separator.setX(MESSAGE_SEPARATOR_HEIGHT); 
		    	
		    	add(separator);
	    	} else if (headerItem != null) {
	    		// The header item is used only when there is no title; a non-empty title takes
	    		// precedence.
	    		primaryRow = screen.createContainer(0);
	    		primaryRow.setLayoutManager(screen.createLayoutManager(2));
	    		
				primaryRow.add(this.headerItem);
				add((Component)primaryRow);
		    	
		    	// === separator === //
		    	Component separator = ((UiFactory)screen).createSimpleWidget(0);
		    	separator.setHeight(getScrollOffset());
		    	separator.setX(SEPARATOR_HEIGHT); 
		    	
		    	add(separator);
	    	}
	    	// ============= //

			
			// === buttons === //
		    if (hasButtons) {
		    	// Six resource displays are handed to the icons widget; the first one's size sets
		    	// the strip's size.
		    	Display2[] buttons = {
        	screen.createDisplay(0x15, 0, screen.getResources()),
            screen.createDisplay(0x16, 0, screen.getResources()),
            screen.createDisplay(0x17, 0, screen.getResources()),
            screen.createDisplay(0x18, 0, screen.getResources()),
            screen.createDisplay(0x19, 0, screen.getResources()),
            screen.createDisplay(0x1a, 0, screen.getResources())
    	};
		    	
				footerItem = ((UiFactory)screen).createIconsWidget(id, buttons);
	    		footerItem.setX(buttons[0].getHeight());// horizontal size
	    		footerItem.setHeight(buttons[0].getWidth()); // vertical size
	    		footerItem.setIndex(1);
				add(footerItem);

		    	Component separator = ((UiFactory)screen).createSimpleWidget(0);
		    	separator.setHeight(getScrollOffset());
		    	separator.setX(25); 
		    	add(separator);
			}
			
			// === options === //
			if (this.options != null && !this.options.isEmpty()) {
				// Each option is followed by a spacer, and the trailing spacer is removed after
				// the loop: three options give six children, trimmed to five.
				final int size = this.options.size();

				optionRow = screen.createContainer(0);
				
				for (int i = 0; i<size; i++) {
					Component element = (Component) options.elementAt(i);
					element.setIndex(1);
					optionRow.add(element);
					
					Component separator = ((UiFactory)screen).createSimpleWidget(0);
					separator.setHeight(12);
					separator.setX(OPTION_SEPARATOR_WIDTH);
					optionRow.add(separator);
				
					// The same test is repeated after the loop to choose the layout: exactly two
					// options whose widest width does not exceed minOptionWidth.
					if (size == 2 && maxOptionWidth <= minOptionWidth) { 
						/* options size equals min options size */
		    			element.setPosition(11426, 11425);
					} else {
		    			element.setPosition(10890, 10889);
					}

					// assigned here, as it depends on the text
					Display2 icon = screen.createDisplay(element.getPreferredHeight(false), 0, screen.getResources());
		    		element.setX(icon.getHeight());	// size
		    		element.setHeight(icon.getWidth());	// size
				}
					
				if (size == 2 && maxOptionWidth <= minOptionWidth) { 
					/* options size equals min options size */
					optionRow.setLayoutManager(screen.createLayoutManager(9));
					optionRow.setIndex(1);
					// Removes the spacer added after the last option.
					optionRow.removeChild(optionRow.countChildren()-1);
				} else { // use column
					optionRow.setLayoutManager(screen.createLayoutManager(6));
					optionRow.setIndex(1);
					optionRow.removeChild(optionRow.countChildren()-1);
				}

				add((Component)optionRow);
			}
			
			// bottom space
	    	Component separator = ((UiFactory)screen).createSimpleWidget(0);
	    	separator.setHeight(getScrollOffset());
	    	separator.setX(BOTTOM_OFFSET); 
	    	add(separator);
			
		}
	}
	
	@Override
	protected final void onPrepare() {
		if (dialog!=null) {
			// A ColorDrawable with alpha 0 gives the window a transparent background, so only the
			// dialog's own components are drawn.
			ColorDrawable drawable = new ColorDrawable();
			drawable.setAlpha(0);
			dialog.getWindow().setBackgroundDrawable(drawable);		
		}
	}
	
	@Override
	protected final void applyLayout() {
		if (dialog!=null) {
			// In Android window layout, -1 means match parent, so the window fills its parent in
			// both directions.
			dialog.getWindow().setLayout(-1, -1);
		}
	}
    
    /* MenuItemBox */
    
    @Override
    public final Focusable getMenuModel() {
    	// The dialog itself serves as the focusable menu model.
    	return this;
    }
    
    @Override
    public final void setSelectedIndex(int i) {
    	// Seconds become milliseconds: 5 gives 5000; values above 2147483 overflow int.
    	timeoutMillis = i*1000;
    }
    
    @Override
    public final void setItem(UiComponent item) {
    	// The item is stored for the dismiss event and also placed in the dialog at its own Y
    	// value.
    	dialogData = item;
    	setItemAt(item, item.getY());
    }
    
	@Override
	public final void setLabelledItem(String label, UiComponent item) {
		if (label != null) {
			UiFactory ui_screen = (UiFactory) screen;
			// Nothing is recorded for a null label; otherwise the titled widget is as wide as the
			// item and is styled with colour -1 and a spaced look-and-feel.
			BoundedItem boundedItem = ui_screen.createTitledWidget(item.getWidth(), label);
			
			boundedItem.setItemAt(item, item.getY());
    		boundedItem.setFont(screen.createRenderer(7));
			boundedItem.setBounds(4, 4, 0, 0);
			
	        boundedItem.setColors(-1, -1);
			
			LnfFactory lnf = (LnfFactory) ui_screen.getLnfFactory();
			boundedItem.setLookAndFeel(
				lnf.createSpacedLnf(-1, ui_screen));
			
			options.addElement(boundedItem);
			
			setItemAt(item, item.getY());

			// Option width is label width plus 8, never below minOptionWidth: a 40-wide label with
			// a minimum of 60 gives 60, and maxOptionWidth keeps the largest such width.
			int optionWidth = boundedItem.getBorder().stringWidth(label) + 8;
			optionWidth = Math.max(minOptionWidth, optionWidth);
			maxOptionWidth = Math.max(maxOptionWidth, optionWidth);
		}
    }
    
 	@Override
 	public final void setChecked(boolean b) {
 		// The flag only takes effect if it is set before createDialog runs.
 		hasButtons = b;
   }    

	@Override
	public final boolean handleEvent(InputEvent event) {
		// Type 52 drives the timeout. It is ignored while the dialog is closed and when no timeout
		// is set (the dialog waits for the user's choice). Otherwise the first event stamps
		// openedAt, and a later one past the delay removes the dialog. It then forwards a type-3
		// event carrying this dialog's command id.
		if (event.getType() == 52) {
            // Returning true consumes the event without passing it to super.
            if (!isFocusTrapped()) {
                return true;
            }
            
    		if (timeoutMillis <= 0) {
        		return true;
    		} else {
    			if (openedAt <= 0) {
    				openedAt = System.currentTimeMillis();
    			} else {
					// Example: with a 5000 ms timeout and openedAt 1000, an event at 6200 gives
					// 5200, which is at least 5000, so the dialog is removed.
					if ((System.currentTimeMillis() - openedAt) >= timeoutMillis) {
			    		getModel().removeView(this);
                		event = screen.createEvent(3, 
                			id, id, getModel());
    					event.setExtra(this);
					}
    			}
    		}
		} else if (
			(event.getType() == 8 
				|| event.getType() == 2) && event.getCount() == -7) {
			// Without an item, or when its width is -1, the key event is consumed and the dialog
			// stays open.
			if (dialogData == null || dialogData.getWidth() == -1) {
				return true;
			}
			getModel().removeView(this);
			// The original event is replaced by a type-1 event whose two values are both the
			// item's width, with this dialog attached as extra.
			event = screen.createEvent(1, dialogData.getWidth(), dialogData.getWidth(), getModel());
			event.setExtra(this);
		}
		
		// Unhandled events and replacement events both go through super.
		return super.handleEvent(event);
	}
	
    /* Creation/Destruction */
    
    @Override
    public final void addChild(Component container) {
    	// The component is stored rather than added as a child; createDialog places it only when
    	// there is no title.
    	this.headerItem = container;
    }
	
	@Override
	public final void setHint(String title) {
		// The hint becomes the prompt text shown in the value editor.
		this.title = title;
	}
	
	@Override
	public final void setLabel(String text) {
		// The label becomes the message text shown above the prompt.
		this.messageText = text;
	}
	
    /* Listener */
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
