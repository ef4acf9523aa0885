/*
 * Navigation overlay that paints, on each setListener call, a text banner, a distance message
 * beside an icon, a titled corner icon, a speed-limit sign and a labelled button. updateSpeedInfo
 * stores the data for the next frame, setX lays out the region rectangles and loads the button
 * images, and setListener reads both, so setX must have run before a banner is drawn. The button's
 * bounds are recorded while painting, and handleEvent tests touches against them and reports a
 * completed tap to the model's listener.
 */
package com.fenvovel.ui.uilite.android.nav;

import android.content.Context;

import com.fenvovel.app.ResourceManager;
import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.res.StringResource;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.Model;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.geometry.Rect2;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;

public final class NavInfoPanel extends NavBaseView {
    private StringResource resources;

    /**
     * Button bounds as x, y, width, height; the initial -1 values give a negative width, so
     * isInsideButton rejects every point until the button is first drawn.
     */
    private int[] hitArea = { -1, -1, -1, -1 };

    private boolean pressed = false;

    /**
     * Read from the route configuration during updateSpeedInfo and kept once positive.
     */
    private int speedLimitThreshold;

    private int speedLimit;

    private String bannerText;

    private int currentSpeed;

    private int secondaryValue;

    private int primaryValue;

    private Display2 primaryIcon;

    private Display2 secondaryIcon;

    private String label;

    private String messageText;

    /**
     * Counts consecutive frames drawn at or above speedLimit plus the threshold; reset to 0 on any
     * frame below it.
     */
    private int blinkCounter;

    private Rect2 baseRect;

    private Rect2 firstRect;

    private Rect2 secondRect;

    private Rect2 thirdRect;

    /**
     * Spans from baseRect's right edge to the screen height; its height fixes the banner's
     * vertical position, and it stays null until setX runs.
     */
    private Rect2 fourthRect;

    private Display2 normalIcon;

    private Display2 pressedIcon;

    public NavInfoPanel(int id, StringResource resources, Context context, Toolkit tool) {
        super(id, context, tool);
        this.resources = resources;
    }

    private boolean isInsideButton(int x, int y) {
        int startX = hitArea[0];

        int startY = hitArea[1];

        int width = hitArea[2];

        int height = hitArea[3];

        // Edges are excluded: with hitArea {100, 5, 40, 30}, x 100 or 140 misses, while x 101 to
        // 139 with y 6 to 34 hits.
        if ((x > startX) && (x < startX + width) && (y > startY) && (y < startY + height)) {
            return true;
        }
        return false;
    }

