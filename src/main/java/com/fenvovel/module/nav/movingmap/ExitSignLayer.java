/*
 * Draws a sign panel at the graphics origin from a background image, optional arrow overlays, a
 * caption or an "Exit" label with a number, and up to two icons. render first picks layoutMode and
 * a horizontal deduction from which of caption, left icon and right icon are present. It then
 * shifts the background left so only barWidth pixels remain from x 0, and places text and icons
 * left to right with deductVertical as a running x position. Images are created lazily from
 * styleSet, and iconWidth is cached from the left icon. Same-package callers set the caption,
 * number and icon flags before each render.
 */
package com.fenvovel.module.nav.movingmap;

import com.fenvovel.framework.map.LayerStyle;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.ui.uilite.UiFactory;

/**
 * This class shows the display of exit sign layer.
 * 
 */
public final class ExitSignLayer  extends LayerStyle
{
    private Display2 leftIcon;                     //left icon  of the panel
    private Display2 rightIcon;                      //right  icon of the panel
    private Display2 arrowIcon,barBackground;

    boolean hasLeftIcon=false;
    boolean hasRightIcon=false;                 //boolean value for the right side icon
    private int layoutMode;
    private UiFactory styleSet;

    private int iconWidth=0;                   //width of the icon
    private int barWidth=0;                    //width of the layer

    /**
     * A non-empty exitText is drawn on its own; otherwise a nonzero exitNumber is drawn together
     * with the "Exit" label.
     */
    byte exitNumber;                //number of the exit
    String exitText;                 //String value for the exit caption
    
    public ExitSignLayer(UiFactory styleSet)
    {
        this.styleSet = styleSet;

    }
    /**
     * Creates the left icon if needed and caches its width; a width of 0 is not kept, so the
     * lookup repeats on the next call.
     */
    private void ensureIconWidth() {
        if (iconWidth <= 0) {
            if (leftIcon == null) {
                leftIcon = styleSet.createSizedWidget(234, 0,styleSet.getDefaultStyle ());
            }
            iconWidth = leftIcon.getWidth();
        }
    }

    
    /**
     * A caption counts as present when the number is nonzero or the text is non-empty; number 0
     * with null or empty text means no caption.
     */
    private boolean hasExitText()
    {
        boolean rslt = ((exitNumber != 0) ||
                        ((exitText != null) && (exitText.length() != 0)));
        return rslt;
    }
    
