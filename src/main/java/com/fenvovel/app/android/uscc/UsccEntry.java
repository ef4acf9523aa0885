package com.fenvovel.app.android.uscc;

/**
 * Holds one label and offset pair, keyed by id, while a stored tree is merged into a new one.
 */
public class UsccEntry {
  String   label;
  long     offset;

  public UsccEntry() {}

  UsccEntry(UsccHandler handler) {}

  // Maps a coordinate pair to region 0, 1 or 2, or Integer.MAX_VALUE when it lies in none of them.
  public static int classifyZone(int x, int y) {
    return y > -16698502 && y < -3112334 && x > 676865 && x < 7571276 ? 0
        : (y > -1030361 && y <= 0 && x > 3353169 && x < 7284510)
            || (y >= 0 && y < 5572538 && x > 3353169 && x < 7284510) ? 1
        : y > 6762609 && y < 15316465 && x > 729703 && x < 5618759 ? 2 : Integer.MAX_VALUE;
  }
}
