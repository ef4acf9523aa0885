package com.fenvovel.ui.uilite;

import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.thread.TaskScheduler;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.lnf.LookAndFeel;
import com.fenvovel.framework.uilite.lnf.MetricsProvider;
import com.fenvovel.framework.uilite.lnf.StyleApplier;
import com.fenvovel.framework.uilite.lnf.ThemeProvider;
import com.fenvovel.ui.uilite.android.lnf.AnimatedImageLnf;
import com.fenvovel.ui.uilite.android.lnf.BackgroundIconLnf;
import com.fenvovel.ui.uilite.android.lnf.BitmapLnf;
import com.fenvovel.ui.uilite.android.lnf.DoubleIconLnf;
import com.fenvovel.ui.uilite.android.lnf.HighlightLnf;
import com.fenvovel.ui.uilite.android.lnf.LayoutLnf;
import com.fenvovel.ui.uilite.android.lnf.ListItemLnf;
import com.fenvovel.ui.uilite.android.lnf.PagedListLnf;
import com.fenvovel.ui.uilite.android.lnf.ProgressLnf;
import com.fenvovel.ui.uilite.android.lnf.ProgressLnf2;
import com.fenvovel.ui.uilite.android.lnf.ScrollingTextLnf;
import com.fenvovel.ui.uilite.android.lnf.SimpleListLnf;
import com.fenvovel.ui.uilite.android.lnf.TextIconLnf;
import com.fenvovel.ui.uilite.android.lnf.TextListLnf;
import com.fenvovel.ui.uilite.android.lnf.TextLnf;
import com.fenvovel.ui.uilite.android.lnf.TiledListLnf;
import com.fenvovel.ui.uilite.android.lnf.TimedBackgroundLnf;

/**
 * The app's theme: the toolkit asks it for the look of labels, sliders, lists and screens, and
 * screens ask it for the look of buttons, fields and lists. Each call builds a new look for the
 * given toolkit, except the screen background, which is built once and runs on the scheduler.
 */
public class LnfFactory implements ThemeProvider {
	private final ResourceStore resources;
	private final Toolkit toolkit;
	private final TaskScheduler scheduler;
	private TimedBackgroundLnf background;

	public LnfFactory(ResourceStore resources, Toolkit toolkit, TaskScheduler scheduler) {
		this.resources = resources;
		this.toolkit = toolkit;
		this.scheduler = scheduler;
	}

	@Override
	public final ResourceStore getResourceProvider() {
		return resources;
	}

	/**
	 * The screen background is shared by every screen and scheduled once.
	 */
	@Override
	public final synchronized StyleApplier getGenericLook(Toolkit ref) {
		if (background == null) {
			background = new TimedBackgroundLnf(ref != null ? ref : toolkit);
			if (scheduler != null) {
				scheduler.addTask(background);
			}
		}
		return background;
	}

	@Override
	public final LookAndFeel getButtonLook(Toolkit ref) {
		return new TextIconLnf(-1, ref);
	}

	@Override
	public final MetricsProvider getMenuLook(Toolkit ref) {
		// rows take the menu's item image (14, as TiledListLnf's menu panel): lists size their rows by it
		// (ReferShareContactsScreen.buildContactList), which threw NPE on the null images given before
		Display2 item = ref.createDisplay(14, 0, ref.getResources());
		return new HighlightLnf(item, item, 0, 0, 0, 0, 0, 0, ref.getDefaultFont(), ref.getDefaultFont());
	}

	@Override
	public final LookAndFeel getTextLook(Toolkit ref) {
		return new BitmapLnf(ref);
	}

	@Override
	public final LookAndFeel getLabelLook(Toolkit ref) {
		return new TextLnf(ref);
	}

	@Override
	public final LookAndFeel getIconLook(Toolkit ref) {
		return new DoubleIconLnf(ref);
	}

