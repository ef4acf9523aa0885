package com.fenvovel.map60;

import com.fenvovel.app.android.fido.FenvoVel;

/**
 * Character grid for rasterizing lines. Set cells hold '*', free cells ' ';
 * y grows upwards.
 */
final class AsciiGrid {
  private byte[][] cells;

  final int width, height;

  public AsciiGrid(long width_and_height) {
    // Width is in the high 32 bits and height in the low. (5L << 32) | 3 gives a grid 5 wide and 3
    // high.
    this.width = (int) (width_and_height >> 32);
    this.height = (int) (width_and_height & 0xFFFFFFFFL);
    allocate();
  }

  private void mark(int x, int y) {
    if (!inBounds(x, y))
      throw new IllegalArgumentException("bad coordinates " + x + "," + y);
    // y=0 is the last row of cells. With height 3, y=0 maps to row 2.
    byte[] rowStorage = this.cells[this.height - 1 - y]; // Inverted y.
    rowStorage[x] = 42;
  }

  private void allocate() {
    if (this.width <= 0 || this.height <= 0)
      throw new IllegalArgumentException("Bad dimensions: " + this.width + "x" +
          this.height);

    this.cells = new byte[this.height][];
    for (int i = 0; i < this.height; i++) {
      cells[i] = new byte[this.width];
      for (int j = 0; j < this.width; j++) {
        cells[i][j] = (byte) ' ';
      }
    }
  }

  private boolean inBounds(int x, int y) {
    return x >= 0 && x < this.width && y >= 0 && y < this.height;
  }

  private boolean isSet(int x, int y) {
    if (!inBounds(x, y))
      return false;
    return (this.cells[this.height - 1 - y][x] != (byte) ' ');
  }

  public final void fillGaps() {
    for (int y = 0; y < this.height; y++) {
      int startX, endX;
      // startX= first set x
      for (startX = 0; startX < width && !isSet(startX, y); startX++) {
      }
      // Rows without any set cell stay as they are.
      if (startX < width) {
        // endX= last set x
        for (endX = width - 1; endX > startX && !isSet(endX, y); endX--) {
        }
        // Also mark one cell outside each end.
        if (startX > 0) {
          // The row grows by one cell at each end. With set cells at x=2 and x=5 and width 8,
          // cells 1 to 6 end up set.
          mark(startX - 1, y);
        }
        if (endX + 1 < width) {
          mark(endX + 1, y);
        }
        // Stops before endX, which is already set.
        for (; startX < endX; startX++) {
          mark(startX, y);
        }
      }
    }
  }

  public final void drawLine(long A, long B) {
    int startX = (int) (A >> 32);
    int startY = (int) (A & 0xFFFFFFFFL);
    int endX = (int) (B >> 32);
    int endY = (int) (B & 0xFFFFFFFFL);
    // Mark both end points.
    mark(startX, startY);
    mark(endX, endY);
    final boolean steep = (Math.abs(endY - startY) >
        Math.abs(endX - startX));
    int tmp;
    // Bresenham: step along the longer axis, left to right.
    if (steep) {
      tmp = startX;
      startX = startY;
      startY = tmp;
      tmp = endX;
      endX = endY;
      endY = tmp;
    }
    if (startX > endX) {
      tmp = startX;
      startX = endX;
      endX = tmp;
      tmp = startY;
      startY = endY;
      endY = tmp;
    }
    final int deltaX = endX - startX;
    final int deltaY = Math.abs(endY - startY);
    // From (0,0) to (4,2): error 2, 0, -2 (y becomes 1, error 2), 0, -2 (y becomes 2). This marks
    // (0,0), (1,0), (2,1), (3,1), and the end (4,2) was marked above.
    int error = deltaX / 2;
    int stepY = (startY < endY) ? 1 : -1;
    int y = startY;
    for (int x = startX; x < endX; x++) {
      if (steep) {
        // Axes were swapped for a steep line, so they are swapped back here.
        this.mark(y, x);
      }
      else {
        this.mark(x, y);
      }
      error -= deltaY;
      if (error < 0) {
        y += stepY;
        error += deltaX;
      }
    }
  }

  /**
   * Returns the packed coordinates of all set cells, in the order met on a
   * square spiral walking outwards from the start cell.
   * @param start packed starting location
   */
  public final long[] getSetCells(long start) {
    int cellCount = 0;
    for (int y = 0; y < this.height; y++) {
      for (int x = 0; x < this.width; x++) {
        if (isSet(x, y)) {
          cellCount++;
        }
      }
    }
    // An empty grid gives an empty array. Otherwise the spiral runs until every set cell is found;
    // cells outside the grid count as unset.
    long[] ret = new long[cellCount];
    int currentX = (int) (start >> 32);
    int currentY = (int) (start & 0xFFFFFFFFL);
    int i = 0;
    int run = 1;
    int targetY = currentY;
    // Leg lengths run 1, 1, 2, 2, 3, 3 and so on: right, down, left, up. From (0,0) it visits
    // (1,0), (1,-1), (0,-1), (-1,-1), (-1,0).
    int targetX = currentX + 1;
    int stepY = 0;
    int stepX = 1;
    while (i < ret.length) {
      if (isSet(currentX, currentY)) {
        ret[i++] = FenvoVel.OrientationChangeCallback.packLongs(currentX, currentY);
      }
      if (currentX == targetX && currentY == targetY) {
        // Turn a quarter; the run grows after each vertical leg.
        int turnedY = -stepX;
        if (turnedY == 0) {
          run++;
        }
        targetX += stepY * run;
        targetY += turnedY * run;
        stepX = stepY;
        stepY = turnedY;
      }
      currentX += stepX;
      currentY += stepY;
    }
    return ret;
  }

  /**
   * Draws the grid framed by dots, dashes and bars.
   */
  @Override
  public final String toString() {
    // Rows are printed in storage order, so the highest y comes first.
    final StringBuffer buf = new StringBuffer(".");
    for (int x = 0; x < width; x++) {
      buf.append('-');
    }
    buf.append(".\n");
    for (int y = 0; y < height; y++) {
      buf.append("|");
      for (int x = 0; x < width; x++) {
        buf.append((char) cells[y][x]);
      }
      buf.append("|\n");
    }
    buf.append(".");
    for (int x = 0; x < width; x++) {
      buf.append('-');
    }
    return buf.append(".\n").toString();
  }
}
