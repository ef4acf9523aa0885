/*
 * Keeps camera angles for a map view and derives fixed-point view and inverse matrices and screen
 * offsets from them. sinDegrees and cosDegrees interpolate a 24-entry integer table. The setters
 * store pitch, view distance, rotation and center, and mark the pitch or heading terms dirty.
 * updateMatrices recomputes only the dirty trigonometric terms, then rebuilds the offsets and both
 * matrices on every call, passing products of two table values through the supplied
 * ZoomLevels.zoomForScale.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.map.ZoomLevels;

final class MapViewMatrix
{
  /**
   * sinDegrees reads it only for folded angles 0..90, so k+1 reaches at most index 23, the last
   * entry.
   */
  private static int[] sineTable = { 8192, 8172, 8112, 8012, 7874, 7697, 7483, 7233, 6947, 6627, 6275, 5892, 5481, 5043, 4580, 4096, 3591, 3068, 2531, 1981, 1422, 856, 285, -285 };
  protected int scaleFactor;
  protected int xOffset;
  protected int yOffset;
  private int sinHeading;
  private int cosHeading;
  private int sinPitch;
  private int cosPitch;
  private int centerX = 0;
  private int centerY = 0;
  private int projectedX = 0;
  private int projectedY = 0;
  protected int rotation = 0;
  private int viewDistance = 50;
  private int headingOffset = 270;
  private int pitch = 60;
  protected int rotationSin = 0;
  /**
   * Both start true so the first updateMatrices call computes every term.
   */
  private boolean pitchDirty = true;
  private boolean headingDirty = true;

  /**
   * Entry [2][0] is never written and stays 0; inverseMatrix receives the same values transposed,
   * with its [0][2] left at 0.
   */
  protected int[][] viewMatrix = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
  protected int[][] inverseMatrix = new int[3][3];
  private ZoomLevels projection;

  protected MapViewMatrix(ZoomLevels zoomLevels)
  {
    projection = zoomLevels;
  }

  public static int sinDegrees(int degrees)
  {
    int i;
    // Math.abs drops the sign, so -30 and 30 give the same value; 300 folds to 60, and the
    // recomputed i then ends the loop.
    while ((i = Math.abs(degrees) % 360) > 180) {
      degrees = 360 - i;
    }
    int j;
    // Angles 91..180 negate the value at 180-i, e.g. 120 returns -sinDegrees(60); the recursion
    // goes only one level deep.
    if (i > 90) {
      j = -sinDegrees(180 - i);
    }
    else
    {
      // Linear interpolation between table entries spaced 4 degrees apart
      int k = i / 4;
      int m = i % 4;
      // Weights the neighbours by 4-m and m and shifts right by 2 to divide by 4: 6 degrees gives
      // k=1, m=2, the mean of entries 1 and 2.
      j = (4 - m) * sineTable[k] + m * sineTable[(k + 1)] >> 2;
    }
    return j;
  }

  public static int cosDegrees(int degrees)
  {
    return sinDegrees(degrees - 90);
  }

  public final int getCenterX()
  {
    return centerX;
  }

  public final void setPitch(int pitch) {
    this.pitch = pitch;
    this.pitchDirty = true;
  }

  public final void setCenter(int cx, int cy) {
    this.centerX = cx;
    this.centerY = cy;
    // getRotation returns this field, which setCenter sets to the angle-0 table value, not the
    // value given to setRotation.
    this.rotationSin = sinDegrees(0);
    this.projectedY = MapScaleUtil.toMapUnits(cy);
    this.projectedX = MapScaleUtil.levelIndexOf(cx);
  }

  public final int getCenterY() {
    return this.centerY;
  }

  public final void setViewDistance(int viewDistance) {
    this.viewDistance = viewDistance;
    this.pitchDirty = true;
  }

  public final int getRotation() {
    return this.rotationSin;
  }

  public final void setRotation(int rotation) {
    this.rotation = rotation;
    // The default headingOffset of 270 matches rotation 0.
    this.headingOffset = (270 - this.rotation);
    this.headingDirty = true;
  }

  public final int getViewDistance() {
    return this.viewDistance;
  }

  /**
   * Call after any setter and before reading scaleFactor, the offsets or the matrices; the offsets
   * and matrices are rebuilt on every call.
   */
  public final void updateMatrices()
  {
    if (this.pitchDirty) {
      this.sinPitch = sinDegrees(this.pitch - 90);
      this.cosPitch = sinDegrees(this.pitch);
      // The default viewDistance of 50 gives a numerator of 50<<13 = 409600; a zero from
      // sinDegrees(pitch) makes this division throw ArithmeticException.
      this.scaleFactor = ((this.viewDistance << 13) / this.cosPitch);
      this.pitchDirty = false;
    }
    if (this.headingDirty) {
      this.sinHeading = sinDegrees(this.headingOffset - 90);
      this.cosHeading = sinDegrees(this.headingOffset);
      this.headingDirty = false;
    }
    int xAdj = this.projection.zoomForScale((long)(this.projection.zoomForScale((long)(this.scaleFactor * this.sinPitch)) * this.cosHeading));
    this.xOffset = (this.projection.zoomForScale((long)this.projectedY * this.rotationSin) - xAdj);

    xAdj = this.projection.zoomForScale((long)(this.projection.zoomForScale((long)(this.scaleFactor * this.sinPitch)) * this.sinHeading));
    this.yOffset = (this.projectedX - xAdj);

    this.viewMatrix[0][0] = (-this.sinHeading);
    this.viewMatrix[0][1] = (-this.projection.zoomForScale(this.cosPitch * this.cosHeading));
    this.viewMatrix[0][2] = this.projection.zoomForScale(this.sinPitch * this.cosHeading);
    this.viewMatrix[1][0] = this.cosHeading;
    this.viewMatrix[1][1] = (-this.projection.zoomForScale(this.cosPitch * this.sinHeading));
    this.viewMatrix[1][2] = this.projection.zoomForScale(this.sinPitch * this.sinHeading);
    this.viewMatrix[2][1] = this.sinPitch;
    this.viewMatrix[2][2] = this.cosPitch;

    this.inverseMatrix[0][0] = (-this.sinHeading);
    this.inverseMatrix[0][1] = this.cosHeading;
    this.inverseMatrix[1][0] = (-this.projection.zoomForScale(this.cosPitch * this.cosHeading));
    this.inverseMatrix[1][1] = (-this.projection.zoomForScale(this.cosPitch * this.sinHeading));
    this.inverseMatrix[1][2] = this.sinPitch;
    this.inverseMatrix[2][0] = this.projection.zoomForScale(this.sinPitch * this.cosHeading);
    this.inverseMatrix[2][1] = this.projection.zoomForScale(this.sinPitch * this.sinHeading);
    this.inverseMatrix[2][2] = this.cosPitch;
  }
}
