/*
 * Builds the entry screens of the application and handles their input, on top of the UiFlow base
 * class. createView picks a builder by screen id: splash, text and picture, connecting, capability
 * list, options and start choice. findCachedView supplies message boxes, a menu, a network status
 * item and a progress dialog for other ids. refreshView updates the connecting screen through the
 * icon holder and slider that buildAccountScreen stored in the shared context map, so that builder
 * must run first for the refresh to change anything. Input passes through checkEvent, which runs a
 * timed triple-tap detector held in three instance fields, and consumeEvent, which resumes the app
 * controller on event 10102.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.AppController;
import com.fenvovel.app.AppHolder;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ScreenRegistry;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.handset.CapabilityQuery;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.UiComponent;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.LayoutManager;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.flow.UiFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;
import com.fenvovel.ui.uilite.BoundedItem;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.ThemeColors;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.UiWidgetFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Hashtable;

public class EntryMenuScreen extends UiFlow implements EntryKeys {
	/**
	 * Id given to the splash and connecting screen models. The other screens pass 0. Inside the
	 * methods below that take an int named screenId, the parameter hides this field, so there the
	 * name means the requested screen.
	 */
	public static int screenId = 1668111302;
    
    public EntryMenuScreen(AudioHost audioHost, Toolkit toolkit) {
        super(audioHost, toolkit);
    }
    
    /**
     * Shared setup for the menu buttons on the options and start screens. Each gets a fixed image
     * pair, the theme focus and divider colours, font 4 and alignment 20, and is made focusable so
     * key navigation can land on it. The eventId is handed to the factory; 10102 is the one
     * consumeEvent reacts to.
     */
    private BoundedItem createButton(int eventId, String focusTitle) {
        UiFactory factory = (UiFactory) uiContainer;
        BoundedItem button = factory.createBoundedItem(eventId, focusTitle);
        button.setImages(11380, 11379);
        button.setColors(ThemeColors.focusColor, ThemeColors.dividerColor);
        button.setFont(uiContainer.getFont(4));
        button.setAlignment(20);
        button.setFocusable(true);
        return button;
    }

    // Three taps within two seconds, on the space key or in the top-right corner, raise event 10101;
    // a touch counts as a tap when it goes down, and a gesture that took longer starts again
    private int checkTripleTap(InputEvent event) {
        // Expire a stale gesture first: if more than two seconds have passed since its first tap,
        // the count drops to zero so this input starts a new gesture. Example: taps at 0 ms and
        // 800 ms, then one at 2300 ms; the count is cleared here, and the third tap becomes tap 1
        // of a new gesture with firstTapTime taken at 2300.
        if (tapCount > 0 && System.currentTimeMillis() - firstTapTime > 2000) {
            tapCount = 0;
        }
        // A key event of type 2 counts only when its character is a space. Any other key leaves
        // the count as it was.
        if (event.getType() == 2 && event.getCharacter() == ' ') {
            tapCount++;
            if (tapCount == 1) {
                // The time is taken only on the first tap, so the two-second window runs from the
                // start of the gesture, not between taps.
                firstTapTime = System.currentTimeMillis();
            }
            // On success both fields are cleared, so a fourth tap starts a new gesture instead of
            // firing again.
            if (tapCount >= 3 && (System.currentTimeMillis() - firstTapTime) <= 2000) {
                tapCount = 0;
                firstTapTime = 0;
                return 10101;
            }
        } else if ((event.getType() == 11) && (event.getAction() == 1) &&
            (event.getX() >= (ScreenHolder.getScreen().getWidth() - cornerSize)) &&
            (event.getY() < cornerSize)) {
            // Touch type 11 with action 1 counts only inside the cornerSize square at the
            // top-right. With cornerSize 80 on a 480-wide screen, that is x from 400 and y below
            // 80. It shares the counter with the space key, so key and touch taps can mix in one
            // gesture.
            tapCount++;
            if (tapCount == 1) {
                firstTapTime = System.currentTimeMillis();
            }
            if (tapCount >= 3 && (System.currentTimeMillis() - firstTapTime) <= 2000) {
                tapCount = 0;
                firstTapTime = 0;
                return 10101;
            }
        }
        // -1 means no gesture completed, and callers then handle the input another way.
        return -1;
    }

    /**
     * Builds the capability list screen: a title, an indented line for each capability query that
     * does not answer 999 between two fixed texts, and one button sized to its image. createView
     * and refreshView both call it for -2147472638, and each call returns a fresh model, so the
     * list reflects the current query answers.
     */
    private Model buildStatusScreen() {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore cache = audioSession.getResourceCacheBase();
		ScrollableText model = factory.createSwitchWidget(0, true);
        model.setLayoutStyle(95);
        NamedItem title = factory.createTitle(0, cache.getString(737));
        model.getTitleBar().add(title);
        Container root = model.getContent();
        Component slot = factory.createSpacer(0);
		slot.setWidth(0);
        slot.setHeight(0);
        slot.setFocusable(true);
        root.add(slot);
        slot = factory.createSpacer(0);
		slot.setHeight(15);
        slot.setFocusable(false);
        root.add(slot);
        // Each included line is four spaces, a string and a newline. When no query passes, the
        // buffer stays empty and the middle text area is created with an empty string.
        StringBuffer lines = new StringBuffer();

        CapabilityQuery capQuery = audioSession.getCapabilityQuery();
        // The first two lines also need the enabled and verbose settings; the others depend on the
        // query alone. Queries run 1 to 5, then 10, then 6 to 9 and 11 to 13, while the strings
        // run from 3075 to 3087 in order. So query 10 maps to 3080, and its line sits between
        // those of queries 5 and 6.
        if (AppSettings.getInstance().enabled && (capQuery.queryCapability(1) != 999)) {
        	lines.append("    " + cache.getString(3075) +"\n");
        }
        if (AppSettings.getInstance().verbose && (capQuery.queryCapability(2) != 999)) {
        	lines.append("    " + cache.getString(3076) +"\n");
        }
        if (capQuery.queryCapability(3) != 999) {
        	lines.append("    " + cache.getString(3077) +"\n");
        }
        if (capQuery.queryCapability(4) != 999) {
        	lines.append("    " + cache.getString(3078) +"\n");
        }
        if (capQuery.queryCapability(5) != 999) {
        	lines.append("    " + cache.getString(3079) +"\n");
        }
        if (capQuery.queryCapability(10) != 999) {
        	lines.append("    " + cache.getString(3080) +"\n");
        }

        if (capQuery.queryCapability(6) != 999) {
        	lines.append("    " + cache.getString(3081) +"\n");
        }
        if (capQuery.queryCapability(7) != 999) {
        	lines.append("    " + cache.getString(3082) +"\n");
        }
        if (capQuery.queryCapability(8) != 999) {
        	lines.append("    " + cache.getString(3083) +"\n");
        }
        if (capQuery.queryCapability(9) != 999) {
        	lines.append("    " + cache.getString(3084) +"\n");
        }
        if (capQuery.queryCapability(11) != 999) {
        	lines.append("    " + cache.getString(3085) +"\n");
        }
        if (capQuery.queryCapability(12) != 999) {
        	lines.append("    " + cache.getString(3086) +"\n");
        }
        if (capQuery.queryCapability(13) != 999) {
        	lines.append("    " + cache.getString(3087) +"\n");
        }
        // Fixed text 3071, the capability lines and fixed text 3072 are stacked in one column;
        // only the middle text area is focusable.
        Container deviceDisplay = factory.createColumn(0);
        ValueEditor message = factory.createTextArea(0, cache.getString(3071));
        message.setFocusable(false);
        message.setByteValue((byte) 0);
        deviceDisplay.add(message);
        message = factory.createTextArea(0, lines.toString());
        message.setFocusable(true);
        message.setByteValue((byte) 0);
        deviceDisplay.add(message);
        message = factory.createTextArea(0, cache.getString(3072));
        message.setFocusable(false);
        message.setByteValue((byte) 0);
        deviceDisplay.add(message);
        slot = factory.createSpacer(0);
		slot.setHeight(15);
        deviceDisplay.add(slot);
		// The button row uses container style 4 and layout 6, the same pair the text-and-picture
		// screen uses for its button row.
		Container buttonRow = factory.createContainer(4);
        deviceDisplay.add((Component) buttonRow);
        buttonRow.setLayout(factory.createLayout(6));
        BoundedItem button = factory.createBoundedItem(1, cache.getString(7));
        button.setStyle(((LnfFactory) factory.getLookAndFeel()).createButtonStyle(-1, factory));
        button.setImages(10849, 10848);
        
        // The image from getImageId(false) is loaded only to read its size, which the button then
        // takes as its own height and width.
        Display2 iconImg = factory.loadImage(button.getImageId(false), 0, factory.getImageResources());

        button.setHeight(iconImg.getHeight());
        button.setWidth(iconImg.getWidth());
        button.setAlignment(17);
        buttonRow.add(button);

        root.add((Component) deviceDisplay);

		// Two commands go on the button: id 1 labelled with string 7, and id 2 labelled with
		// string 6. Each is placed at its own Y value.
		UiComponent btn = factory.createCommand(1, cache.getString(7), 4, 1);
        button.addCommand(btn, btn.getY());

        btn = factory.createCommand(2, cache.getString(6), 2, 2);
        button.addCommand(btn, btn.getY());

        return model;
    }

    @Override
    public Focusable findCachedView(int screenId) {
        Focusable view;
        switch (screenId) {
            case -2147472642:
                view = UiWidgetFactory.getInstance().createMessageBox(-1, 6059, -1, 0, this).asFocusable();
                break;
            case -2147472633: {
                ResourceStore cache = audioSession.getResourceCacheBase();
                AppSettings.getInstance();
                String title = cache.getString(706);
                // Options 3 and 1 pair with strings 33 and 32 in that order, and 3 is passed again
                // after the arrays.
                view = UiWidgetFactory.getInstance().createMenuWithOptions(title,
                    new int[] {
                    	3, 1
                    }, new String[] {
                    	cache.getString(33), cache.getString(32)
                	}, 3, this).build();
                break;
            }
            case -2147472632: {
                // Maps the network status byte to a message: 0 to 24027, 1 to 24032, 2 to 24029, 3
                // to 24030 and 4 to 24028. Any other value keeps the default 24026. This branch
                // reads its string from the application's resource store, not from audioSession.
                byte status = AppHolder.getInstance().getNetworkStatus();
                int messageId = 24026;
                if (status == 0) {
                    messageId = 24027;
                } else if (status == 4) {
                    messageId = 24028;
                } else if (status == 2) {
                    messageId = 24029;
                } else if (status == 1) {
                    messageId = 24032;
                } else if (status == 3) {
                    messageId = 24030;
                }
                BaseApplication.getInstance();
                ResourceStore cache = BaseApplication.getResources();
                view = UiWidgetFactory.getInstance().createTitledItem(cache.getString(messageId), 3, 7, 3,
                    this).build();
                break;
            }
            case -2147472630:
                view = UiWidgetFactory.getInstance().createMessageBox(-1, 6058, -1, 0,
                    this).asFocusable();
                break;
            case -2147472629: {
                ResourceStore cache = audioSession.getResourceCacheBase();
                // The dialog text is string 2 with three dots appended. It is built through the
                // application's toolkit rather than uiContainer.
                view = ((UiFactory) BaseApplication.getInstance().getToolkit()).createProgressDialog(0, cache.getString(2) + "...", this).asFocusable();
                break;
            }
            default:
                view = null;
                break;
        }
        return view;
    }

	/**
	 * Builds the splash screen from values that must already be in context: the menu text and up
	 * to four images. The background is always added, and the text area is added last. Missing
	 * logo entries are skipped by the null checks below, but the background and text are used as
	 * found.
	 */
	protected Model buildMainScreen() {
        String mainMenuText = (String) context.get(KEY_MAIN_TEXT);
        Display2 splashScreenBg = (Display2) context.get(KEY_BACKGROUND);
        Display2 headerLogo = (Display2) context.get(KEY_TELE_ATLAS_LOGO);
        Display2 footerLogo1 = (Display2) context.get(KEY_PROVIDER_LOGO);
        Display2 footerLogo2 = (Display2) context.get(KEY_CORNER_LOGO);
        
        UiFactory factory = (UiFactory) uiContainer;
        // Uses the class screenId as the model id, as buildAccountScreen does.
        ScrollableText model = factory.createSwitchWidget(EntryMenuScreen.screenId, true);
        LayoutManager switchboard = factory.createLayout(0);
        model.getContent().setLayout(switchboard);
        model.setLayoutStyle(95);
        Container root = model.getContent();
        ImageHolder splash = factory.createImage(0, splashScreenBg);
        root.add(splash);
        root.setLocation(0, 0);
        root.setSize(-1, -1);
        
		int menuFont = 4;
		int height;
		int menuTop;

        // The screen size is equal or above 360
        if (factory.getCanvasHeight() >= 360) {
            height = 135;
            menuTop = 65;
            menuFont = 1;
        } else {
            height = 120;
            menuTop = 60;
        }

        // textTop is the canvas height less a 20-pixel margin and the band height, and the text Y
        // adds menuTop back. Example: a 360-high canvas gives 360 - 20 - 135 = 205 and Y = 270. A
        // 320-high canvas gives 320 - 20 - 120 = 180 and Y = 240.
        int textTop = factory.getCanvasHeight() - 20 - height;
        
        ValueEditor message = factory.createTextArea(0, mainMenuText);
        message.setFont(factory.getFont(menuFont));
        message.setWidth(factory.getCanvasWidth() - 20);
        message.setHeight(100);
        // Centres the area, which is 20 pixels narrower than the canvas. On a 480-wide canvas that
        // is 240 - 230 = 10.
        message.setX(factory.getCanvasWidth() / 2 - message.getWidth() / 2);
        message.setY(menuTop + textTop);
        message.setByteValue((byte) 1);
        message.setFocusable(false);
        
        // Logos are added only while the ready setting is false; once it is true, the screen shows
        // the background and text alone.
        if (!AppSettings.getInstance().ready) {
	
        // The user name is compared with a fixed name, ignoring case. A match puts headerLogo at
        // the bottom-left; otherwise footerLogo1 takes that place, so at most one of the two
        // appears. footerLogo2 is pinned to the bottom-right in both cases.
        boolean isTeleAtlas = "Tele Atlas".equalsIgnoreCase(UserAccountCache.getUserName());
        if (isTeleAtlas && headerLogo != null) {
        	ImageHolder header = factory.createImage(0, headerLogo);
        	header.setX(0);
        	// Logo positions use the audioSession screen size, while the text area uses the
        	// factory canvas size.
        	header.setY(audioSession.getScreenHeight() - headerLogo.getHeight());
        	model.getContent().add(header);
        }
        
        if (!isTeleAtlas && footerLogo1 != null) {
        	ImageHolder footer = factory.createImage(0, footerLogo1);
        	footer.setX(0);
        	footer.setY(audioSession.getScreenHeight() - footerLogo1.getHeight());
        	model.getContent().add(footer);
        }

        if (footerLogo2 != null) {
        	ImageHolder footer = factory.createImage(0, footerLogo2);
        	footer.setX(audioSession.getScreenWidth() - footerLogo2.getWidth());
        	footer.setY(audioSession.getScreenHeight() - footerLogo2.getHeight());
        	model.getContent().add(footer);
        }
        }

        // The text area is added after every image, making it the last child of the content.
        model.getContent().add(message);

        return model;
    }
    
	@Override
	protected Model refreshView(int screenId, Model model) {
		switch (screenId) {
			case -2147472642:
	            if (context.isSet(EntryKeys.KEY_CONNECTED)) {
	                Object iconObj = context.get(EntryKeys.KEY_ICON_HOLDER);
	                // These instanceof tests let the update pass over an entry that is missing or
	                // of another type, since null fails instanceof.
	                if (iconObj instanceof ImageHolder) {
	                    ResourceStore cache = audioSession.getResourceManager();
	                    UiFactory factory = (UiFactory) uiContainer;
	        			AppSettings.getInstance();
	        			ServerProxyRegistry.getInstance();
	        			Display2 icon = factory.loadImage(10875, 0, cache);
	                    ((ImageHolder) iconObj).setImage(icon);
	        		}
	                Object sliderObj = context.get(EntryKeys.KEY_PROGRESS);
	                if (sliderObj instanceof Slider) {
	                    ((Slider) sliderObj).setValue(50);
	        		}
	        	}
	            break;
	        case -2147472638:
	            return buildStatusScreen();
	        default:
	            break;
		}
		return null;
	}

    /**
     * Appends five children to parent: a 1-pixel hash widget in its own container, button 10103, a
     * second such spacer, button 10102, and a last spacer. All three widgets are made from the
     * same Hashtable, which maps LOCK_A to the browser screen.
     */
    protected final void addMenuItems(Container parent, UiFactory factory, ResourceStore cache) {
        Hashtable focusEntry = new Hashtable();
        focusEntry.put(Component.LOCK_A, ScreenRegistry.browserScreen);
        Component e = factory.createHashWidget(0, focusEntry);
        e.setHeight(1);
        Container container = factory.createContainer(0);
        container.add(e);
        parent.add((Component) container);

        parent.add(createButton(10103, cache.getString(2214)));

        e = factory.createHashWidget(0, focusEntry);
        e.setHeight(1);
        container = factory.createContainer(0);
        container.add(e);
        parent.add((Component) container);

        parent.add(createButton(10102, cache.getString(2215)));

        e = factory.createHashWidget(0, focusEntry);
        e.setHeight(1);
        container = factory.createContainer(0);
        container.add(e);
        parent.add((Component) container);
    }

    @Override
    public int checkEvent(int eventId, InputEvent event) {
        int code;
        switch (eventId) {
            case -2147472646:
                code = checkTripleTap(event);
                // A completed gesture returns 10101 at once, before the key code is tested.
                if (code == -1) {
                    if ((event.getType() == 2) && (event.getKeyCode() == -7)) {
                        return 3;
                    }
                    break;
                }
                return code;
            case -2147472642:
            case -2147472636:
                if ((event.getType() == 2) && (event.getKeyCode() == -7)) {
                    return 3;
                }
                break;
            case 11014:
                if ((code = checkTripleTap(event)) != -1) {
                    return code;
                }
                break;
            default:
                break;
        }
        // Reached by break from each case that produced no answer, and by ids with no case at all.
        code = super.checkEvent(eventId, event);
        return code;
    }

    /**
     * Tap state for checkTripleTap, kept across events for the life of this object; firstTapTime
     * holds milliseconds from System.currentTimeMillis.
     */
    private int tapCount = 0;
    private long firstTapTime = 0;
    /**
     * Side, in pixels, of the top-right square where touches count as taps.
     */
    private int cornerSize = 80;

    /**
     * Builds the connecting screen: an icon chosen by the weather proxy's connected flag (10875
     * when set, 10874 otherwise), a stretched band below it, a text label and a progress slider.
     * The icon holder and slider go into context under KEY_ICON_HOLDER and KEY_PROGRESS so
     * refreshView can reach them later.
     */
    protected Model buildAccountScreen() {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore cache = audioSession.getResourceManager();

        AppSettings.getInstance();
        Display2 bgImage = factory
            .loadImage(ServerProxyRegistry.getInstance().getWeather().connected ? 10875 : 10874, 0, cache);
        Display2 gpsBgImage = factory.loadImage(10876, 0, cache);
        ScrollableText model = factory.createCheckWidget(EntryMenuScreen.screenId, true);
        LayoutManager switchboard = factory.createLayout(0);
        model.getContent().setLayout(switchboard);
        model.setLayoutStyle(95);
        Container root = model.getContent();

        ImageHolder image = factory.createImage(0, bgImage);
        context.put(EntryKeys.KEY_ICON_HOLDER, image);
        // Subtraction binds tighter than >>, so this is (canvas width - icon width) / 2. A
        // 480-wide canvas and a 200-wide icon give 140.
        image.setX(factory.getCanvasWidth() - bgImage.getWidth() >> 1);
        root.add(image);

        root.setLocation(0, 0);
        root.setSize(-1, -1);
        ImageHolder gpsBg = factory.createImage(0, audioSession.getGpsScreen()
                .stretch(gpsBgImage, gpsBgImage, gpsBgImage, factory.getCanvasWidth()));
        // The band starts right under the icon. It is stretched to the canvas width, with image
        // 10876 passed for all three parts.
        gpsBg.setY(bgImage.getHeight());
        root.add(gpsBg);
        
        int progressHeight;
        int progressTop;

        // The screen size is equal or above 360
        if (factory.getCanvasHeight() >= 360) {
            progressHeight = 40;
            progressTop = 35;
        } else {
            progressHeight = 26;
            progressTop = 23;
        }

        // The slider top is canvas height - 20 - progressHeight, the same value as textTop, and
        // the label sits progressTop pixels above it. Example: a 360-high canvas gives 300 for the
        // slider and 265 for the label; a 320-high one gives 274 and 251.
        int textTop = factory.getCanvasHeight() - 20 - progressHeight;

        String connectText = audioSession.getResourceCacheBase().getString(748);
        TextComponent wait = factory.createLabel(connectText, 0);
        TextRenderer bgFont = factory.getFont(7);
        int textWidth = bgFont.stringWidth(connectText);
        wait.setFont(bgFont);
        // The text is measured with font 7, the same font set on the label just above, so the
        // width used for centring is that font's width.
        wait.setX(factory.getCanvasWidth() - textWidth >> 1);
        wait.setY(textTop - progressTop);
        wait.setBackgroundColors(0xFF000000, 0xFF000000);
        wait.setForegroundColors(0xFFFFFF, 0xFFFFFF);
        wait.setFocusable(false);

        LnfFactory lnf = (LnfFactory) factory.getLookAndFeel();
        Slider progress = factory.createSlider(0);
		progress.setStep(800);
        context.put(EntryKeys.KEY_PROGRESS, progress);
        progress.setWidth(factory.getCanvasWidth() - 20);
        progress.setHeight(20);
        progress.setX(factory.getCanvasWidth() / 2 - progress.getWidth() / 2);
        progress.setY(factory.getCanvasHeight() - progress.getHeight() - progressHeight);
        progress.setStyle(lnf.createProgressStyle(factory));
        progress.setFocusable(false);
        model.getContent().add(wait);
        model.getContent().add(progress);
        return model;
    }

    @Override
    protected final boolean consumeEvent(InputEvent event) {
        if (event.getType() == 7 && (Character.toUpperCase(event.getCharacter()) == 'F')) {
            return true;
        }
        else if (event.getEventType() == 10102 && !AppController.getInstance().busy) {
            AppController.getInstance().resume();
            return true;
        }
        else {
            return super.consumeEvent(event);
        }
    }

    /**
     * Builds screen 11014: a title, a text in a focus panel that maps LOCK_B to the map screen, a
     * choice item with event 10104 and its own command, and a list panel holding the two menu
     * buttons from addMenuItems. Spacers of 1, 4, 5 and 10 pixels separate the parts, and the
     * 1-pixel one is set focusable.
     */
    protected Model buildOptionsScreen() {
        UiFactory factory = (UiFactory) uiContainer;
        ResourceStore cache = audioSession.getResourceManager();

        ScrollableText model = factory.createSwitchWidget(0, true);
        model.setLayoutStyle(95);
        NamedItem title = factory.createTitle(0, cache.getString(2210));
        model.getTitleBar().add(title);
        Container root = model.getContent();
        Component slot = factory.createSpacer(0);
		slot.setFocusable(true);
        slot.setHeight(1);
        root.add(slot);

        slot = factory.createSpacer(0);
		slot.setHeight(4);
        root.add(slot);

        Hashtable focusEntry = new Hashtable();
        focusEntry.put(Component.LOCK_B, ScreenRegistry.mapScreen);
        Container listPanel = factory.createFocusPanel(0, focusEntry);
        ValueEditor prompt = factory.createTextArea(0, cache.getString(2211));
        prompt.setFont(factory.getFont(7));
        prompt.setPadding(0x0f, 0x0f, 0x14, 0x00);
        prompt.setByteValue((byte) 3);
        listPanel.add(prompt);
        root.add((Component) listPanel);

        slot = factory.createSpacer(0);
		slot.setHeight(5);
        root.add(slot);
        
        Container systemHolder = uiContainer.createContainer(0);
    	systemHolder.setLayout(uiContainer.createLayout(6));
        systemHolder.setAlignment(1);
		
		ByteValueItem imageCheck = factory.createChoice(10104, cache.getString(2212), (byte) 0);
		imageCheck.setCommand(uiContainer.createCommand(10104, cache.getString(2213), 4, 1), 1);
		
        systemHolder.add(imageCheck);
        root.add((Component) systemHolder);
        
        slot = factory.createSpacer(0);
		slot.setHeight(10);
        root.add(slot);
        
        Container guidanceBlock = createListPanel();
        // The inner holder with layout 1 is placed in the list panel, and addMenuItems then fills
        // it.
        Container systemHolder_ = uiContainer.createContainer(0);
    	systemHolder_.setLayout(uiContainer.createLayout(1));
        guidanceBlock.add((Component) systemHolder_);
        
        addMenuItems(systemHolder_, factory, cache);

        root.add((Component) guidanceBlock);
        return model;
    }

    @Override
    protected final Model createView(int screenId) {
		Model model;
		switch (screenId) {
	        case -2147472646: {
	        	model = buildMainScreen();
	            break;
	        }
	        case -2147472645: {
	            UiFactory factory = (UiFactory) uiContainer;
	            ResourceStore cache = audioSession.getResourceCacheBase();
	            ScrollableText helpModel = factory.createSwitchWidget(0, true);
	            helpModel.setLayoutStyle(95);
	            NamedItem title = factory.createTitle(0, cache.getString(749));
	            helpModel.getTitleBar().add(title);
	            Container root = helpModel.getContent();
	            TextRenderer textFont = factory.getFont(7);
	            TextRenderer highlightFont = factory.getFont(8);

	            Component slot = factory.createSpacer(0);
	            slot.setHeight(15);
	            root.add(slot);

	            ValueEditor intro = factory.createTextArea(0, cache.getString(3065));
	            intro.setFont(factory.getFont(7));
	            intro.setPadding(8, 2, 4, 4);
	            intro.setFocusable(false);
	            intro.setByteValue((byte) 0);
	            root.add(intro);

	            slot = factory.createSpacer(0);
	            slot.setHeight(5);
	            root.add(slot);

	            Container hintRow = factory.createContainer(0);
	            hintRow.setLayout(factory.createLayout(0));
	            Display2 hintIcon = factory.loadImage(10887, 0, factory.getImageResources());
	            ValueEditor hint = factory.createTextArea(0, cache.getString(3066));
	            hint.setFont(factory.getFont(7));
	            hint.setHighlightFont(highlightFont);
	            hint.setPadding(8, 2, 4, 4);
	            hint.setFocusable(false);
	            hint.setByteValue((byte) 0);
	            hintRow.add(hint);
	            hint.setX(0);
	            hint.setY(0);
	            ImageHolder hintImage = factory.createImage(0, hintIcon);
	            hintRow.add(hintImage);
	            // The hint icon's offset inside its row depends on the token setting: exactly
	            // "480X360" puts it at (146, 31), and any other value at (45, 27). The row height
	            // below is twice font 7's height plus 10, so a 16-pixel font gives 42.
	            int iconX = AppSettings.getInstance().token.equals("480X360") ? 146 : 45;
	            int iconY = AppSettings.getInstance().token.equals("480X360") ? 31 : 27;
	            hintImage.setX(iconX);
	            hintImage.setY(iconY);
	            hintRow.setHeight((textFont.getHeight() << 1) + 10);
	            root.add((Component) hintRow);

	            slot = factory.createSpacer(0);
	            slot.setHeight(5);
	            root.add(slot);

	            Container pictureRow = factory.createContainer(0);
	            pictureRow.setLayout(factory.createLayout(6));
	            ImageHolder picture = factory.createImage(0, factory.loadImage(10888, 0, factory.getImageResources()));
	            picture.setAlignment(17);
	            pictureRow.add(picture);
	            root.add((Component) pictureRow);

	            slot = factory.createSpacer(0);
	            slot.setHeight(5);
	            root.add(slot);

	            Container buttonRow = factory.createContainer(4);
	            root.add((Component) buttonRow);
	            buttonRow.setLayout(factory.createLayout(6));
	            BoundedItem button = factory.createBoundedItem(1, cache.getString(3006));
	            button.setStyle(((LnfFactory) factory.getLookAndFeel()).createButtonStyle(-1, factory));
	            button.setImages(10849, 10848);
	            Display2 buttonImage = factory.loadImage(button.getImageId(false), 0, factory.getImageResources());
	            button.setHeight(buttonImage.getHeight());
	            button.setWidth(buttonImage.getWidth());
	            button.setAlignment(17);
	            buttonRow.add(button);

	            // Three commands go on the one button: id 1 with string 7, id 1 again with string
	            // 3006 and a last argument of 0, and id 2 with string 6.
	            UiComponent command = factory.createCommand(1, cache.getString(7), 4, 1);
	            button.addCommand(command, command.getY());
	            command = factory.createCommand(1, cache.getString(3006), 4, 0);
	            button.addCommand(command, command.getY());
	            command = factory.createCommand(2, cache.getString(6), 2, 2);
	            button.addCommand(command, command.getY());
	            model = helpModel;
	            break;
	        }
	        case -2147472642: {
	        	model = buildAccountScreen();
	            break;
	        }
	        case -2147472638: {
	            model = buildStatusScreen();
	            break;
	        }
	        case 11014: {
	            model = buildOptionsScreen();
	            break;
	        }
	        case 11017: {
	            UiFactory factory = (UiFactory) uiContainer;
	            ResourceStore cache = audioSession.getResourceManager();
	            ScrollableText fenvovelModel = factory.createSwitchWidget(0, true);
	            fenvovelModel.setLayoutStyle(95);
	            NamedItem title = factory.createTitle(0, cache.getString(2219));
	            fenvovelModel.getTitleBar().add(title);
	            Container root = fenvovelModel.getContent();
	            Component slot = factory.createSpacer(0);
	            slot.setFocusable(true);
	            slot.setHeight(1);
	            root.add(slot);

	            new Hashtable().put(Component.LOCK_B, ScreenRegistry.mapScreen);
	            ValueEditor prompt = factory.createTextArea(0, cache.getString(2220));
	            prompt.setFont(factory.getFont(7));
	            prompt.setPadding(15, 15, 20, 0);
	            prompt.setByteValue((byte) 3);
	            root.add(prompt);

	            slot = factory.createSpacer(0);
	            slot.setHeight(15);
	            root.add(slot);

	            Container buttonsRow2 = uiContainer.createContainer(0);
	            buttonsRow2.setLayout(uiContainer.createLayout(1));
	            root.add((Component) buttonsRow2);

	            Hashtable focusEntry2 = new Hashtable();
	            focusEntry2.put(Component.LOCK_A, ScreenRegistry.browserScreen);
	            Component link = factory.createHashWidget(0, focusEntry2);
	            link.setHeight(1);
	            Container linkHolder = factory.createContainer(0);
	            linkHolder.add(link);
	            buttonsRow2.add((Component) linkHolder);

	            buttonsRow2.add(createButton(10105, cache.getString(2221)));

	            link = factory.createHashWidget(0, focusEntry2);
	            link.setHeight(1);
	            linkHolder = factory.createContainer(0);
	            linkHolder.add(link);
	            buttonsRow2.add((Component) linkHolder);

	            int eventId;
	            int labelId;
	            // When KEY_RESUMABLE is set, the second button raises 10102, which consumeEvent
	            // turns into a resume, with label 2215. Otherwise it raises 10106 with label 2222.
	            if (context.isSet(EntryKeys.KEY_RESUMABLE)) {
	                eventId = 10102;
	                labelId = 2215;
	            } else {
	                eventId = 10106;
	                labelId = 2222;
	            }
	            buttonsRow2.add(createButton(eventId, cache.getString(labelId)));

	            link = factory.createHashWidget(0, focusEntry2);
	            link.setHeight(1);
	            linkHolder = factory.createContainer(0);
	            linkHolder.add(link);
	            buttonsRow2.add((Component) linkHolder);

	            // The row's children are link, button, link, button, link, so index 1 gives
	            // initial focus to the first button, event 10105.
	            buttonsRow2.setFocusIndex(1);
	            model = fenvovelModel;
	            break;
	        }
	        default: {
	            model = null;
	            break;
	        }
		}
        return model;
    }

    @Override
    public boolean isFlagged(int screenId) {
        boolean result;
        switch (screenId) {
            case -2147472646:
            case -2147472645:
            case -2147472638:
            case -2147472642: {
                result = false;
                break;
            }
            default: {
                result = super.isFlagged(screenId);
            }
        }
        return result;
    }

	/**
	 * Makes the background panel for the options list. It uses an image look and feel, passes
	 * image 650 as both background arguments, and sets a height of 2147483646, one below
	 * Integer.MAX_VALUE.
	 */
	protected final Container createListPanel() {
	    UiFactory factory = (UiFactory) uiContainer;
	   	Container panel = uiContainer.createContainer(0); 
	   	panel.setLookAndFeel(new ImageLnf(uiContainer));
	   	
		Display2 section = factory.loadImage(650, 0, factory.getImageResources());
        panel.setBackground(section, section);

        panel.setHeight(2147483646);
    	return panel; 
	}
}