    @Override
    public final void setListener(Graphics g) {
        TextRenderer tr = g.getTextRenderer();

        // The incoming color and font are saved here and restored at the end of the method.
        int clipColor = g.getColor();

        if ((bannerText != null) && (bannerText.length() != 0)) {
            Display2 leftImage = resourceLoader.createDisplay(10819,
                    0, resourceLoader.getResources());

            Display2 middleImage = resourceLoader.createDisplay(10820,
                    0, resourceLoader.getResources());

            Display2 rightImage = resourceLoader.createDisplay(10821,
                    0, resourceLoader.getResources());

            if ((leftImage != null) && (leftImage.getCanvas() != null)) {
                TextRenderer tr1 = ElementFactory.create(resourceLoader, 106);

                // The banner is the text width plus 20 pixels of padding on each side, capped at
                // screen height minus 90 in orientation 0 and minus 145 otherwise.
                int width = 20 * 2 + tr1.stringWidth(bannerText);

                if (ScreenHolder.getScreen().getOrientation() == 0) {
                    if (width > ScreenHolder.getScreen().getHeight() - 90) {
                        width = ScreenHolder.getScreen().getHeight() - 90;
                    }
                } else {
                    if (width > ScreenHolder.getScreen().getHeight() - 90 - 55) {
                        width = ScreenHolder.getScreen().getHeight() - 90 - 55;
                    }
                }

                // Centered across getHeight(); e.g. getHeight() 480 and width 200 give startX 140.
                int startX = (getHeight() - width) / 2;

                // startY leaves the middle image's height plus 5 pixels below it within
                // fourthRect's height.
                int startY = fourthRect.height() - middleImage.getHeight() - 5;

                g.drawImage(leftImage, startX, startY, 20);

                // Tile the middle part only between the left and right caps
                g.clipRect(startX + leftImage.getWidth(), startY,
                        width - leftImage.getWidth() - rightImage.getWidth(), leftImage.getHeight());

                // The tile count rounds up by adding one: 160 pixels of middle space and 30-pixel
                // tiles give 160/30+1 = 6 tiles, and the clip cuts the 20-pixel overflow.
                for (int i = 0, count = (width - leftImage.getWidth() - rightImage.getWidth())
                        / middleImage.getWidth() + 1; i < count; i++) {
                    g.drawImage(middleImage, startX + leftImage.getWidth() + i * middleImage.getWidth(), startY,
                            20);
                }

                g.resetClip();

                g.drawImage(rightImage, startX + width - rightImage.getWidth(), startY, 20);

                // The ellipsized text is written back to bannerText, so the shortened string stays
                // until updateSpeedInfo stores a new banner.
                bannerText = TextPageLoader.ellipsize(bannerText, width - 20, tr1, false);

                g.setFont(tr1);

                g.setColor(0xFFFFFFFF);

                // The text y is half of the cap image height minus the font descent, centering the
                // text vertically in the banner.
                int bannerTextHeightMidWindow = (leftImage.getHeight() - g.getTextRenderer()
                        .getDescent())
                        / 2 + startY;

                g.drawString(bannerText, startX + 20, bannerTextHeightMidWindow - 1, 20);
            }
        }

        if ((primaryIcon != null) && (primaryIcon.getCanvas() != null)) {
            int messageX = 0;

            int messageY = 0;

            if (ScreenHolder.getScreen().getOrientation() == 0) {
                messageX = 40;
                messageY = 100;
            } else {
                messageX = 120;
                messageY = 50;
            }

            // The icon's top is measured up from getWidth() by its own height plus a
            // per-orientation margin: getWidth() 480, icon height 60 and messageY 100 give 320.
            int cornerIconTop = getWidth() - primaryIcon.getHeight() - messageY;

            g.drawImage(primaryIcon, messageX, cornerIconTop, 20);

            if ((messageText != null) && (messageText.length() > 0)) {
                TextRenderer tr1 = ElementFactory.create(resourceLoader, 115);

                TextRenderer tr2 = ElementFactory.create(resourceLoader, 116);

                g.setColor(0xFF000000);

                int cornerIconLeft = messageX + primaryIcon.getWidth() + 15;

                int cornerIconBottom = getWidth() - tr1.getDescent() - messageY + 3;

                String text1 = messageText;

                String text2 = null;

                // The message splits at its first space: "12 mi" becomes "12" in font 115 and "
                // mi", keeping its leading space, in font 116.
                if (messageText.indexOf(" ") != -1) {
                    int spaceIndex = messageText.indexOf(" ");

                    text1 = messageText.substring(0, spaceIndex);

                    text2 = messageText.substring(spaceIndex);
                }

                g.setFont(tr1);

                g.drawString(text1, cornerIconLeft, cornerIconBottom, 20);

                if (text2 != null) {
                    g.setFont(tr2);

                    int text2BottomHeight = getWidth() - tr2.getDescent() - messageY;

                    // The second part starts 5 pixels left of the end of the first, measured in
                    // the first font.
                    g.drawString(text2, cornerIconLeft + tr1.stringWidth(text1) - 5,
                            text2BottomHeight, 20);
                }
            }
        }

        // String 1032 is the title centered over the secondary icon; font 118 is set here even
        // when that icon is absent.
        String title = resourceLoader.getResources().getString(1032);

        g.setFont(ElementFactory.create(resourceLoader, 118));
        if ((secondaryIcon != null) && (secondaryIcon.getCanvas() != null)) {
            int cornerIconRight = 0;

            int cornerIconBottom = 0;

            if (ScreenHolder.getScreen().getOrientation() == 0) {
                cornerIconRight = 65;
                cornerIconBottom = 275;
            } else {
                cornerIconRight = 100;
                cornerIconBottom = 145;
            }
            int cornerIconLeft = getHeight() - secondaryIcon.getWidth() - cornerIconRight;

            int cornerIconTop = getWidth() - secondaryIcon.getHeight() - cornerIconBottom;

            g.drawImage(secondaryIcon, cornerIconLeft, cornerIconTop, 20);

            // centerX is half of how much wider the title is than the icon: a 100-pixel title over
            // a 60-pixel icon gives 20, shifting the text 20 pixels left.
            int centerX = (g.getTextRenderer().stringWidth(title) - secondaryIcon.getWidth()) / 2;

            g.drawString(title, cornerIconLeft - centerX, cornerIconTop
                    - g.getTextRenderer().getDescent() - 5, 20);

        }

        // The sign is drawn only when the speed, the limit and both sign values are all positive,
        // and traffic setting 104 is not 1.
        if ((currentSpeed > 0) && (speedLimit > 0) && (primaryValue > 0) && (secondaryValue > 0)) {
            int mph = ServerProxyRegistry.getInstance().getTraffic().getSetting(104);

            if (mph != 1) {
                // While over the limit the alert blinks for the first frames, then stays shown
                boolean showAlert = true;
                if (currentSpeed >= speedLimit + speedLimitThreshold) {
                    blinkCounter++;
                    // Over the limit, counter values 1, 3 and 5 hide the sign, while 2, 4 and
                    // every value from 6 on show it.
                    showAlert = (blinkCounter >= 6) || (blinkCounter % 2 == 0);
                } else {
                    blinkCounter = 0;
                }
                if (showAlert) {
                    // The background image depends on whether the speed exceeds the limit, with
                    // separate ids for the es_MX and fr_CA locales and for unit index 0.
                    int iconID = 0;
                    if (currentSpeed > speedLimit) {
                        iconID = 10659;
                    } else {
                        iconID = 10658;
                    }
                    if (ResourceManager.getInstance().locale.equals("es_MX")
                            || ResourceManager.getInstance().locale.equals("fr_CA")) {
                        if (currentSpeed > speedLimit) {
                            iconID = 659;
                        } else {
                            iconID = 658;
                        }
                    }

                    String strSpeedLimit = primaryValue + "";

                    // Unit index 0 also switches the printed number from primaryValue to
                    // secondaryValue.
                    if (resources.getUnitIndex() == 0) {
                        if (currentSpeed > speedLimit) {
                            iconID = 10657;
                        } else {
                            iconID = 10656;
                        }
                        if (ResourceManager.getInstance().locale.equals("es_MX")
                                || ResourceManager.getInstance().locale.equals("fr_CA")) {
                            if (currentSpeed > speedLimit) {
                                iconID = 657;
                            } else {
                                iconID = 656;
                            }
                        }
                        strSpeedLimit = secondaryValue + "";
                    }

                    Display2 speedBackground = resourceLoader.createDisplay(iconID, 0,
                            resourceLoader.getResources());

                    if ((speedBackground != null) && (speedBackground.getCanvas() != null)) {
                        int startX = 2;

                        int startY = getWidth() - speedBackground.getHeight() - startX;

                        g.drawImage(speedBackground, startX, startY, 20);

                        g.setColor(0xFF000000);

                        TextRenderer textTr = ElementFactory.create(resourceLoader, 108);

                        g.setFont(textTr);

                        int textStartX = (speedBackground.getWidth() - textTr
                                .stringWidth(strSpeedLimit))
                                / 2 + startX;

                        // The text is centered horizontally on the sign, and its y is 5/12 of the
                        // sign height down: a 120-pixel sign puts it 50 pixels below startY.
                        int textStartY = 5 * speedBackground.getHeight() / 12 + startY;

                        g.drawString(strSpeedLimit, textStartX, textStartY, 20);
                    }
                }
            }
        }

        // The pressed image is used while a touch-down inside the button has set pressed.
        Display2 button = pressed ? pressedIcon : normalIcon;

        if ((button != null) && (button.getCanvas() != null) && (label != null)) {
            TextRenderer tr1 = g.getTextRenderer();

            int c = g.getColor();

            g.setFont(ElementFactory.create(resourceLoader, 117));

            int startX = getHeight() - 5;

            int startY = 5;

            g.drawImage(button, startX, startY, 24);

            // The hit area treats startX as the button's right edge and adds the Graphics origin
            // to both x and y.
            int hitX = startX + g.getOriginX() - button.getWidth();

            hitArea = new int[] { hitX, startY + g.getOriginY(), button.getWidth(),
                    button.getHeight() };

            // If "SW" measures under 34 pixels, the label moves right by half its excess over 34:
            // a 50-pixel label shifts 8 pixels.
            if (g.getTextRenderer().stringWidth("SW") < 34) {
                startX += (g.getTextRenderer().stringWidth(label) - 34) / 2;
            }

            startY += (button.getHeight() - g.getTextRenderer().getDescent()) / 2;

            g.setColor(0xFFFFFFFF);

            g.drawString(label, startX - 1, startY, 24);

            g.setFont(tr1);

            g.setColor(c);
        }

        g.setColor(clipColor);

        g.setFont(tr);
    }

