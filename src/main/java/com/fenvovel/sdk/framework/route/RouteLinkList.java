/*
 * Wraps a RouteInfo2 segment as a list of RouteLinkView objects built once in the constructor. Any
 * edge the segment returns as null keeps null in its slot. Coordinates, level, name and bounds are
 * read straight from the segment, while the total length is summed over the links once and then
 * cached.
 */
package com.fenvovel.sdk.framework.route;

import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteInfo2;

import java.util.Vector;

public class RouteLinkList
{
    public RouteInfo2 route;
    public Vector links;
    /**
     * -1 marks the total as not yet computed; getTotalLength fills it on first use.
     */
    public int cachedLength = -1;

    public RouteLinkList(final RouteInfo2 route)
    {
        this.route = route;
        final int size = route.getLinkIdCount();
        this.links = new Vector(size);
        for (int i = 0; i < route.getLinkIdCount(); i++)
        {
            final RouteEdge link = route.getSegment(i);
            if (link == null)
            {
                this.links.addElement(null);
            }
            else
            {
                this.links.addElement(new RouteLinkView(link));
            }
        }
    }

    public int getLinkCount()
    {
        return this.route.getLinkIdCount();
    }

    public RouteLinkView getLink(final int index)
    {
        return (RouteLinkView) this.links.elementAt(index);
    }

    public int[][] computeBounds(final int acurr, final int anext, final int zoom, final int offsetX, final int scale, final int tile, final int ascale)
    {
        // Passes all seven arguments unchanged to the segment's getCachedPoints.
        return this.route.getCachedPoints(acurr, anext, zoom, offsetX, scale, tile, ascale);
    }

    public byte getLevel()
    {
        return this.route.getEndType();
    }

    public String getName()
    {
        return this.route.getName();
    }

    public int getTotalLength()
    {
        // Null links add nothing: links of widths 3, null and 5 give 8, which later calls return
        // without summing again.
        if (this.cachedLength == -1)
        {
            int value = 0;
            for (int i = 0; i < getLinkCount(); i++)
            {
                final RouteLinkView link = getLink(i);

                if (link != null)
                {
                    value += link.getLinkWidth();
                }
            }
            this.cachedLength = value;
        }
        return this.cachedLength;
    }

    public int[][] getCoordinates()
    {
        return this.route.getCoordinates();
    }

    // The name other callers use for getLink.
    public RouteLinkView getLinkAt(final int index)
    {
        return getLink(index);
    }
}
