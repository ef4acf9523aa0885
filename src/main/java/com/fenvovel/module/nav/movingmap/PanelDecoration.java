package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.map60.BaseMapLayer;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Map layer that draws either a close icon or a countdown bubble at the bottom left of the map.
 */
public final class PanelDecoration extends BaseMapLayer {

	/**
	 * The UI context.
	 */
	UiFactory uiContext;

	/**
	 * The string resource store.
	 */
	StringResource resources;

	/**
	 * Whether the close icon is shown instead of the countdown bubble.
	 */
	boolean visible3;

	/**
	 * The on destination value.
	 */
	int value;

	/**
	 * The on destination limit.
	 */
	int limit;

	/**
	 * The on destination margin.
	 */
	int margin;

	/**
	 * The on destination time string width.
	 */
	int textWidth;

	/**
	 * The on destination time string height.
	 */
	int textHeight;

	/**
	 * The selected UI state.
	 */
	private boolean pressed = false;

	/**
	 * The close button icon.
	 */
	private Display2 closeIcon;

	/**
	 * Countdown icon highlight counter.
	 */
	private int hideCounter;

	/**
	 * Input event button ID.
	 */
	int buttonId;

	/**
	 * The countdown icon.
	 */
	Display2 icon;

	/**
	 * Countdown text.
	 */
	String text;

	/**
	 * Creates a new panel decoration with a UI context and string resource.
	 *
	 * @param uiContext The UI context.
	 * @param resources The string resource store.
	 */
	public PanelDecoration(UiFactory uiContext,
	                       StringResource resources) {
		this.uiContext = uiContext;
		this.resources = resources;
		layerId = 900;
		uiContext.getImage(10740, 0, uiContext.getTheme());
		this.closeIcon = uiContext.getImage(10741, 0, uiContext.getTheme());
	}

	/**
	 * Renders the close icon or the countdown bubble on the map.
	 *
	 * @param g        The graphics context.
	 * @param originY     The origin x.
	 * @param originX     The origin y.
	 */
	@Override
	public final void render(Graphics g, int originY, int originX) {
		// When set, only the close icon is drawn and the countdown bubble is skipped.
		if (this.visible3) {
			if (this.closeIcon == null || this.closeIcon.getCanvas() == null) {
				return;
			}
			int y = originX - this.closeIcon.getHeight() - 5;
			g.drawImage(this.closeIcon, 5, y, 20);

			// The drawn bounds become the hit area, so accepts only works after a render has
			// placed the icon.
			this.x = 5;
			this.y = y;
			this.width = this.closeIcon.getWidth();
			this.height = this.closeIcon.getHeight();
		} else {
			// Nothing is drawn while setting 104 is nonzero or any value, limit or text size is
			// zero or less.
			if (ServerProxyRegistry.getInstance().getTraffic().getItemValue(104) != 0
					|| this.value <= 0
					|| this.limit <= 0
					|| this.textHeight <= 0
					|| this.textWidth <= 0) {
				return;
			}

			// At or past limit plus margin the counter goes up each render, and renders 1, 3 and 5
			// are skipped, so the bubble blinks and then stays shown. Falling below resets it so
			// the blink can happen again.
			if (this.value >= this.limit + this.margin) {
				//blink the bubble during the first frames
				this.hideCounter++;
				if (this.hideCounter < 6 && this.hideCounter % 2 != 0) {
					return;
				}
			} else {
				hideCounter = 0;
			}

			if (this.icon == null || this.icon.getCanvas() == null) {
				return;
			}
			int y = originX - this.icon.getHeight() - 5;
			// When isLandscape returns 0, the icon is raised by one more icon height.
			if (ScreenHelper.getInstance().isLandscape() == 0) {
				y -= this.icon.getHeight();
			}
			g.drawImage(this.icon, 5, y, 20);
			//draw countdown (left,bottom)
			g.setColor(0xFF000000);
			TextRenderer tf = ElementFactory.create(uiContext, 108);
			g.setFont(tf);
			int x = (this.icon.getWidth() - tf.stringWidth(this.text)) / 2 + 5;
			// The baseline sits 5/12 down the icon less 3 pixels; a 48-pixel icon gives 17.
			y = y + this.icon.getHeight() * 5 / 12 - 3;
			g.drawString(this.text, x, y, 20);
		}
	}

	/**
	 * Checks if an event triggers selection.
	 *
	 * @param event The input event.
	 * @return {@code true} to start selection, {@code false} otherwise.
	 */
	@Override
	public final boolean accepts(InputEvent event) {
		if (event.getType() == 11) {
			if (event.getEventType() == 1) {
				this.pressed = false;
				// Modifiers and flags are read as the touch x and y; the bounds are strict, so
				// edge pixels miss. A hit counts only while the close icon is shown.
				if (event.getModifiers() > this.x && event.getModifiers() < this.x + this.width
						&& event.getFlags() > this.y
						&& event.getFlags() < this.y + this.height
						&& this.visible3) {
					this.pressed = true;
					Object handler = event.getHandler();
					if (handler != null) {
						if (handler instanceof Model) {
							Model model = (Model) handler;
							if (model.getController() != null) {
								InputEvent clickEvent = this.uiContext.createEvent(1, buttonId, 0, event.getHandler());
								model.getController().processEvent(clickEvent);
								return true;
							}
						}
					}
				}
			}
		}
		// After a hit, later type 11 events still return true until the next event of type 1
		// clears pressed, even when no click was sent.
		return this.pressed && (event.getType() == 11);
	}

	@Override
	public final boolean isFocusable() {
		return false;
	}

}
