/*
 * Builds the Android screens of the entry flow. These are a main menu with region-dependent
 * branding, an account screen topped by a status panel (header image plus banner text) with a
 * progress slider, and an options screen. buildStatusScreen stores its header and banner in
 * fields. refreshView later patches them in place when the command is -2147472642, which only has
 * an effect after buildAccountScreen has built the panel. pendingIndex carries a slider value into
 * the next account-screen build, and the slider is published in the context under KEY_PROGRESS. On
 * event 55, for certain region and device pairs, acceptEvent rebuilds the status panel and swaps
 * it into the live screen.
 */
package com.fenvovel.module.entry.android;

import android.os.Build;

import com.fenvovel.app.ScreenRegistry;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Container;
import com.fenvovel.framework.uilite.ImageHolder;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Slider;
import com.fenvovel.framework.uilite.TextComponent;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.entry.EntryMenuScreen;
import com.fenvovel.serverproxy.wrapper.UserAccountCache;
import com.fenvovel.ui.uilite.BaseActivity;
import com.fenvovel.ui.uilite.ByteValueItem;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.KeyCodes;
import com.fenvovel.ui.uilite.LnfFactory;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.ScrollableText;
import com.fenvovel.ui.uilite.NamedItem;
import com.fenvovel.ui.uilite.UiFactory;
import com.fenvovel.ui.uilite.ValueEditor;
import com.fenvovel.ui.uilite.android.FontSizeProvider;
import com.fenvovel.ui.uilite.android.lnf.ImageLnf;

import java.util.Hashtable;

public class AndroidEntryView extends EntryMenuScreen {

	/**
	 * Progress slider made by buildAccountScreen; reset to null at the start of each build and
	 * then replaced.
	 */
	protected Slider selectedItem = null;

	/** Attribute keys: the header image and banner text ids of the status screen, as StartupFlow and the sync tasks put them. */
	protected static final Object headerImageKey = KEY_STARTUP_TEXT;
	static final Object bannerTextKey = KEY_STARTUP_TIP;
	/** Attribute keys: the ids that command -2147472642 patches in place (-1 leaves that part as is). */
	static final Object headerImageIdKey = KEY_STARTUP_TEXT;
	static final Object bannerTextIdKey = KEY_STARTUP_TIP;

	public AndroidEntryView(AudioHost audioHost, Toolkit toolkit) {
		super(audioHost, toolkit);
		// -1 means no slider value is waiting to be applied.
		this.pendingIndex = -1;

	}

	/**
	 * Banner of the most recently built status panel; null until buildStatusScreen has run, which
	 * is why refreshView checks it.
	 */
	private ValueEditor banner;

