/*
 * Contract for a layered integer grid: setters pick the level, depth, band, offset and current
 * cell, setGrid takes a grid for one level, and fillRange covers a start to end range at a zoom.
 * Lookups give min, max, cell and flag values per index, helpers search int arrays with a strict
 * switch, and getGridCopy can copy deep or shallow.
 */
package com.fenvovel.framework.map;

public interface MapGrid {

       void setLevel(int level);

       void setDepth(int depth);

       void setBand(int band);

       int getLevel();

       int getBand();

       void setOffset(int offset);

       void setCell(int x, int y);

       void setGrid(int level, int[][] grid);

       void fillRange(int start, int end, int zoom);

       int lookupMin(int idx);

       int lookupMax(int idx);

       int lookupCell(int idx);

       int lookupFlag(int idx);

       int getDepth();

       int getWidth();

       int getHeight();

       int getFlags();

       int computeIndex(short val, int first, int second);
       int computeIndexFlag(short val, int first, boolean flag);
       int findSegment(int[] arr, int start, int end, int val, boolean strict);
       int findValue(int[] arr, int val, boolean strict);
       int[][] getGridCopy(boolean deep);

       int getMinValue();
       int getMaxValue();
       int getCellCount();

       void reset();
}