    /**
     * Values are stored crosswise: the firstValue argument lands in the secondaryValue field and
     * the secondaryValue argument in primaryValue; distance is turned into text through the string
     * resources.
     */
    public final void updateSpeedInfo(String banner, int distance, String direction, String label,
            int width, int currentSpeed, Display2 speedIcon, Display2 resIcon,
            boolean isSpeedLimitValid, boolean isSpeedValid, int speedLimit, int firstValue,
            int secondaryValue, int[] fgColor, int[] bgColor) {
        secondaryIcon = resIcon;
        this.currentSpeed = currentSpeed;
        this.secondaryValue = firstValue;
        this.primaryValue = secondaryValue;
        this.label = label;
        primaryIcon = speedIcon;
        messageText = resources.formatDistance(distance);
        bannerText = banner;
        this.speedLimit = speedLimit;

        // The threshold is fetched only while it is not positive, so a configured value above 0 is
        // read once and kept.
        if (speedLimitThreshold <= 0) {
            speedLimitThreshold = ServerProxyRegistry.getInstance().getRoute()
                    .getConfigValue("SPEED_LIMIT_THRESHOLD");
        }
    }

    @Override
    public final boolean handleEvent(InputEvent event) {
        boolean eventHandled = super.handleEvent(event);

        if (!eventHandled) {
            switch (event.getType()) {
            case 11:
                // For type 11 the superclass has already declined the event, and the touch x and y
                // travel in the modifiers and flags fields.
                int x = event.getModifiers();
                int y = event.getFlags();
                if (event.getEventType() == 1) {
                    if (isInsideButton(x, y)) {
                        pressed = true;
                        invalidateAll();
                        return true;
                    }
                } else if (event.getEventType() == 3) {
                    // Event type 3 inside the button clears pressed and sends event 17102 to the
                    // model's listener; without a listener the superclass result is returned. A
                    // release outside the button leaves pressed as it was.
                    if (isInsideButton(x, y)) {
                        pressed = false;

                        Model model = getModel();

                        EventFilter eventFilter = model.getListener();

                        if (eventFilter != null) {
                            eventFilter.accept(resourceLoader.createEvent(1, 17102, 0, model));
                            return true;
                        }
                    }
                }
                break;
            }
        }

        return eventHandled;
    }