	/**
	 * Each call creates a new header and banner and overwrites both fields, so refreshView always
	 * patches the newest panel. The header sits directly in the root (border style 1) only in
	 * landscape, with a size class of 11 or less, on a sameRow device; otherwise it is wrapped in
	 * its own image container (border style 2).
	 */
	private Container buildStatusScreen() {
		ResourceStore resource = audioSession.getResourceManager();
		UiFactory factory = (UiFactory) uiContainer;
		Container root = factory.createContainer(0);
		root.setX(Integer.MAX_VALUE);
		root.setLocation(-1, -1);

		Container container = factory.createContainer(0);
		header = factory.createImageHolder(
				0, factory.createImageWidget(
						context.getIntOrMinusOne(headerImageKey),
						0, resource));
		// sameRow becomes true only when the region and Build.DEVICE match one of the two
		// region/device pairs tested below.
		boolean sameRow = false;
		if ("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {

			FontSizeProvider.getInstance();
			if (Build.DEVICE.equals("chacha"))
				sameRow = true;
			else
				sameRow = false;
		}

		if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)
				|| "sprint"
						.equalsIgnoreCase(AppSettings.getInstance().region)) {
			FontSizeProvider.getInstance();
			if (Build.DEVICE.equals("hwm650"))
				sameRow = true;

		}
		boolean sameLine = false;
		// Height below width means landscape.
		if (FontSizeProvider.getInstance().getScreenHeight() < FontSizeProvider
				.getInstance().getScreenWidth()
				&& FontSizeProvider.getInstance().getScreenSizeClass() <= 11
				&& sameRow) {
			root.setBorderStyle(factory.createBorderStyle(1));
			root.addChild(header);
			sameLine = true;
		} else {
			root.setBorderStyle(factory.createBorderStyle(2));

			container.setHeight(Integer.MAX_VALUE);
			container.setIndex(3);
			container.setLookAndFeel(new ImageLnf(uiContainer));
			container.setLocation(-1, -1);
			container.addChild(header);
			root.addChild((Component) container);
		}

		TextRenderer renderer = ElementFactory
				.create(factory, 144);
		TextRenderer fR = ElementFactory.create(factory, 148);

		// Bottom padding is scaled down by 20; for example, 100 gives 5.
		int padding = ScreenHolder.getScreen().getPaddingBottom() / 20;

		banner = factory.createStringWidget(0,
				resource.getString(context.getIntOrMinusOne(bannerTextKey)));
		banner.setRenderer(renderer);
		banner.setFocusRenderer(fR);

		banner.setBounds(padding, 5,
				renderer.getDescent() / 2, 0);
		banner.setLocation(-1, -1);
		banner.setEditable(true);
		banner.setX(Integer.MAX_VALUE);
		banner.setViewEnabled(false);
		root.addChild(banner);

		// In the same-line layout, a simple widget is appended after the banner.
		if (sameLine)
			root.addChild(factory
					.createSimpleWidget(0));

		return root;
	}

	@Override
	protected final Model buildMainScreen() {

		ResourceStore store = audioSession.getResourceManager();

		String brand = (String) context
				.get(KEY_MAIN_TEXT);
		Display2 brandd = (Display2) context
				.get(KEY_BACKGROUND);

		Display2 brandForSubtitel = (Display2) context
				.get(KEY_TELE_ATLAS_LOGO);

		Display2 brandForNormalText = (Display2) context
				.get(KEY_PROVIDER_LOGO);

		Display2 brandBackGroud = (Display2) context
				.get(KEY_CORNER_LOGO);

		UiFactory factory = (UiFactory) uiContainer;
		ScrollableText root = factory.createScreen(screenId, true);
		Container pContainer = root.getContainer();

		ImageLnf lnf = new ImageLnf(uiContainer);
		lnf.setHighlighted(true);
		pContainer.setLookAndFeel(lnf);

		pContainer.setImages(brandd, brandd);
		pContainer.setLocation(0, 0);
		pContainer.setLocationAt(-1, -1);

		Hashtable ht = new Hashtable();
		// The hash widget links to the search screen through LOCK_B.
		ht.put(Component.LOCK_B, ScreenRegistry.searchScreen);

		pContainer.addChild(factory.createHashWidget(0, ht));

		TextRenderer fR = ElementFactory.create(uiContainer, 142);

		boolean rogersPoweredBy = ("Rogers")
				.equalsIgnoreCase(AppSettings.getInstance().region);
		boolean fidoPoweredBy = ("Fido")
				.equalsIgnoreCase(AppSettings.getInstance().region);
		boolean usccPoweredBy = "USCC"
				.equalsIgnoreCase(AppSettings.getInstance().region);
		boolean bellMobPoweredBy = ("BellMob")
				.equalsIgnoreCase(AppSettings.getInstance().region);

		// The subtitle is skipped for four region values; one region gets a distinct text color.
		if (!(usccPoweredBy || rogersPoweredBy || fidoPoweredBy||bellMobPoweredBy)) {
			ValueEditor subtitle = factory.createStringWidget(
					0, brand);
			subtitle.setRenderer(fR);
			subtitle.setBounds(10, 10, 0, 0);
			subtitle.setByteValue((byte) 1);

			if ("cingular"
					.equalsIgnoreCase(AppSettings.getInstance().region))
				subtitle.setColors(-10066330, -10066330);
			else
				subtitle.setColors(-1, -1);
			subtitle.setViewEnabled(false);

			pContainer.addChild(subtitle);

		}

		boolean sprintPoweredBy = ("SprintPCS")
				.equalsIgnoreCase(AppSettings.getInstance().region);
		boolean boostPoweredBy = "Boost"
				.equalsIgnoreCase(AppSettings.getInstance().region);
		Component topHeader = factory.createHeaderWidget(
				0, "");
		topHeader.setX(Integer.MAX_VALUE);

		pContainer.addChild(topHeader);
		// A logo container, as wide as the chosen logo, is added only for two region values; the
		// image depends on the account user name.
		if (sprintPoweredBy || boostPoweredBy) {

			Container logoContainer = factory
					.createContainer(0);
			logoContainer.setLookAndFeel(new ImageLnf(uiContainer));
			Display2 logo;
			if ("Navteq".equalsIgnoreCase(UserAccountCache
					.getUserName())) {
				logo = factory.createImageWidget(
						KeyCodes.NAVTEQ_LOGO,
						0, store);
			} else {
				logo = factory.createImageWidget(
						KeyCodes.OTHER_LOGO, 0,
						store);
			}
			int logoWidth = logo.getWidth();
			logoContainer.setImages(logo, logo);
			logoContainer.setX(logoWidth);
			logoContainer.setLocation(0, 0);
			logoContainer.setLocationAt(-1, -1);
			pContainer.addChild((Component) logoContainer);
			pContainer.setIndex(32);
		}

		// The top container, holding branding, a settings link and an optional corner image, is
		// built only while settings are not ready and the region is none of the seven checked
		// above.
		if (!AppSettings.getInstance().ready && !sprintPoweredBy
				&& !boostPoweredBy&& !usccPoweredBy&&
				!rogersPoweredBy && !fidoPoweredBy && !bellMobPoweredBy) {
			Container topContainer = factory.createContainer(0);
			topContainer.setBorderStyle(factory.createBorderStyle(1));
			pContainer.addChild((Component) topContainer);
			boolean teleAtlas = ("Tele Atlas")
					.equalsIgnoreCase(UserAccountCache.getUserName());
			// Exactly one of the two branding images is considered, chosen by user name, and is
			// skipped if null.
			if (teleAtlas&& brandForSubtitel != null) {

				topContainer.addChild(factory.createImageHolder(
						0,
						brandForSubtitel));

			}
			if (!teleAtlas && brandForNormalText != null) {
				topContainer.addChild(factory.createImageHolder(
						0,
						brandForNormalText));
			}
			ht = new Hashtable();
			ht.put(Component.LOCK_A,
					ScreenRegistry.settingsScreen);
			topContainer.addChild(factory.createHashWidget(
					0, ht));

			// add power by image
			if (null != brandBackGroud) {
				topContainer.addChild(factory.createImageHolder(
						0,
						brandBackGroud));
			}
		}
		return root;

	}

	@Override
	protected final Model refreshView(int command, Model originScreen) {
		if (command == -2147472642) {
			int headerId = context.getIntOrMinusOne(headerImageIdKey);
			int bannerId = context.getIntOrMinusOne(bannerTextIdKey);
			boolean processedAnything = headerId != -1
					|| bannerId != -1;

			if (processedAnything) {
				UiFactory factory = (UiFactory) uiContainer;
				ResourceStore store = audioSession.getResourceManager();
				if (headerId != -1 && header != null) {
					header.setChildListener(factory.createImageWidget(headerId,
							0, store));
				}
				if (bannerId != -1 && banner != null) {
					banner.setText(store.getString(bannerId));
				}
			}

			return null;
		}

		return super.refreshView(command, originScreen);
	}

	protected ImageHolder header;

	@Override
	protected final void onViewShown(Model model, int command) {
		if (command == -2147472642) {

		} else {
			if (ScreenHelper.getInstance().orientation != -1) {
				ScreenHelper.getInstance().setOrientation(-1);
			}
		}
	}

	/**
	 * Slider value to apply on the next buildAccountScreen; it is applied once and then reset to
	 * -1.
	 */
	protected int pendingIndex;

	@Override
	protected Model buildAccountScreen() {
		UiFactory factory = (UiFactory) uiContainer;
		audioSession.getResourceManager();
		ScrollableText root = factory.createSwitchWidget(screenId, true);
		root.setMaxLines(95);

		Container pContanier = root.getContainer();
		pContanier.addChild((Component) buildStatusScreen());
		pContanier.setLocation(0, 0);
		pContanier.setLocationAt(-1, -1);

		Container container = factory.createContainer(0);
		container.setBorderStyle(factory.createBorderStyle(6));
		container.setIndex(1);
		container.setBounds(0, 0, 0, 5);

		pContanier.addChild((Component) container);
		TextComponent header = factory.createStringLabel(audioSession
				.getResourceCacheBase().getString(748),
				0);

		header.setIndex(17);
		header.setLength(Integer.MAX_VALUE);
		header.setFont(factory.createFont(7));
		header.setLocationAt(-16777216, -16777216);
		header.setLocation(16777215, 16777215);
		header.setViewEnabled(false);

		selectedItem = null;

		LnfFactory lnfFactory = (LnfFactory) factory.getLnfFactory();
		Hashtable ht = new Hashtable();
		ht.put(Component.LOCK_A, ScreenRegistry.routeScreen);
		selectedItem = factory.createSlider(0,
				ht);
		// The slider is stored under KEY_PROGRESS so other code can reach the current instance.
		selectedItem.setStep(800);
		context.put(KEY_PROGRESS,
				selectedItem);

		if (pendingIndex != -1) {
			selectedItem.setValue(pendingIndex);
			pendingIndex = -1;
		}

		selectedItem.setIndex(3);
		LookAndFeel icon = lnfFactory
				.createIconLnf(factory);
		selectedItem.setLookAndFeel(icon);
		selectedItem.setViewEnabled(false);

		Container header1 = factory.createContainer(0);
		header1.addChild(header);
		container.addChild((Component) header1);
		container.setIndex(3);
		container.addChild(selectedItem);

		boolean sameRow = false;
		if ("cingular".equalsIgnoreCase(AppSettings.getInstance().region)) {

			FontSizeProvider.getInstance();
			if (Build.DEVICE.equals("chacha"))
				sameRow = true;
			else
				sameRow = false;
		}

		if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)
				|| "sprint"
						.equalsIgnoreCase(AppSettings.getInstance().region)) {
			FontSizeProvider.getInstance();
			if (Build.DEVICE.equals("hwm650"))
				sameRow = true;
		}
		// Unless the device is a sameRow one, orientation is fixed to 0 while this screen is
		// active; sameRow devices keep rotating and get their panel rebuilt in acceptEvent.
		if (!sameRow)
			ScreenHelper.getInstance().setOrientation(0);

		return root;
	}

	@Override
	protected Model buildOptionsScreen() {
		UiFactory factory = (UiFactory) uiContainer;
		ResourceStore resource = audioSession.getResourceManager();
		ScrollableText root = factory.createScreen(
				0, true);
		root.setMaxLines(95);

		NamedItem topHeader = factory.createTitleLabel(
				0, resource.getString(2210));
		root.getTitleHolder().addChild(topHeader);
		Container pContainer = root.getContainer();

		Container container = factory.createLinkWidget(0);
		ValueEditor brand = factory.createStringWidget(
				0, resource.getString(2211));
		brand.setRenderer(factory.createFont(7));
		
		if (FontSizeProvider.getInstance()
				.getScreenSizeClass() == 10) {
			brand.setBounds(8, 8, 10, 0);
		} else {
		
			brand.setBounds(15, 15, 20, 0);
		}

		brand.setByteValue((byte) 3);
		container.addChild(brand);

		pContainer.addChild((Component) container);

		container.setX(Integer.MAX_VALUE);

		container = uiContainer.createContainer(0);
		container.setBorderStyle(uiContainer.createBorderStyle(6));

		container.setIndex(1);

		ByteValueItem ird = factory.createByteWidget(10104, resource.getString(2212), (byte) 0);

		ird.setItemAt(uiContainer.createCountedTextWidget(10104, resource
				.getString(2213), 4, 1), 1);

		container.addChild( ird);

		// Half the font descent; for example, a descent of 6 gives an offset of 3.
		int bottomOffset = factory.createFont(4)
				.getDescent() / 2;

		container.setBounds(0, 0, 0, bottomOffset);

		pContainer.addChild((Component) container);

		Container listPanel = createListPanel();
		container = uiContainer.createContainer(0);
		container.setBounds(0, 0, 8, 8);
		container.setBorderStyle(uiContainer.createBorderStyle(1));

		listPanel.addChild((Component) container);

		addMenuItems(container, factory, resource);

		pContainer.addChild((Component) listPanel);

		return root;
	}

	@Override
	public final boolean acceptEvent(InputEvent event) {
		switch (event.getType()) {

		case 55:
			boolean sameRow = false;
			if ("cingular"
					.equalsIgnoreCase(AppSettings.getInstance().region)) {

				FontSizeProvider.getInstance();
				if (Build.DEVICE.equals("chacha"))
					sameRow = true;
				else
					sameRow = false;
			}

			if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)
					|| "sprint"
							.equalsIgnoreCase(AppSettings.getInstance().region)) {
				FontSizeProvider.getInstance();
				if (Build.DEVICE.equals("hwm650"))
					sameRow = true;
			}
			// The rebuild happens only while the status state -2147472642 is current on a sameRow
			// device, since only that layout depends on orientation.
			if (context.currentState == -2147472642
					&& sameRow) {
				BaseActivity activity = (BaseActivity) AndroidDataManager
						.getInstance().context;

				Model entryView = (Model) activity
						.getScreen();

				Container root = entryView
						.getContainer();

				// replace the status panel at the top of the screen
				Container panel = buildStatusScreen();

				// Child 0 is removed before inserting, so index 0 holds the new panel; this relies
				// on buildAccountScreen adding the status panel first.
				root.removeChildAt(0);
				root.insertChild(0, panel);
			}

			break;

		default:
			break;
		}

		boolean handled = super.acceptEvent(event);

		return handled;
	}
}