    /**
     * This method renders the exit sign layer,decides the layout and centers the number and text inside the label.
     * 
     * @param g renderer to use
     * @param width of exit label
     * @param height height of exit label
     */
    @Override
     public final void render(Graphics g, int width, int height)
     {
          if (barBackground == null) {
             barBackground = styleSet.createSizedWidget(11508, 0, styleSet.getDefaultStyle());
          }
         if (arrowIcon == null) {
           arrowIcon = styleSet.createSizedWidget(11509, 0, styleSet.getDefaultStyle());
         }
         layoutMode = 0; 

       int deductHorizontal = 0;  

       // Example with a 200-pixel background and iconWidth 40: caption plus both icons gives
       // deduction 0 and barWidth 200; caption plus one icon gives 40 and 160; both icons only
       // gives 120 and 80; caption only gives 80 and 120; one icon only gives 160 and 40. With
       // none of the three present, the background is not drawn and barWidth keeps its earlier
       // value.
       if ((hasExitText()) || (hasLeftIcon) || (hasRightIcon)) { 
          if ((hasExitText()) && (hasLeftIcon) && (hasRightIcon)) { 
              layoutMode = 2;
              ensureIconWidth();  
              deductHorizontal = 0; 
          } else if ((hasExitText()) && ((hasLeftIcon) || (hasRightIcon))) { 
              layoutMode = 1;
              ensureIconWidth(); 
              deductHorizontal = iconWidth; 
          } else if ((!hasExitText()) && (hasLeftIcon) && (hasRightIcon)) { 

              layoutMode = 1;
              ensureIconWidth(); 
             deductHorizontal = 
              barBackground.getWidth() - (iconWidth<<1) ;
           
          } else if ((hasExitText()) && (!hasLeftIcon) && (!hasRightIcon)) { 
              ensureIconWidth(); 
              deductHorizontal = iconWidth<<1; 
          } else if ((hasLeftIcon) || (hasRightIcon)) { 
              ensureIconWidth(); 
              deductHorizontal = barBackground.getWidth() - iconWidth ; 
          }

         barWidth = (barBackground.getWidth() - deductHorizontal);

        // Drawing at -deductHorizontal pushes the left part of the background past x 0, so the
        // visible width is barWidth; the second translate restores the origin for the drawing that
        // follows.
        g.translate( - deductHorizontal,0);
        g.drawImage(barBackground,0,0,20);
        g.translate(deductHorizontal, 0);
     }

      //adding the partial icons to the layout

     if (layoutMode != 0) { 
       if (layoutMode == 1) { 
         if (hasExitText()) { 
            g.drawImage(arrowIcon, barBackground.getWidth() - (iconWidth<<1), 0, 20);
         } else {  
            g.drawImage(arrowIcon, iconWidth, 0, 20);
         }
       } else if (layoutMode == 2) {
            g.drawImage(arrowIcon, barBackground.getWidth()
                        - (iconWidth<<1), 0, 20);
            g.drawImage(arrowIcon, barBackground.getWidth()
                        - iconWidth, 0, 20);
       }
     }
      int barHeight = barBackground.getHeight();

      int deductVertical = 0;

        if (hasExitText()) {

            TextRenderer oldTR = g.getTextRenderer(); 
            int origClipX = g.getColor();
            TextRenderer textRendererOne = styleSet.getFont(1);
            TextRenderer  	textRendererTwo = styleSet.getFont(4);

            g.setColor(0xFFFFFFFF);

            if ((exitText != null) && (exitText.length() > 0)) { 
                g.setFont(textRendererTwo);
	            // Centres the caption in barWidth minus the icon slots: barWidth 200, mode 2 and
	            // iconWidth 40 leave 120, so a 60-pixel caption starts at x 30.
	            deductVertical =  (barWidth - textRendererTwo.stringWidth(exitText) - (iconWidth * layoutMode))>>1;
                int y = (barHeight - textRendererTwo.getDescent())>>1;

                g.drawString(exitText, deductVertical, y, 20); 
            } else {                 
               g.setFont(textRendererOne); 
               g.drawString("Exit", 3, 3, 20); 
               String stringNumber = "" + ((int)exitNumber);
               // In orientation 1 the number follows "Exit" on the same line, centred in the space
               // left after the label; otherwise it is drawn under the label at x 3.
               if (ScreenHelper.getInstance().getOrientation() == 1) {
                  int yNumber = (barHeight 
                     - textRendererTwo.getDescent()) / 2; 
                  if (yNumber < 0) {
                      yNumber = 0; 
                  }

                  int exitTextWidth = 3 
                   + textRendererOne.stringWidth("Exit"); 

                  // Example: barWidth 160, mode 1 and iconWidth 40 leave 120; with "Exit" 30 wide,
                  // exitTextWidth is 33, so a 20-pixel number lands at 33 + (120 - 33 - 20) / 2 =
                  // 66.
                  int xNumber = exitTextWidth        
                      + ((barWidth - (iconWidth  * layoutMode)        
                  - exitTextWidth        
                  - textRendererTwo.stringWidth(stringNumber))
                     / 2);

                  g.setFont(textRendererTwo); 
                  g.drawString(stringNumber, xNumber, yNumber, 
                        20); 

               } else {
                    int yExit = (barHeight - textRendererOne.getDescent()
                           - textRendererTwo.getDescent() - 3) / 2; 
                   if (yExit < 0) {
                        yExit = 0; 
                   }
                   yExit += 3; 

                    int yNumber = yExit 
                        + textRendererOne.getDescent();

                   g.setFont(textRendererTwo); 
                   g.drawString(stringNumber, 3, yNumber, 
                         20); 
               }

            }
            // Moves the running x to the first icon slot after the caption area; without a caption
            // it stays 0 and the icons start at the left edge.
            deductVertical =  (barWidth - (iconWidth  * layoutMode));      
            g.setFont(oldTR); 
            g.setColor(origClipX);
	}

 	// Each icon is centred horizontally in an iconWidth slot and vertically on the background;
 	// after the left icon the running x advances one slot, so the right icon lands beside it.
 	if (hasLeftIcon) 
        {
                 if (leftIcon==null) {
                    leftIcon = styleSet.createSizedWidget(234, 0, styleSet.getDefaultStyle());
                 }
                 //adding the left icon
                   int iconX = deductVertical + ((iconWidth - leftIcon.getWidth()) >> 1);    
                  int y = (barBackground.getHeight() - leftIcon.getHeight()) >> 1;
                  g.drawImage(leftIcon,iconX,y,20);
                  deductVertical +=  (iconWidth); 
        }
       // adding icon image at the right side of the panel
 	if (hasRightIcon)
 	{

        if ( rightIcon== null) {
	    rightIcon = styleSet.createSizedWidget(230, 0, styleSet.getDefaultStyle());
                } 
            //adding the right icon
              int iconX = deductVertical + ((iconWidth - rightIcon.getWidth()) >> 1);
              int y = (barBackground.getHeight() - rightIcon.getHeight()) >> 1;
              g.drawImage(rightIcon, iconX, y, 20);
         }
    }  
    @Override
     public boolean isVisible() { return false; }
}