    @Override
    public final void setX(int width) {
        super.setX(width);
        // idle spreads the screen width beyond 320 over the rectangles: width 480 gives 40, so
        // baseRect is 140 by 125 and each following strip is 98 high after a 2-pixel gap.
        int idle = (ScreenHolder.getScreen().getWidth() - 320) / 4;
        
        baseRect = new Rect2();
        baseRect.left = 0;
        baseRect.top = 0;
        baseRect.right = baseRect.left + 140;
        baseRect.bottom = baseRect.top + 85 + idle;

        firstRect = new Rect2();
        firstRect.left = baseRect.left;
        firstRect.top = baseRect.bottom + 2;
        firstRect.right = baseRect.right;
        firstRect.bottom = firstRect.top + 58 + idle;

        secondRect = new Rect2();
        secondRect.left = baseRect.left;
        secondRect.top = firstRect.bottom + 2;
        secondRect.right = baseRect.right;
        secondRect.bottom = secondRect.top + 58 + idle;

        thirdRect = new Rect2();
        thirdRect.left = baseRect.left;
        thirdRect.top = secondRect.bottom + 2;
        thirdRect.right = baseRect.right;
        thirdRect.bottom = thirdRect.top + 58 + idle;

        fourthRect = new Rect2();
        fourthRect.left = baseRect.right;
        fourthRect.top = baseRect.top;
        // UiFactory supplies the screen height as fourthRect's right edge, while its bottom is
        // this component's width.
        fourthRect.right = ((UiFactory) resourceLoader).getScreenHeight();
        fourthRect.bottom = getWidth();

        new Size(-1, -1);

        // The button images are loaded here, so no button is drawn or hit-tested until setX has
        // run.
        normalIcon = resourceLoader.createDisplay(607, 0, resourceLoader
                .getResources());

        pressedIcon = resourceLoader.createDisplay(10624, 0, resourceLoader
                .getResources());
    }
}
