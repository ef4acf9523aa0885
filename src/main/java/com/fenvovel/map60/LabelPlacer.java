/*
 * Places a label along a polyline of int[] {x, y} points as one MapLabelItem per character.
 * placeLabel measures the text and rejects paths whose extent is too small. It then thins close
 * points, computes segment lengths, keeps the longest stretch between sharp bends, flips the
 * direction when needed, and lets layoutChars space the characters by width. charWidths and
 * segmentAngles are instance arrays reused by every call, so the helpers must run in that order
 * for one path. Each helper works on the path Vector in place.
 */
package com.fenvovel.map60;

import java.util.Vector;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.ui.ComponentFactory;
import com.fenvovel.framework.ui.TextRenderer;
import com.fenvovel.framework.util.GeoMath;

public final class LabelPlacer {   
    
    /**
     * Slots of the int[3] arrays that layoutChars builds for each character: x, y and the rotated
     * angle. Path points use only the first two slots.
     */
    private static int INDEX_X;
    private static int INDEX_Y;
    private static int INDEX_ANGLE;
    /**
     * Per-character widths from measureChars, indexed by position in the text. Its length of 100
     * is the longest text placeLabel will try.
     */
    private int[] charWidths;
    /**
     * Despite the name, entry i holds the approximate length from path point i to point i + 1.
     * computeSegments fills it, and simplifyPath and reversePath keep it aligned with the path.
     */
    private int[] segmentAngles;
    
    
    static  {
    	LabelPlacer.INDEX_X  = 0;
        LabelPlacer.INDEX_Y = 1;
        LabelPlacer.INDEX_ANGLE = 2;
    }
    
    public LabelPlacer() {
        super();
        this.charWidths = new int[100];
        this.segmentAngles = new int[200];
    }
    
    /**
     * Sums per-character widths and records each one in charWidths. Letters in "filt" get 2 extra
     * and all others get 1, so a renderer width of 5 stores 7 for 'i' and 6 for 'a'. A null
     * renderer gives all zeros. The text must be no longer than charWidths, which placeLabel
     * checks.
     */
    private int measureChars(String text, TextRenderer renderer) {
    	int i;
    	int total = 0;
        for(i = 0; i < text.length(); ++i) {
        	
        	char ch = text.charAt(i);
            int widths[] = this.charWidths;
            int charWidth = 0;
	        if(renderer != null) {
	        	charWidth = renderer.charWidth(ch);
	        	if("filt".indexOf(((int)ch)) >= 0) {
	                charWidth += 2;
	            }
	            else {
	                ++charWidth;
	            }
            }
            
            widths[i] = charWidth;
            total += this.charWidths[i];
        }

        return total;
    }
    
    /**
     * Returns an empty Vector if any placed character falls where occupancyMask is marked within
     * 6. Otherwise it returns one MapLabelItem per placed character; characters that do not fit
     * before the path ends are left out.
     */
    private Vector layoutChars(String text, Vector path, int pathLength, int textLength, OccupancyMask occupancyMask) {
        Vector labels = new Vector();  
        // Centres the text: half the spare length plus half the first character, since >> binds
        // looser than minus. For example, path 100, text 40 and a first width of 8 give 30 + 4 =
        // 34 as the first character's centre.
        int step = (pathLength - textLength >> 1) + (this.charWidths[0] >> 1);
        Vector positions = new Vector();
        int charIndex = 0;
        boolean blocked = false;
        int walked = 0;
        int segment;
        
        for(segment = 0; segment < path.size() - 1; ++segment) {
            int[] start = (int[]) path.elementAt(segment);
            int[] end = (int[]) path.elementAt(segment + 1);
            int angle = GeoMath.normalizedBearing(start[LabelPlacer.INDEX_X], start[LabelPlacer.INDEX_Y], end[LabelPlacer.INDEX_X],
                    end[LabelPlacer.INDEX_Y]);
            // Each character takes the bearing of its segment turned by 90 and reduced modulo 360.
            angle = (angle + 90) % 360;
            int segmentLength = segmentAngles[segment];
            // offset is how far into this segment the next character sits. walked is where this
            // segment starts relative to the last placed character (the path start before any), so
            // it turns negative once a character lands.
            int offset = step - walked;
            // Places every character whose centre falls before this segment ends, interpolating x
            // and y linearly by offset / segmentLength.
            while(walked + segmentLength > step) {
                int x = start[LabelPlacer.INDEX_X] + ((end[LabelPlacer.INDEX_X] - start[LabelPlacer.INDEX_X])
                        * offset / segmentLength);
                int y = start[LabelPlacer.INDEX_Y] + ((end[LabelPlacer.INDEX_Y] - start[LabelPlacer.INDEX_Y])
                        * offset / segmentLength);
                int[] position = new int[3];
                position[LabelPlacer.INDEX_X] = x;
                position[LabelPlacer.INDEX_Y] = y;
                position[LabelPlacer.INDEX_ANGLE] = angle;
                positions.addElement(position);
                // One occupied spot rejects the whole label, not just this character.
                if(occupancyMask.isMarkedAround(x, y, 6)) {
                	blocked = true;
                    break;
                }
                
                // After the last character there is no next width to read. The loop stops here,
                // and charIndex reaches text.length(), which ends the outer loop.
                if(charIndex == text.length() - 1) {
                    ++charIndex;
                    break;
                }
                
                // Moves the reference point to the character just placed. The next gap is the mean
                // of the two neighbouring widths, so widths 6 and 10 give 8.
                walked -= step;
                step = this.charWidths[charIndex] + this.charWidths[charIndex + 1] >> 1;
                offset += step;
                ++charIndex;
            }
            
            if(charIndex == text.length()) {
                break;
            }

            walked += segmentLength;
        }
        
        if(!blocked) {
            int i;
            for(i = 0; i < positions.size(); ++i) {
                int[] position = (int[]) positions.elementAt(i);
                MapLabelItem item = new MapLabelItem();
                // category reuses the angle, and each item shows the single character of text at
                // the matching index.
                item.angle = ((short)position[LabelPlacer.INDEX_ANGLE]);
                item.category = position[LabelPlacer.INDEX_ANGLE];
                item.iconType = 21;
                item.label = text.substring(i, i + 1);
                item.setPosition(position[LabelPlacer.INDEX_X], position[LabelPlacer.INDEX_Y]);
                item.invalidateArea();
                labels.addElement(item);
            }
        }

        return labels;
    }
    
