/*
 * A map-layer button that draws either a pressed or a normal image with an optional title image
 * and label, and reports taps to a Model's listener. Each image is loaded on first use from the id
 * held in posX (pressed) or posY (normal) and cached separately for each orientation. In
 * orientation 0 the button always shows. In other orientations, with scale 0, it hides after 4 s
 * with no touch and no orientation change, and a quick tap brings it back. showing is static, so
 * every button shares one visibility flag. accepts handles type-11 touch events: press (1), move
 * (2) and release (3).
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.map60.BaseMapLayer;
import com.fenvovel.ui.uilite.UiFactory;

public final class MovingMapButton extends BaseMapLayer {

	private UiFactory uiFactory;

	private TextRenderer background;

	private Display2 firstImage;

	private Display2 titleImage;
	
	private Display2 firstImageAlt;

	private Display2 secondImage;
	
	private Display2 secondImageAlt;

	private String labelText;

	private int posX;

	private int posY;

	private boolean enabled = true;

	/**
	 * Passed to g.setColor after each image draw; stays -1 unless changed.
	 */
	private int layer = -1;

	/**
	 * Multiplies the image width to give x; any nonzero value also stops the auto-hide.
	 */
	private int scale;

	/**
	 * Last orientation render saw; -1 makes the first render count as a change, which restarts the
	 * 4 s timer.
	 */
	private int mode = -1;

	/**
	 * Set by a press inside the bounds; accepts then claims every type-11 event until the next
	 * press clears it.
	 */
	private boolean consumed = false;
	
	private boolean drag = false;

	private boolean pressed = false;

	private long lastTouchTime;

	private long lastFrameTime;

	private int downX;

	private int downY;

	private int lastX;

	private int lastY;

	private static boolean showing = true;

	private int itemType;
	

	public MovingMapButton(UiFactory uiFactory, String labelText, TextRenderer background, int itemCount, int listPos, Display2 image,
			int resultIndex) {
		this.uiFactory = uiFactory;
		this.labelText = labelText;
		this.titleImage = image;
		this.itemType = resultIndex;
		this.background = background;

		this.layer = -1;
		this.zOrder = 999;
	}

	/**
	 * Sets the layer's bounds from the image: x is width times scale, and y puts the image's top
	 * at i when flipped or its bottom at i otherwise. Example: a 40×30 image, scale 2, i 300, not
	 * flipped gives x 80, y 270.
	 */
	private void drawItem(Graphics g, Display2 itemImage, boolean flip, int i) {
		this.x = (itemImage.getWidth() * this.scale);
		if (flip) {
			this.y = i;
		} else {
			this.y = (i - itemImage.getHeight());
		}

		this.width = itemImage.getWidth();
		this.height = itemImage.getHeight();

		g.drawImage(itemImage, this.x, this.y, 20);
		g.setColor(this.layer);
	}

	private Display2 createItemDisplay(int i) {
		return this.uiFactory.loadImage(i, 0, this.uiFactory.getImageType());
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	@Override
	public final void render(Graphics g, int x, int y) {
		int mode = ScreenHelper.getInstance().getOrientation();
		boolean flip = mode == 0;

		if (flip) {
			showing = true;
		}

		long now = System.currentTimeMillis();
		if (this.mode != mode) {
			this.lastFrameTime = now;
			this.mode = mode;
			showing = true;
		}

		if (showing) {
			// Hides only when all four hold; for example, 5 s after the last touch and the last
			// orientation change, with scale 0 and not flipped.
			if ((!flip) && (now - this.lastTouchTime > 4000L)
					&& (now - this.lastFrameTime > 4000L) && (this.scale == 0)) {
				showing = false;
			} else {
				Display2 image = null;

				// A null load returns without drawing and is retried on the next render, since the
				// cache slot stays null.
				if (this.pressed) {
					image =  flip ? this.firstImageAlt : this.firstImage;
					if (image == null) {
						image = createItemDisplay(this.posX);
						if (flip) {
							this.firstImageAlt = image;	
						} else {
							this.firstImage = image;
						}
					}

					if (image == null) {
						return;
					}

					drawItem(g, image, flip, y);
				} else {
					if (flip){
						image = this.secondImageAlt;
					} else {
						image = this.secondImage;
					}
					if (image == null) {
						image = createItemDisplay(this.posY);
						if (flip) {
							this.secondImageAlt = image;
						} else {
							this.secondImage = image;
						}
					}
					if (image == null) {
						return;
					}
					drawItem(g, image, flip, y);

				}

				if (visible) {
					if (background != null) {
						g.setFont(background);
					}

					if (!enabled) {
						g.setColor(-10066330);
					}

					// With no title image the label is centred in the bounds; with one, background
					// is also needed because its descent sets the spacing.
					if ((this.titleImage == null) && (this.labelText != null)) {
						g.drawString(this.labelText, this.x + this.width / 2, this.y
								+ this.height / 2, 3);

					} else if ((this.labelText != null) && (background != null)) {
						// Splits the leftover height into three gaps: height 90, descent 6 and a
						// 30-high title give gap 18, the title top at y+18 and the text at y+69.
						int gap = (this.height - background.getDescent() - this.titleImage
								.getHeight()) / 3;
						g.drawImage(this.titleImage, this.x + this.width / 2, this.y
								+ gap, 17);

						g.drawString(
								this.labelText,
								this.x + this.width / 2,
								this.y + gap * 2 + this.titleImage.getHeight()
										+ background.getDescent() / 2, 3);
					}
				}
			}
		}
	}

	public final void setTitleImage(Display2 titleImage) {
		this.titleImage = titleImage;
	}

	@Override
	public final boolean accepts(InputEvent event) {
		boolean processed = false;

		if ((this.visible) && (this.enabled)) {
			if ((event.getType() == 11) && 
					(event.getEventType() == 1)) {
				this.consumed = false;
				this.drag = false;
				// On a press, modifiers and flags carry the touch x and y.
				this.downX = (this.lastX = event.getModifiers());
				this.downY = (this.lastY = event.getFlags());
				this.lastTouchTime = System.currentTimeMillis();

				// Strict comparisons, so a touch exactly on an edge does not count as inside.
				if ((showing) && (event.getModifiers() > this.x)
						&& (event.getModifiers() < this.x + this.width)
						&& (event.getFlags() > this.y)
						&& (event.getFlags() < this.y + this.height)) {
					this.consumed = true;
					this.drag = true;
					this.pressed = true;

					return true;
				}

			}

			if ((event.getType() == 11)
					&& (event.getEventType() == 2)) 
			{
				if (this.drag) {
					// On a move, modifiers and flags are added as deltas; drifting more than 20 on
					// either axis cancels the press.
					this.lastX += event.getModifiers();
					this.lastY += event.getFlags();

					if ((Math.abs(this.lastX - this.downX) > 20)
							|| (Math.abs(this.lastY - this.downY) > 20)) {
						this.drag = false;
						this.pressed = false;
					}
				}
			} else if ((event.getType() == 11)
					&& (event.getEventType() == 3)) {
				if (showing) {
					this.pressed = false;
					// A tap counts only if the press began inside the bounds, was not cancelled by
					// dragging, and is released within 15 of the press point on both axes.
					if ((this.drag)
							&& (event.getModifiers() > this.downX - 15)
							&& (event.getModifiers() < this.downX + 15)
							&& (event.getFlags() > this.downY - 15)
							&& (event.getFlags() < this.downY + 15)) {
						if ((event.getHandler() != null)
								&& ((event.getHandler() instanceof Model))) {
							Model model = (Model) event.getHandler();
							if (model.getListener() != null) {
								InputEvent newEvent = this.uiFactory
										.createEvent(1, this.itemType, 0,
												event.getHandler());

								model.getListener().accept(newEvent);
								return true;
							}
						}
					}
				} else if ((Math.abs(event.getModifiers() - this.downX) < 20)
						&& (Math.abs(event.getFlags() - this.downY) < 20)
						&& (System.currentTimeMillis() - this.lastTouchTime < 800L)) {
					showing = true;
				}
			}

			if ((event.getType() == 11) && (this.consumed)) {
				return true;
			}
		}

		return processed;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setScale(int scale) {
		this.scale = scale;
	}

}
