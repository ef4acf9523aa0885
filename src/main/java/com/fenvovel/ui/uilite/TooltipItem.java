/*
 * Draws map overlay labels and passes input events along a chain for a map view, registering
 * itself as the map view's viewport on construction. scrollTo draws a translucent box centered
 * horizontally on zOrder and ending at priority, filled from a resource template with the given
 * indices. matches draws a box with the given text near the top left. Both methods save and
 * restore the graphics font and color. handleEvent offers an event the base class did not handle
 * to the painter, then the map view, then the optional parent item.
 */
package com.fenvovel.ui.uilite;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.MapView;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.framework.uilite.Component;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.AndroidComponent;
import com.fenvovel.framework.uilite.android.ViewWrapper;
import com.fenvovel.ui.uilite.inner.ImageElementView;

public class TooltipItem extends AndroidComponent implements Viewport, Component {

	private static int PADDING = 9;

	private MapView manager = null;

	private MapModel map = null;

	private Component parentItem = null;

	private ImageElementView panel = null;

	public TooltipItem(int levelOfDetails, Context context, Toolkit resourceLoader, MapView manager) {
		this(levelOfDetails, context, resourceLoader, manager, null);
	}

	public TooltipItem(int levelOfDetails, Context context, Toolkit resourceLoader, MapView manager,
			Component parentItem) {
		super(levelOfDetails, context, resourceLoader);
		this.manager = manager;
		// manager must not be null, because it receives this item as its viewport straight away.
		this.manager.setViewport(this);
		this.parentItem = parentItem;
		this.panel = new ImageElementView(context, this, resourceLoader);

	}

	/**
	 * Replaces the first occurrence of ${i} with values[i], taking i in index order. It returns
	 * null when template or values is null, leaves tags that have no value as they are, and
	 * inserts a null value as the text null. Example: "${0}/${1}" with {"3", "7"} gives "3/7".
	 */
	private String formatTemplate(String template, String[] values) {
		String text = null;
		if (template != null && values != null) {
			text = template;
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				String tag = "${" + i + "}";
				int index = text.indexOf(tag);
				if (index != -1) {
					String ltag = "";
					if (index != 0) {
						ltag = text.substring(0, index);
					}
					String rtag = "";
					int rIndex = index + tag.length();
					if (rIndex < text.length()) {
						rtag = text.substring(rIndex);
					}
					// Each search runs on the updated text, so a later tag can match text that an
					// earlier value inserted.
					text = ltag + value + rtag;
				}
			}
		}
		return text;
	}

	@Override
	public final ViewWrapper getViewWrapper() {
		return this.panel;
	}

	@Override
	protected final ViewGroup.LayoutParams createLayoutParams() {
		return null;
	}

	@Override
	public final void setMap(MapModel map) {
		this.map = map;
	}

	@Override
	public final void setExplicitWidth(int padding) {
		if (this.width != padding) {
			this.width = padding;
		}
	}

	@Override
	public final void setMargin(int margin) {
		if (this.height != margin || this.height != this.manager.getHeight()) {
			this.height = margin;
		}
	}

	@Override
	public final void setListener(Graphics component) {
		// The canvas is also passed to the parent item, if there is one.
		this.manager.attachCanvas(component);
		if (this.parentItem != null) {
			this.parentItem.setListener(component);
		}
	}

	@Override
	public void scrollTo(Graphics g, int hIndex, int vIndex) {
		ResourceStore resources = this.resourceLoader.getResources();
		TextRenderer previous = g.getTextRenderer();
		int color = g.getColor();
		String text = resources.getString(1025);
		Rect bounds = new Rect();
		// draw tooltip window at specified position
		int width = g.getTextRenderer().stringWidth(this.formatTemplate(text, new String[] {"00", "00"}));
		width = width + 10;
		int height = g.getTextRenderer().getDescent() + 2 * 3; // padding
		// Example: zOrder 240 and width 100 give left 70; priority 300 and height 20 give top 280
		// and bottom 300.
		bounds.left = (this.zOrder - width) / 2;
		bounds.top = this.priority - height;
		bounds.right = bounds.left + width;
		bounds.bottom = bounds.top + height;
		// Drawing below is relative to the box's top left corner, and the translation is undone at
		// the end.
		g.translate(bounds.left, bounds.top);
		// draw background.
		g.clipRect(0, 0, bounds.width(), bounds.height());
		g.setTranslucentColor(165, 0, 0, 0);
		g.fillRect(0, 0, bounds.width(), bounds.height());
		// draw border.
		g.setColor(0xFF000000);
		g.strokeRect(0, 0, bounds.width(), bounds.height());
		// draw text.
		g.setColor(0xFFFFFFFF);
		// hIndex is shown one-based, and vIndex as given.
		String additionalText = this.formatTemplate(text, new String[] {"" + (hIndex + 1), "" + vIndex});
		int x = (bounds.width() - g.getTextRenderer().stringWidth(additionalText)) / 2;
		int y = (bounds.height() - g.getTextRenderer().getDescent()) / 2;
		g.drawString(additionalText, x, y, 20);
		g.resetClip();
		// restore properties
		g.translate(-bounds.left, -bounds.top);
		g.setFont(previous);
		g.setColor(color);
	}

	@Override
	public boolean matches(Graphics g, String sText) {
		TextRenderer previous = g.getTextRenderer();
		int color = g.getColor();
		// The font is switched here and restored from previous before the method returns.
		g.setFont(this.resourceLoader.createRenderer(5));
		// draw tooltip window at specified position
		int width = g.getTextRenderer().stringWidth(sText);
		width = width + 40;
		int height = g.getTextRenderer().getDescent() + 2 * 2; // padding
		// draw background.
		g.clipRect(1, 1, width, height);
		g.setTranslucentColor(165, 0, 0, 0);
		g.fillRect(1, 1, width, height);
		// draw border.
		g.setColor(0xFF000000);
		g.strokeRect(1, 1, width, height);
		// draw text.
		g.setColor(0xFFFFFFFF);
		// The text is centered in the box and clamped to 0. Example: a box 100 wide with text 60
		// wide gives left 1 + 20 = 21.
		int left = 1 + (width - g.getTextRenderer().stringWidth(sText)) / 2;
		left = left < 0 ? 0 : left;
		int top = 1 + (height - g.getTextRenderer().getDescent()) / 2;
		top = top < 0 ? 0 : top;
		g.drawString(sText, left, top, 20);
		g.resetClip();
		g.setFont(previous);
		g.setColor(color);
		// Always reports true once the label is drawn.
		return true;
	}

	@Override
	public final boolean handleEvent(InputEvent evt) {
		// The base class gets the event first; the handlers below run only if it did not handle
		// it.
		boolean handled = super.handleEvent(evt);
		if (!handled) {
			// let the painter handle the event with this item as its source
			if (evt.getType() != 52 && this.getPainter() != null) {
				Object target = evt.getExtra();
				evt.setExtra(this);
				handled = this.getPainter().accept(evt);
				// The original extra is put back, so later handlers and the caller see it
				// unchanged.
				evt.setExtra(target);
			}
			// then the map view, then the parent item
			if (!handled) {
				handled = this.manager.handleEvent(evt);
				if (!handled && this.parentItem != null) {
					handled = this.parentItem.handleEvent(evt);
				}
			}
		}
		return handled;
	}

	@Override
	public final void revalidate() {
		
	}

	@Override
	public final MapModel getMap() {
		return this.map;
	}
}