    /**
     * Drops the following point while it lies within 4 units of the current one on both axes.
     * Stepping i back re-tests the current point against its new neighbour, so every kept point
     * differs by at least 5 on x or y from the one before it.
     */
    private static void removeClose(Vector path) {
        for(int i = 0; i < path.size() - 1; ++i) {
            int[] current = (int[]) path.elementAt(i);
            int[] next = (int[]) path.elementAt(i + 1);
            if(Math.abs(current[0] - next[0]) < 5 && Math.abs(current[1] - next[1]) < 5) {
                path.removeElementAt(i + 1);
                --i;
            }
        }

        return;
    }
    
    /**
     * Sums the first path.size() - 1 entries of segmentAngles, so the result is only valid after
     * computeSegments has run for this path.
     */
    private int totalLength(Vector path) {
    	int total = 0;
        for(int i = 0; i < path.size() - 1; ++i) {
            total += segmentAngles[i];
        }
        return total;
    }
    
    /**
     * Grows the array at most once per call, by 200 or to fit the path, and old entries are not
     * copied; every used entry is recomputed below.
     */
    private void computeSegments(Vector path) {
    	if(path.size() > this.segmentAngles.length) {
            this.segmentAngles = new int[Math.max(this.segmentAngles.length + 200, path.size())];
        }

        int i;
        for(i = 0; i < path.size() - 1; ++i) {
            int[] current = (int[]) path.elementAt(i);
            int[] next = (int[]) path.elementAt(i + 1);
            this.segmentAngles[i] = GeoMath.approximateHypot(current[0] - next[0], 
                    current[1] - next[1]);
        }

        return;
    }
    
    // keeps only the longest run of the path between sharp bends
    private void simplifyPath(Vector path) {
    	if(path.size() > 2) {
            int runLength = segmentAngles[0];
            int runStart = 0;
            int bestLength = 0;
            int bestStart = 0;
            int bestEnd = 0;
            boolean bent = false;
            for(int i = 1; i < path.size() - 1;  ++i) {
                int[] previous = (int[]) path.elementAt(i - 1);
                int[] next = (int[]) path.elementAt(i + 1);
                int dy = previous[1] - next[1];
                // Law of cosines: a² + b² > c² holds when the angle at point i is under 90
                // degrees, so only turns sharper than a right angle split runs. With a = b = 10, c
                // = 10 splits, but c = 15 does not.
                if(segmentAngles[i - 1] * segmentAngles[i - 1] + 
                        segmentAngles[i] * segmentAngles[i] > (previous[1] - next[1]) * dy
                        + (previous[0] - next[0]) * (previous[0] - next[0])) {
                	// The strict comparison keeps the earlier run on ties. bestEnd is the bend
                	// point that ends that run.
                	if(runLength > bestLength) {
                        bestEnd = i;
                        bestLength = runLength;
                        bestStart = runStart;
                    }

                    runStart = i;
                    runLength = 0;
                    bent = true;
                }

                runLength += segmentAngles[i];
            }

            // The final run replaces the best run only if it is strictly longer; otherwise
            // runStart is moved back to the best run's start.
            if(runLength > bestLength) {
                bestEnd = path.size() - 1;
            }
            else {
                runStart = bestStart;
            }

            // Without a bend, the path and lengths stay as they are. The tail is trimmed first so
            // the kept indices do not shift before the head is removed.
            if(bent) {
                for(int i = path.size() - 1; i > bestEnd; --i) {
                    path.removeElementAt(i);
                }

                for(int i = 0; i < runStart; ++i) {
                    path.removeElementAt(0);
                }

                // Shifts the kept lengths down so that entry 0 again belongs to the new first
                // point.
                for(int i = runStart; i <= bestEnd; ++i) {
                    this.segmentAngles[i - runStart] = this.segmentAngles[i];
                }
            }
        }

        return;
    }
    
