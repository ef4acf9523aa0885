package com.fenvovel.module.nav.movingmap;

import com.fenvovel.browsercore.framework.TextPageLoader;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.ui.Viewport;
import com.fenvovel.map60.BaseMapLayer;
import com.fenvovel.ui.uilite.ElementFactory;
import com.fenvovel.ui.uilite.ScreenHolder;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * Draws one of two bars. A text bar is used when either sign array is null, and an arrow bar when
 * both are set.
 */
public final class BottomInfoBar extends BaseMapLayer 
{


    /**
     * Both tables are indexed 0 to 2 by sign type group. Table A is used when the sign value is 1,
     * table B otherwise.
     */
    private static int[] signIconIdsA = {10664, 
                                          10663, 
                                          10665};   


    private static int[] signIconIdsB ={10667, 
                                          10666, 
                                          10668 
                                          };


    private String infoText;
    private int[] signTypes;
    private int[] signValues;
    private boolean dismissPending=false;
    private Display2 arrowIcon, helpIcon, leftIcon, middleIcon, rightIcon, leftCapIcon, rightCapIcon, tileIcon;
    private UiFactory styleSet;
    private String titleText;
    private Viewport viewState;
    public BottomInfoBar(UiFactory currentStyle,ResourceStore resourceCacheVariable)
    {
         styleSet              = currentStyle;
         
         leftCapIcon  = loadIcon(10819);
         middleIcon   = loadIcon(10820);
         rightCapIcon = loadIcon(10821);
         helpIcon     = loadIcon(10887);

         leftIcon     = loadIcon(10660);
         tileIcon     = loadIcon(10661);
         rightIcon    = loadIcon(10662);

         arrowIcon    = loadIcon(10663);
         
         
         titleText    = resourceCacheVariable.getString(8130);

         
         this.layerType=902;
    }    
    /**
     * Limits the width of the bar to the available space.
     * 
     * @param  width        requested width in pixels
     * @param  targetWidth  available space in pixels
     * @return <code>int</code>, width of the bar
     */
    private static int clampBarOffset(int width, int targetWidth)
    {
        // Only an upper limit is applied: 70 px of margin in orientation 0 and 145 px otherwise.
        // For example, text needing 500 px on a 400 px screen in orientation 0 is cut to 330.
        int orientation = ScreenHolder.getScreen().getOrientation();
        int    result      = width;
        
        if (orientation == 0) {
            if (result > targetWidth - 70) {
                result = targetWidth - 70;
            }
        } else {
            if (result > targetWidth - 145) {
                result = targetWidth - 145;
            }
        }
        return result;
    }    
    
    /**
     * Draws the bar showing the navigation hints with a black background.
     * 
     * @param g      renderer to use
     * @param width  width of the info bar
     * @param startX starting pixel at which the bar starts
     * @param startY starting pixel at which the bar starts
     */
    private void drawBar(Graphics g, int width, int startX, int startY)
    {
        int num;

        g.drawImage(leftCapIcon,  startX, startY, 20);
        // Integer division drops the remainder, so one extra tile is added and the clip keeps it
        // off the right cap. For example, width 100, caps of 10 each and tiles of 25 give 80/25 =
        // 3, plus 1 = 4 tiles clipped to 80 px.
        num = (width - leftCapIcon.getWidth() - rightCapIcon.getWidth()) / middleIcon.getWidth();

        num+=1;
        g.clipRect(startX + leftCapIcon.getWidth(), startY, 
                   width - leftCapIcon.getWidth() - rightCapIcon.getWidth(), 
                   leftCapIcon.getHeight());
        for (int i = 0; i < num; i++)
            g.drawImage(middleIcon, 
                        startX + leftCapIcon.getWidth() + i * middleIcon.getWidth(), 
                        startY,  20);
        
                   
        g.resetClip();
        g.drawImage(rightCapIcon, 
                    startX + width - rightCapIcon.getWidth(), 
                    startY, 20);

        // Records the drawn bounds in the inherited bar fields.
        x      = startX;
        y      = startY;
        this.width  = width;
        height = middleIcon.getHeight();
    }
        


    private Display2 loadIcon(int nameId) {
        return styleSet.createSizedWidget(nameId, 0, styleSet.getDefaultStyle());
    }

