/*
 * Draws a map icon through its own MapOverlay and, when a non-blank label is set, draws text next
 * to it. The visible flag selects both the icon and the text colour. Position and margin setters
 * forward to the overlay, which also provides the anchor point used for the text.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.ui.Display2;
import com.fenvovel.framework.ui.Graphics;
import com.fenvovel.framework.ui.TextRenderer;

public class LabelFeature extends FeatureStyle implements FeatureRenderer {
    public MapOverlay base;
    private Display2      normalImage;
    private Display2      selectedImage;
    String     label;
    TextRenderer font;
    int        normalColor;
    int        selectedColor;

    
    private LabelFeature(){
        
    }
    
    /**
     * The selected image id also becomes the overlay's image id; an id of -1 means that icon is
     * not loaded.
     */
    public LabelFeature(FeatureLabelRenderer im,int normalImageId, int selectedImageId, int alignment) {
        this.base = new MapOverlay(im, selectedImageId, alignment);
        if(normalImageId != -1){
            this.normalImage = im.loadIcon(normalImageId);
        }
        if(selectedImageId != -1){
            this.selectedImage = im.loadIcon(selectedImageId);
        }
        // The point array starts as a single 0,0 pair.
        this.indices = new int[]{0,0};
    }
    
    /**
     * Returns this so that calls can be chained: x is passed to setOpacity and y to setMargin.
     */
    public final LabelFeature setPosition(int x, int y){
        this.setOpacity(x);
        this.setMargin(y);
        return this;
    }
    
    @Override
    public void render(Graphics pb, int pos, int opacity) {
        // When visible is true the normal icon is swapped in, otherwise the selected one; a
        // missing icon leaves the overlay's current image in place.
        if(visible){
            if(normalImage != null){
                base.image = normalImage; 
            }
            
        } else {
            if(selectedImage != null){
                base.image = selectedImage; 
            }           
        } 
        base.render(pb, pos, opacity);
        // A label made only of whitespace draws nothing.
        if(this.label != null && label.trim().length() > 0){
            int x = 0;
            int y = 0;
            int color = pb.getColor();
            TextRenderer fnt = pb.getTextRenderer();        
            pb.setColor(visible?selectedColor:normalColor);
            if (font != null) {
                pb.setFont(font);
            }
            
            // shift the text according to the image alignment
            if(normalImage!= null){
                // Bit 8 moves the text left by the icon width. Bit 0x10 moves it down by half of
                // (icon height minus descent), and bit 0x20 moves it up by half of (icon height
                // plus descent). With height 20 and descent 4, that is +8 or -12.
                if((base.alignment & 8) != 0){
                    x -= normalImage.getWidth();
                }
                if((base.alignment & 0x10) != 0){
                    y += (normalImage.getHeight() -pb.getTextRenderer().getDescent())/2;
                } else if((base.alignment & 0x20) != 0){
                    y -= (normalImage.getHeight() +pb.getTextRenderer().getDescent())/2;
                }
            }
            
            pb.drawString(label, base.computeX(pos)+x , base.computeY(opacity)+y, 20);
            // The previous renderer and the value read from getColor are put back after drawing.
            pb.setFont(fnt);
            pb.setColor( color);  
        }   
    }
    
    @Override
    public final void setMargin(int margin) {
        this.base.setMargin(margin);
    }
    @Override
    public final int getMargin() {
        return -1;
    }
    @Override
    public final void setOpacity(int opacity) {
        this.base.setOpacity(opacity);
    }
    
    @Override
    public final int getColor() {
        return -1;
    }
    
    @Override
    public final boolean isVisible() {
        return false;
    }
}
