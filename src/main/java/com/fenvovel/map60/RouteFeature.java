/*
 * A route feature whose zoom is derived from its points: updateMinCost asks the grid for a cost
 * per point and keeps the smallest in lineCount, which getZoom returns. Min and max levels are
 * plain stored values.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapGrid;
import com.fenvovel.framework.map.features.Feature;

abstract class RouteFeature extends BaseFeature implements Feature {
	int minLevel;
	protected int maxLevel;
			
	public RouteFeature() {
		super();
	}
	
	public RouteFeature(int width, int s, int count) {
		super();
	}
	
	/**
	 * lineCount starts at Integer.MAX_VALUE so that any real cost replaces it. A single -1 from
	 * the grid resets it to MAX_VALUE and stops, and null points leave it at MAX_VALUE. Costs 7,
	 * 3, 5 give 3.
	 */
	public void updateMinCost(MapGrid grid, HandlePool dataManager, boolean flag) {
		this.lineCount = Integer.MAX_VALUE;
		if(this.points != null) {
			int i = 0;
			while(i < this.points.length) {
	            int cost = grid.computeIndexFlag(this.points[i], 0, flag);
	            if(cost == -1) {
	                this.lineCount = Integer.MAX_VALUE;
	                return;
	            }
	            
	            if(cost < this.lineCount) {
		            this.lineCount = cost;
		         }
	            ++i;
			}
			
	        return;
		}
	}
	
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	@Override
	public int getZoom() {
		return this.lineCount;
	}
	
	public int getMinLevel() {
        return this.minLevel;
    }
    
    public int getMaxLevel() {
        return this.maxLevel;
    }
}
