package com.fenvovel.map60;

/**
 * BaseFeature whose getPixelSize() is fixed at 25.
 */
public final class StubFeature extends BaseFeature {
   @Override
   public final int getPixelSize() {
      // Fixed at 25, the same size as StubFeatureCollection.
      return 25;
   }
}