    /**
     * Reverses points and lengths only when the bearing from the last point to the first lies
     * strictly between 165 and 345.
     */
    private void reversePath(Vector path) {
        int[] first = (int[]) path.firstElement();
        int[] last = (int[]) path.lastElement();
        int bearing = GeoMath.normalizedBearing(last[0], last[1], first[0], first[1]);
        int reverse = bearing > 165 && bearing < 345 ? 1 : 0;
        if(reverse != 0) {
            int size = path.size();
            // Moving each element in turn to the front reverses the list: [A, B, C] becomes [B, A,
            // C], then [C, B, A].
            for(int i = 1; i < size; ++i) {
                int[] point = (int[]) path.elementAt(i);
                path.removeElementAt(i);
                path.insertElementAt(point, 0);
            }
            
            // Swaps length i with length size - 2 - i so the entries follow the reversed points. A
            // single segment needs no swap.
            if(size > 2) {
                int half = size >> 1;
                for(int i = 0; i < half; ++i) {
                    int length = this.segmentAngles[i];
                    this.segmentAngles[i] = this.segmentAngles[size - 2 - i];
                    this.segmentAngles[size - 2 - i] = length;
                }
            }
        }
    }
    
    /**
     * Tries text, and when text equals fullText, tries once more without its last word. A
     * shortened value never equals fullText, so a second failure ends the loop. Returns an empty
     * Vector for text over 100 characters, when nothing fits, or when layoutChars rejects the
     * spot.
     */
    protected final Vector placeLabel(String fullText, String text, Vector path, byte style, boolean flag, ComponentFactory factory, OccupancyMask occupancyMask, HandlePool dataManager) {
        Vector labels;

	    String value = text;
        
        while(true) {
            labels = new Vector();
            if(value.length() > this.charWidths.length) {
                break;
            }
            
            // Widths come from the renderer the factory makes for 14, and charWidths is
            // overwritten on each attempt.
            int textLength = this.measureChars(value, factory.createRenderer(14));
            int minX = 2147483647;
            int maxX = -2147483648;
            int minY = 2147483647;
            int maxY = -2147483648;
            int i;
            for(i = 0; i < path.size(); ++i) {
                int[] point = (int[]) path.elementAt(i);
                if(point[0] > maxX) {
                    maxX = point[0];
                }

                if(point[1] > maxY) {
                    maxY = point[1];
                }

                if(point[0] < minX) {
                    minX = point[0];
                }

                if(point[1] < minY) {
                    minY = point[1];
                }
            }

            // Rejects when the bounding box's diagonal is shorter than the text, compared as
            // squares so no square root is needed. For example, a 30 by 40 box (diagonal 50)
            // rejects text 60 wide.
            if((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY) < textLength * textLength) {
            	if(!fullText.equals(value)) {
                    break;
                }

                // 32 is the space character, so the text is cut before its last space.
                i = value.lastIndexOf(32);
                if(i == -1) {
                    break;
                }

                value = value.substring(0, i);
            }
            else {
		        // The order matters: lengths are computed after close points are removed, and
		        // simplifyPath and totalLength read those lengths.
		        LabelPlacer.removeClose(path);
		        this.computeSegments(path);
		        this.simplifyPath(path);
		        
		        if(path.size() > 0) {
		            i = this.totalLength(path);
		            // The text must be strictly shorter than the kept path.
		            if(textLength < i) {
		            	this.reversePath(path);
		                labels = this.layoutChars(value, path, i, textLength, occupancyMask);
		                break;
		            }
		            else {
		            	if(!fullText.equals(value)) {
		                    break;
		                }
		                
		                i = value.lastIndexOf(32);
		                if(i == -1) {
		                    break;
		                }
		                
		                value = value.substring(0, i);
		            }
		        }
		        else {
		            break;
		        }
            }
        }
        
        return labels;
    }

}