	@Override
	public final LookAndFeel getBorderLook(Toolkit ref) {
		return new ProgressLnf(ref);
	}

	@Override
	public final LookAndFeel getScrollLook(Toolkit ref) {
		return new ProgressLnf2(ref);
	}

	@Override
	public final LookAndFeel getFieldLook(Toolkit ref) {
		return new TiledListLnf(ref);
	}

	@Override
	public final LookAndFeel getToolbarLook(Toolkit ref) {
		return new ListItemLnf(ref);
	}

	@Override
	public final LookAndFeel getEditorLook(Toolkit ref) {
		return new ScrollingTextLnf(ref);
	}

	/**
	 * Sets up the factory's font styles for the screen's size class, so that its getStyle lookups
	 * give the sizes of this screen.
	 */
	public final void installStyles(UiFactory factory) {
		factory.initFontTable();
	}

	public final LookAndFeel createSpacedLnf(int size, Toolkit ref) {
		return new TextIconLnf(size, ref);
	}

	public final LookAndFeel createButtonStyle(int size, Toolkit ref) {
		return new TextIconLnf(size, ref);
	}

	public final LookAndFeel createButtonLnf(Toolkit ref) {
		return new BackgroundIconLnf(ref);
	}

	public final LookAndFeel createCenteredLnf(Toolkit ref) {
		return new TextIconLnf(-1, ref);
	}

	/** A field with its list of picks (SearchableList, as the secret screens' device name): its list's look. */
	public final LookAndFeel createFieldLnf(Toolkit ref) {
		return new SimpleListLnf(ref);
	}

	public final LookAndFeel createTabbedLnf(Toolkit ref) {
		return new TextLnf(ref);
	}

	/** The wait box's animation (SuggestPanel, an ItemArrayProvider of frames): one frame a repaint. */
	public final LookAndFeel createDefaultLnf(Toolkit ref) {
		return new AnimatedImageLnf(ref);
	}

	public final LookAndFeel createScrollLnf(Toolkit ref) {
		return new TextListLnf(ref);
	}

	public final LookAndFeel createProgressLook(Toolkit ref) {
		return new ProgressLnf(ref);
	}

	public final LookAndFeel createProgressStyle(Toolkit ref) {
		return new ProgressLnf2(ref);
	}

	public final LookAndFeel createListLnf(Toolkit ref) {
		return new TextLnf(ref);
	}

	public final LookAndFeel createLnf(Toolkit ref) {
		return new ScrollingTextLnf(ref);
	}

	public final LookAndFeel createTreeLnf(Toolkit ref) {
		return new PagedListLnf(ref);
	}

	public final LookAndFeel createLookAndFeel(Toolkit ref) {
		return new SimpleListLnf(ref);
	}

	/** A menu panel: a Focusable framed with header, item and footer images (TiledListLnf). */
	public final LookAndFeel createMenuLnf(Toolkit ref) {
		return new TiledListLnf(ref);
	}

	public final LookAndFeel createItemLnf(Toolkit ref) {
		return new TiledListLnf(ref);
	}

	/** The connecting screen's slider (AndroidEntryView): a percentage bar, as createProgressStyle. */
	public final LookAndFeel createIconLnf(Toolkit ref) {
		return new ProgressLnf2(ref);
	}

	public final LookAndFeel createBorderLnf(Toolkit ref) {
		return new LayoutLnf(ref);
	}

	/** The row widget's look: a TextFieldItem (a TextComponent, not the Focusable LayoutLnf needs). */
	public final LookAndFeel createPanelLnf(Toolkit ref) {
		return new ScrollingTextLnf(ref);
	}

	public final MetricsProvider createColorScheme(Toolkit ref) {
		return getMenuLook(ref);
	}

	public final MetricsProvider createMetrics(Toolkit ref) {
		return getMenuLook(ref);
	}

	public final MetricsProvider createMetricsProvider(Toolkit ref) {
		return getMenuLook(ref);
	}
}
