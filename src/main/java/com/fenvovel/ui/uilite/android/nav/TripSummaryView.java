/*
 * Draws a trip summary: one line that scrolls sideways when it is wider than the screen, over a
 * background filled to the progress percentage, with total distance on the left and arrival on the
 * right of a second row. setData stores the texts and derives progress with the same mapping
 * RoadInfoView uses, events of type 52 step the scroll, and paint draws from that state.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.nav.NavParams;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.ElementFactory;

public final class TripSummaryView extends NavBaseView {

    private String  text;
    private int     scrollOffset;
    private int     progress;

    private boolean scrolling;
    private int     scrollStep    = 2;
    private int     scrollGap     = 1;
    private int     scrollDelay   = 10;
    private int     scrollCounter = -1;

    private String totalDistance;

    private String arrival;

    public TripSummaryView(int id, StringResource resource,Context context, Toolkit toolkit) {
        super(id, context, toolkit);
        // Style id 13 from the toolkit is applied once at construction.
        setStyle(toolkit.getStyle(13));
    }

    @Override
    public final void paint(Graphics g) {
        TextRenderer previousTextRenderer = g.getTextRenderer();
        int previousColor = g.getColor();

        // Width comes from zOrder, and each of the two rows gets half of priority as its height.
        int width = zOrder;
        int height = priority / 2 ;

        // draw background
        Display2 bg;
        if (progress > 0 && progress <= 100) {
            // The background image is created again on each paint and clipped to progress percent
            // of its width, e.g. 25 on a 400 px image fills 100 px.
            bg = resourceLoader.createDisplay(10873, 0, resourceLoader.getResources());
            if (bg != null) {
                if (bg.getCanvas() != null) {
                    g.clipRect(0, 0, (progress * bg.getWidth()) / 100, bg
                            .getHeight());
                    g.drawImage(bg, 0, 0, 20);
                    g.resetClip();
                }
            }
        }

        // draw text
        TextRenderer renderer = ElementFactory.create(resourceLoader, 100);
        // x is centered on the full text width and clamped to 0, then shifted left by the scroll
        // offset when drawn.
        int x = (width - renderer.stringWidth(text)) / 2;
        int y = (height - renderer.getDescent())/2;
        if (x < 0) {
            x = 0;
        }
        g.setFont(renderer);
        g.setColor(0xffffffff);
        // The stored text keeps its full value. At rest it is drawn ellipsized to the width; while
        // scrolled the full text is drawn, so scrolling reveals the rest.
        String shownText = scrollOffset > 0 ? text : TextPageLoader.ellipsize(text, width,
                getBorder(), false);
        g.drawString(shownText, x - scrollOffset, y, 20);
        
        renderer = ElementFactory.create(resourceLoader, 119);
        
        // The second row is centered in the lower half by font 119's descent, plus 2 px. Example:
        // height 30 and descent 16 give y = 30 + 7 + 2 = 39.
        y = height + (height - renderer.getDescent())/2 + 2;

        if(totalDistance != null)
        {
        	if(totalDistance.length() > 0)
        	{
        		g.setFont(renderer);
        		g.drawString("Total dist: " + totalDistance, 10, y, 20);
        	}
        }
        
        if(arrival != null)
        {
        	if(arrival.length() > 0)
        	{
        		String strTemp = "Arrival: " + arrival;
        		// Arrival is right-aligned 5 px from the width, while the total distance starts at
        		// a fixed x of 10.
        		x = width - renderer.stringWidth(strTemp) - 5;
        		g.setFont(renderer);
        		g.drawString(strTemp, x, y, 20);
        	}
        }

        g.setColor(previousColor);
        g.setFont(previousTextRenderer);
    }

    public final void setData(String text, String totalDistance,String arrival, int prg) {
        // A changed text restarts scrolling; setting the same text keeps the current offset.
        if ((this.text != null) && (!this.text.equals(text))) {
            scrollOffset = 0;
            scrollCounter = -1;
            scrolling = false;
        }
        this.text = text;
        this.totalDistance = totalDistance;
        this.arrival = arrival;
        progress = 0;
        // A scaled value above 5 and up to 500 maps to 100 - value / 5, e.g. 100 gives 80; 5 or
        // less gives 100; above 500 leaves 0.
        int tmpLong = (int) ((long) prg * NavParams.longRangeLimits[1] >> 13);
        if (tmpLong <= 500 && tmpLong > 5) {
            progress = 100 - tmpLong * 100 / 500;
        } else if (tmpLong <= 5) {
            progress = 100;
        }
    }

    @Override
    public final boolean handleEvent(InputEvent gevent) {
        if (gevent.getType() == 52) {
            if (text == null) {
                return true;
            }

            // The text is compared with the screen width from BaseApplication, not with the
            // drawing width.
            int textWidth = ElementFactory.create(resourceLoader, 100).stringWidth(text);
            int screenWidth = BaseApplication.getInstance().getScreenWidth();
            // Same stepping as RoadInfoView: forward by 2 while the text end plus 1 px lies past
            // the screen edge, back while offset + 1 > 0, with 10 idle ticks at each end.
            if (textWidth > screenWidth && screenWidth > 0) {
                if (scrollCounter >= scrollDelay) {
                    if (!scrolling) {
                        if (textWidth + scrollGap > screenWidth + scrollOffset) {
                            scrollOffset += scrollStep;
                        } else {
                            scrolling = true;
                            scrollCounter = 0;
                        }
                    } else {
                        if (scrollOffset + scrollGap > 0) {
                            scrollOffset -= scrollStep;
                        } else {
                            scrolling = false;
                            scrollCounter = 0;
                        }
                    }
                    invalidateAll();
                } else {
                    if (scrollCounter == -1) {
                        invalidateAll();
                    }
                    scrollCounter++;
                }
                return true;
            }
        }

        return super.handleEvent(gevent);
    }
}
