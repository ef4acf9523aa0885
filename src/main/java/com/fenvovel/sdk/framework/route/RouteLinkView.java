/*
 * Thin wrapper over a RouteEdge that renames its accessors. Node counts map to getSize and getX,
 * the matrix to getBounds, widths to getTotalCost and getY, and values to getCost.
 */
package com.fenvovel.sdk.framework.route;

import com.fenvovel.framework.route.RouteEdge;

public class RouteLinkView
{
    public RouteEdge link;

    public RouteLinkView(final RouteEdge alink)
    {
        this.link = alink;
    }

    public int getNodeCount()
    {
        return this.link.getSize();
    }

    public int getNodeCountAt(final int aid)
    {
        return this.link.getX(aid);
    }

    public int[][] getLinkMatrix()
    {
        return this.link.getBounds();
    }

    public int getLinkWidth()
    {
        return this.link.getTotalCost();
    }

    public int getLinkWidthAt(final int aindex)
    {
        return this.link.getY(aindex);
    }

    public int getLinkValue(final int ap)
    {
        return this.link.getCost(ap);
    }
}
