/*
 * Wraps a RouteResult to answer questions about the whole route: its segment count, each segment
 * as a RouteLinkList, the centre of its bounding box, and the zoom index at which the route fits a
 * view. The zoom search builds a fresh viewport from the map params of the BaseMapView behind the
 * given engine. It then steps the zoom upward from 0 until the viewport's span exceeds the route's
 * box.
 */
package com.fenvovel.sdk.framework.route;

import com.fenvovel.framework.route.RouteInfo2;
import com.fenvovel.framework.route.RouteResult;
import com.fenvovel.sdk.api.map.MapEngine;
import com.fenvovel.sdk.impl.map.TileMath;

public class RouteCursor
{
    public RouteResult route;

    public RouteCursor(final RouteResult aroute)
    {
        this.route = aroute;
    }

    public int findIndex(final int atileRow, final int atileColumn, final MapEngine v)
    {
        // Passing zero width and height makes findIndexInBounds fall back to the map view's
        // current size.
        return this.findIndexInBounds(atileRow, atileColumn, v, 0, 0);
    }

    /**
     * Returns the lowest zoom index whose viewport spans more than the route's box in both
     * directions, or layerCount - 1 if none does; with one or no layers it returns 0. The
     * MapEngine argument must be a BaseMapView or the cast throws. The viewport is a fresh one
     * from the map params.
     */
    public int findIndexInBounds(final int atileRow, final int atileColumn, final MapEngine engine, final int width, final int height)
    {
        int index = 0;

        final com.fenvovel.sdk.impl.map.BaseMapView mapView = (com.fenvovel.sdk.impl.map.BaseMapView) engine;

        final int[][] boundingBox = this.route.getBoundingBox();
        // Only corners 0 and 2 of the bounding box are read. Each corner's second coordinate goes
        // through degreesToPixel and its first through mercatorToLatitude.
        final int ax = boundingBox[0][0];
        final int ay = boundingBox[0][1];
        final int west = boundingBox[2][0];
        final int south = boundingBox[2][1];
        final int row = TileMath.degreesToPixel(ay);
        final int column = TileMath.mercatorToLatitude(ax);
        final int n = TileMath.degreesToPixel(south);
        final int xnew = TileMath.mercatorToLatitude(west);
        // The viewport origin uses the same pair of conversions, taking degreesToPixel of
        // atileColumn and mercatorToLatitude of atileRow.
        final int y = TileMath.degreesToPixel(atileColumn);
        final int x = TileMath.mercatorToLatitude(atileRow);
        int viewWidth = width;
        int viewHeight = height;
        if ((viewWidth <= 0) || (viewHeight <= 0))
        {
            viewWidth = mapView.getViewWidth();
            viewHeight = mapView.getViewHeight();
        }
        // The route's extent after conversion: width2 comes from the second coordinates of the two
        // corners, height2 from the first.
        final int width2 = Math.abs(row - n);
        final int height2 = Math.abs(column - xnew);
        final com.fenvovel.sdk.framework.map.Viewport viewport2 = mapView.getMapParams().createViewport();
        viewport2.setOriginX(y);
        viewport2.setOriginY(x);
        viewport2.setWidth(viewWidth);
        viewport2.setHeight(viewHeight);
        final int xlayerCount = mapView.getState();
        // Each pass maps the screen points (0,0) and (viewWidth, viewHeight) through toScreenX and
        // toScreenY at that zoom. Both spans must strictly exceed the route's, so an equal span
        // keeps the search going.
        for (; index < xlayerCount - 1; index++)
        {
            viewport2.setZoom(index);
            final int elx = 0;
            final int ely = 0;
            final int err = elx + viewWidth;
            final int erl = ely + viewHeight;
            final int west2 = viewport2.toScreenX(elx);
            final int row2 = viewport2.toScreenY(ely);
            final int column2 = viewport2.toScreenX(err);
            final int x2 = viewport2.toScreenY(erl);
            final int width3 = Math.abs(column2 - west2);
            final int height3 = Math.abs(x2 - row2);
            if ((width3 > width2) && (height3 > height2))
            {
                break;
            }
        }
        return index;
    }

    public int getRouteCount()
    {
        return this.route.getSegmentCount();
    }

    public RouteLinkList getLinkAt(final int recordId)
    {
        // Returns null when the route has no segment for the id. Otherwise a new RouteLinkList
        // wrapping the segment's edges is built on each call.
        final RouteInfo2 rlst = this.route.getSegment(recordId);
        if (rlst == null)
        {
            return null;
        }
        return new RouteLinkList(rlst);
    }

    public int getCenterX()
    {
        final int[][] boundingBox = this.route.getBoundingBox();
        final int west = boundingBox[0][0];
        final int south = boundingBox[2][0];
        // Midpoint of the first coordinates of corners 0 and 2, using integer division that
        // truncates toward zero: 10 and 21 give 15.
        return (west + south) / 2;
    }

    public int getCenterY()
    {
        final int[][] boundingBox = this.route.getBoundingBox();
        final int north = boundingBox[0][1];
        final int south = boundingBox[2][1];
        // Midpoint of the second coordinates, with the same rounding: -10 and -21 give -15.
        return (north + south) / 2;
    }

    // The name other callers use for findIndexInBounds: the zoom that fits the route.
    public int fitZoom(final int atileRow, final int atileColumn, final MapEngine v, final int width, final int height)
    {
        return this.findIndexInBounds(atileRow, atileColumn, v, width, height);
    }
}
