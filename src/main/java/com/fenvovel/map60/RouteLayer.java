/*
 * Adds nothing to LabelFeature; the constructor only forwards renderer, size and offset.
 */
package com.fenvovel.map60;

public final class RouteLayer extends LabelFeature
{
  public RouteLayer(FeatureLabelRenderer renderer, int width, int height, int offset)
  {
    super(renderer, width, height, offset);
  }
}