    /**
     * Completes drawing of the BottomInfoBar into the map component
     * 
     * @param g      renderer to use
     * @param width  for positioning the bar correctly
     * @param height for positioning the bar correctly
     */
    @Override
    public final void render(Graphics g, int width, int height)
    {
        // Nothing is drawn in text mode when the text is null or empty.
        if(signValues==null || signTypes==null){
         if (infoText == null || infoText.length() == 0) 
         {
             return;
         }
         // Create and set up text renderer

         TextRenderer textRenderer =ElementFactory.create(styleSet,106);
         int     textWidth = textRenderer.stringWidth(infoText);
         // 20 pixels of padding on each side of the text; the bar must
         // not overrun the edges of the screen.
         int boxWidth = clampBarOffset(textWidth + 2 * 20, width);  
         // The bar is centered horizontally. In landscape (width > height) it sits 5 px above the
         // bottom, and in portrait one and a half bar heights plus 3 px above it.
         int startX   = (width - boxWidth) / 2;  
         int startY;
         if (width > height) {
             startY = height - middleIcon.getHeight() - 5;
         } else {
             startY = height - (middleIcon.getHeight() * 3) / 2 - 3;
         }

         
         // Draw bar and text together 
         drawBar(g, boxWidth, startX, startY);
         // The text starts 20 px in, so it is ellipsized to boxWidth - 20.
         String textToDraw = TextPageLoader.ellipsize(infoText, boxWidth - 20, textRenderer, false);
                                              
         int textX = startX + 20;
         int textY = startY + middleIcon.getHeight() / 2 - 1;
         g.setFont(textRenderer);
         g.setColor(-1);           //setting the text color

         g.drawString(textToDraw, textX, textY, 6);
                }
        else {
         // Nothing is drawn while the map reports this state
         if (viewState != null) {
             MapModel viewMap = viewState.getMap();
             if (viewMap != null && viewMap.isInteracting()) {
                 return;
             }
         }


         // Width is both caps plus one arrow width per sign. For example, caps of 10 and 10 with
         // 30 px arrows and 3 signs give 110, centered. The arrow width is taken from the icon
         // loaded last.
         int width1 = (leftIcon.getWidth()+rightIcon.getWidth() 
                         +arrowIcon.getWidth()*signValues.length);
         int left = (width - width1)/2;
         int top  = height - tileIcon.getHeight();

         // Draw left cap for bar
         g.drawImage(leftIcon, left, top, 20);

         // Draw center pieces for bar
         int num = (width1 - leftIcon.getWidth() - rightIcon.getWidth()) / tileIcon.getWidth();
         num+=1;
         g.clipRect(left + leftIcon.getWidth(), top, 
                    width1 - leftIcon.getWidth() - rightIcon.getWidth(), leftIcon.getHeight());
        
         for (int i = 0; i < num; i++)
             g.drawImage(tileIcon, left + leftIcon.getWidth() + i * tileIcon.getWidth(), top, 
                         20);
         g.resetClip();
        
         // Draw right cap for bar
         g.drawImage(rightIcon, left + width1 - rightIcon.getWidth(), top, 
                     20);
        
        
         // Each signValues index reads signTypes at the same index, so signTypes must be at least
         // as long.
         if (signValues != null) {
             for (int i = 0; i < signValues.length; i++) {
                 int index = 0;
                
                 // Types 3 and 5 map to 1, types 4 and 6 to 2, and any other type, including 0 to
                 // 2, to 0.
                 if ((signTypes[i] == 3) || (signTypes[i] == 5)) {
                        index = 1;
                    
                 } else if ((signTypes[i] == 4) || (signTypes[i] == 6)) {
                     index = 2;
                 }else if ((signTypes[i] == 0) || (signTypes[i] == 1)|| (signTypes[i] == 2)) {
                     index=0;
                 }
                
                 // Reloads the icon for each sign. The field keeps the last one, and the next
                 // render sizes the bar with it.
                 arrowIcon = loadIcon((signValues[i] == 1) ? signIconIdsA[index] : signIconIdsB[index]);
                 g.drawImage(arrowIcon, 
                             left+leftIcon.getWidth()+arrowIcon.getWidth()*i, top, 
                             20);

             
             }

         }


        }
    }
    
    @Override
    public final void paint(Viewport s)
    {
        // Only stores the viewport. render uses it to skip the arrow bar while the map is
        // interacting.
        viewState = s;
    }

    public final void setInfoText(String newText)
    {
        infoText = newText;
    }

    /**
     * The arrays are kept as given, so changes the caller makes to them show in the next render.
     */
    public final void  setSignData(int[] values, int[] imgTypes)
    {
        signValues = values;
        signTypes = imgTypes;
    }

    @Override
    public final boolean accepts(InputEvent e)
    {
	 // Only type 11 events can be accepted, and an event type of 1 clears the pending flag first.
	 if(e.getType() == 11){
        if (e.getEventType() == 1) {
            dismissPending = false;
        }
	 }
        return dismissPending && (e.getType() == 11);
    }

    @Override
    public boolean isVisible() { return false; }
    
}
