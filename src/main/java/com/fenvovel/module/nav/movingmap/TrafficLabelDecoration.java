package com.fenvovel.module.nav.movingmap;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.traffic.TrafficStatus;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.map60.BaseMapLayer;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Map layer that draws a traffic count over an icon up and to the left of the origin, and turns a
 * tap on the icon into a click event.
 */
public final class TrafficLabelDecoration extends BaseMapLayer {
	/**
	 * The UI context.
	 */
	private UiFactory uiContext;

	/**
	 * The string resource store.
	 */
	private StringResource resources;

	/**
	 * The traffic status.
	 */
	TrafficStatus traffic;

	/**
	 * The selected UI state.
	 */
	private boolean pressed = false;

	/**
	 * The traffic icon.
	 */
	private Display2 icon;

	/**
	 * The message button ID.
	 */
	private int messageId;

	public TrafficLabelDecoration(UiFactory uiContext, StringResource resources, int messageId, Display2 icon) {
		this.uiContext = uiContext;
		this.resources = resources;
		this.icon = icon;
		this.messageId = messageId;
		layerId = 901;
	}

	/**
	 * Renders the traffic decoration indicator on the map.
	 *
	 * @param g     The graphics context.
	 * @param originX  The origin x.
	 * @param originY  The origin y.
	 */
	@Override
	public final void render(Graphics g, int originX, int originY) {
		if (this.traffic == null) {
			return;
		}

		String trafficSummary = null;
		if (this.resources != null) {
			int count = this.traffic.getCount();
			// Counts of zero or less are shown as 1.
			if (count <= 0) {
				count = 1;
			}
			trafficSummary = this.resources.formatDistance((long) count);
		}

		if (trafficSummary == null || trafficSummary.length() == 0) {
			return;
		}

		if (this.icon == null || this.icon.getCanvas() == null) {
			return;
		}

		// The icon sits 5 pixels left of originX, and its top is 5/4 of its height plus 5 above
		// originY; a 40-pixel icon gives originY - 55.
		int left = originX - icon.getWidth() - 5;
		int top = originY - icon.getHeight() * 5 / 4 - 5;
		// The drawn bounds become the hit area that accepts tests against.
		this.setX(left);
		this.setY(top);
		this.setWidth(icon.getWidth());
		this.setHeight(icon.getHeight());
		//draw background icon
		g.drawImage(icon, left, top, 20);
		//draw traffic count label
		TextRenderer tf = ElementFactory.create(this.uiContext, 107);
		g.setFont(tf);
		g.setColor(0xFF000000);
		// The count is shortened to fit within the icon's width.
		String shortTxt = TextPageLoader.ellipsize(trafficSummary, this.icon.getWidth(), tf, false);
		g.drawString(shortTxt, left + (this.icon.getWidth() - tf.stringWidth(shortTxt)) / 2,
				top + this.icon.getHeight() * 3 / 4, 6);
	}

	/**
	 * Checks if an event triggers selection.
	 *
	 * @param event The input event.
	 * @return {@code true} to start selection, {@code false} otherwise.
	 */
	@Override
	public final boolean accepts(InputEvent event) {
		// Taps are only taken while traffic is present and active; otherwise the result is false
		// and pressed keeps its old value.
		boolean z = traffic != null && traffic.isActive();

		if (z) {
			if (event.getType() == 11) {
				if (event.getEventType() == 1) {
					this.pressed = false;
					// Modifiers and flags are read as the touch x and y, with strict bounds, so
					// edge pixels miss.
					if (event.getModifiers() > this.x && event.getModifiers() < this.x + this.width
							&& event.getFlags() > this.y && event.getFlags() < this.y + this.height) {
						this.pressed = true;
						Object handler = event.getHandler();
						if (handler != null) {
							if (handler instanceof Model) {
								Model model = (Model) handler;
								if (model.getController() != null) {
									InputEvent clickEvent = this.uiContext.createEvent(1, messageId, 0, event.getHandler());
									model.getController().processEvent(clickEvent);
									return true;
								}
							}
						}
					}
				}
			}

			// After a hit, later type 11 events keep returning true until the next event of type 1
			// clears pressed.
			z = event.getType() == 11 && this.pressed;
		} else {
			z = false;
		}

		return z;
	}

}
