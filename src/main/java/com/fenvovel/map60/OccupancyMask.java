/*
 * A shared, half-resolution boolean grid that records which screen rectangles are taken. setSize
 * allocates the grid and clears it, markArea fills a rectangle and isMarked tests whether any cell
 * in a rectangle is set. Until the first setSize with positive sizes the mask is null, so isMarked
 * returns false and markArea does nothing.
 */
package com.fenvovel.map60;

public final class OccupancyMask {


    // one cell for every 2x2 block of pixels
    public boolean[] mask = null;
    public static OccupancyMask instance;

    /*
     * Constructors
     */
    private OccupancyMask() {}


    /*
     * Public methods
     */


    public static synchronized OccupancyMask getInstance() {
        if (instance == null) {
            instance = new OccupancyMask();
        }
        return instance;
    }


    int width  = -1;
    int height = -1;

    /**
     * Succeeds when the rectangle overlaps the area from 0 to width and 0 to height; a rectangle
     * whose far edge reaches exactly 0 still counts.
     */
    private boolean isInside(int x, int y, int w, int h) {
        return x < width && x+w >= 0 && y+h >= 0 && y < height;
    }

    public final void setSize(int w, int h) {

        // Non-positive sizes are ignored and leave the current size and contents unchanged.
        if (w > 0 && h > 0) {

            if ( h != height || w != width ) {
           
                // only re-sized when necessary
                if (mask == null || (w >> 1) * (h >> 1) > mask.length) {
                    mask = new boolean[(w >> 1) * (h >> 1)];
                }
                width  = w;
                height = h;
           
            }            
            // clear the parts which are needed     
            int size = (width >> 1) * (height >> 1);
            if (size > 0) {
                mask[0] = false;
                for (int i = 1; i < size; i = Math.min(i+i, size)) {
                    System.arraycopy(mask, 0, mask, i, Math.min(i+i, size)-i);
                }                             
            }
        }

    }

    /**
     * Tests a square of side 2r centred on (x,y).
     */
    public final boolean isMarkedAround(int x, int y, int r) {
        return isMarked(x - r, y - r, r << 1, r << 1);
    }

    public final boolean isMarked(int x, int y, int w, int h) {
        if (isInside(x, y, w, h) && mask != null) {
            // A far edge at width-2 or beyond is pulled in to width-3, and the start is clamped
            // between 0 and that edge. With width 100, x 90 and w 20, the pixels run 90 to 97,
            // which is cells 45 to 48.
            int x1 = x + w < width-2 ? x + w : width-3;
            int y1 = y + h < height-2 ? y + h : height-3;

            x  = Math.max(0, Math.min(x , x1  ));
            y  = Math.max(0, Math.min(y , y1  ));           
            x  = x >> 1;
            y  = y >> 1;
            x1 = x1 >> 1;
            y1 = y1 >> 1;
           
            int offsetLine = y * (width >> 1);
            // Rows run from y up to but not including y1 (row y is always scanned), while columns include x1.
            for (int j=y; j<y1 || j==y; j++) {          
                for(int i = offsetLine+x; i<=offsetLine+x1 && i<mask.length; i++) {
                    if(mask[i])
                        return true;                   
                }
                offsetLine += width  >> 1;
            }  
        }
        return false;
    }

    /**
     * Uses the same clamping and halving as isMarked. It marks one row of cells from x to x1
     * inclusive, then copies that row into each row below up to, but not including, y1.
     */
    public final void markArea(int x, int y, int w, int h) {
        if (isInside(x, y, w, h) && mask != null) {
            try{
                int x1 = x + w < width-2 ? x + w : width-3;
                int y1 = y + h < height-2 ? y + h : height-3;

                x  = Math.max(0, Math.min(x , x1  ));
                y  = Math.max(0, Math.min(y , y1  ));
                x  = x >> 1;
                x1 = x1 >> 1;
                y  = y >> 1;
                y1 = y1 >> 1;
               
                int offsetLine = y * (width >> 1);
                int offsetLine2 = offsetLine + (width >> 1);
                int length = x1 - x + 1;
               
                for(int i = x; i<=x1;i++) {
                    mask[offsetLine+i] = true;
                }
                // copy the first marked line into the following lines
                for (y++ ; length>0 && y < y1; y++) {                   
                    System.arraycopy(mask, offsetLine + x, mask, offsetLine2 + x,length);                   
                    offsetLine2 += width  >> 1;
                }
            }catch(Throwable t){
            }  
           
        }
    }

}
