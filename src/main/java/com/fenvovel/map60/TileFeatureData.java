/*
 * A map item whose coordinates are built on first use. loadPoints turns rawPoints into a cached
 * int array, and loadIndices fills the inherited points with pool handles; each also sets grid to
 * the bounding corners. Both loaders and setSource use double-checked locking on one private lock,
 * and setSource hands indices and points back to the pool and nulls them, so loadIndices can
 * rebuild them later.
 */
package com.fenvovel.map60;

import com.fenvovel.framework.data.BitOps;
import com.fenvovel.framework.data.HandlePool;
import com.fenvovel.framework.map.MapItem;
import com.fenvovel.framework.map.ZoomLevels;
import com.fenvovel.framework.util.GeoMath;

/**
 * Tile feature with lazily loaded points
 */
final class TileFeatureData extends BaseFeature implements MapItem {
	protected boolean ready;
	short[] indices;
	/** Grid built from the loaded points */
	int[][] grid;
	int[][] edges;
	int[] rawPoints;
	int[] colors;
	/** Buffer sized from the loaded points */
	int[] extra;
	int priority=0;
	/** Loading mutex */
    private Object dataLock = new Object();
	boolean loaded = false;
	int coordCount = 0;
	protected int minLevel;
	/** Item label */
    protected String name;
    /** Cached point offsets */
    private volatile int[] cachedPoints;

    /** Create empty feature */
    protected TileFeatureData() {
	}

	/** Create new tile feature */
    protected TileFeatureData(int index, short value, byte kind, byte style, String name) {
		// Only kind and name are kept; minLevel, which size returns, starts at 0.
		this.minLevel = 0;
		this.kind = kind;
		this.name = name;
	}

    /** Release point indices from cache */
    @Override
    public final void setSource(HandlePool pool) {
		if (this.indices != null)
			synchronized (this.dataLock) {
				if (this.indices != null) {
					// Indices are released under handle type 29, the type loadIndices allocates
					// them with.
					pool.releaseAll(this.indices, (byte) 29);
					this.indices = null;
				}
			}
		if (this.points != null)
			synchronized (this.dataLock) {
				if (this.points != null) {
					// Kinds 1 to 8 release their points as type 9 and all other kinds as type 8;
					// kind 3 gives 9, while kind 0 or 12 gives 8.
					byte handleType = (byte) (this.kind > 0 && this.kind <= 8 ? 9 : 8);
					pool.releaseAll(this.points, handleType);
					this.points = null;
				}
			}
	}
    
    @Override
	public final void setActive(boolean b) 
    {
    	this.ready =b;
    }
    @Override
	public final void setIndices(int[] data) 
    {
		this.extra = data;
	}
    /** Load point offset array */
    public final int[] loadPoints(ZoomLevels zoomLevels, BitOps context, int zoom) {
		if (this.cachedPoints == null)
			synchronized (this.dataLock) {
				if (this.cachedPoints == null) {
					int[] result;
					if (zoomLevels.isLabeled(this.kind)) {
						// The labeled branch drops the last coordinate pair. Ten rawPoints values
						// make five pairs, so eight values are copied, indices 0 to 7; nine values
						// give six, and two values give an empty array.
						result = new int[((this.rawPoints.length >> 1) - 1 << 1 )];
						int index = 0;

						int pairCount = (this.rawPoints.length >> 1) - 1;

						for (int pair = 0; pair < pairCount; index += 2) {
							result[index] = this.rawPoints[index];
							result[index + 1] = this.rawPoints[index + 1];
							pair++;
						}
					} else {
						// Kind 15 uses half of kind 11's offset, kinds above 15 use kind 0's, and
						// the rest use their own.
						int resolution = this.kind == 15 ? zoomLevels.codeOffset((byte) 11, 0) >> 1 : zoomLevels
								.codeOffset(this.kind > 15 ? (byte) 0 : this.kind, 0);
						result = zoomLevels.scaleInts(this.rawPoints, resolution, context);
					}

					// extra is sized here only when setIndices has not already supplied one; for 8
					// points it gets 14 slots.
					if (this.extra == null && result != null) {
						this.extra = new int[result.length + 6];
					}
					
					this.grid = GeoMath.boundsCorners(result, result.length >> 1);
					// cachedPoints is volatile and written after grid, so a thread that reads it
					// as non-null also sees the grid built from it.
					this.cachedPoints = result;
				}
			}

		return this.cachedPoints;
	}

	/** Load indices from cache for this feature */
    public final short[] loadIndices(HandlePool pool, ZoomLevels zoomLevels, BitOps context, int zoom) {
		if (this.points == null)
			synchronized (this.dataLock) 
			{
				if (this.points == null) 
				{
					short[] result;
					if (zoomLevels.isLabeled(this.kind)) 
					{
						int count = ((Object[])null).length - 1;
						result = pool.allocateInto((byte) 9, new short[count], 0, count);
						pool.copyRange(null, 0, result, 0, count);
					} 
					else 
					{
						int resolution = this.kind == 15 ? zoomLevels.codeOffset((byte) 11, 0) / 2 : zoomLevels
								.codeOffset(this.kind > 15 ? (byte) 0 : this.kind, 0);
						result = zoomLevels.scaleShorts(null, resolution, pool, context,
								(byte) 8);
					}

					if (this.indices == null && result != null) 
					{
						// Allocated three slots longer than the result, and only when setPoints
						// has not already supplied indices.
						this.indices = pool
								.allocateInto((byte) 29, new short[result.length + 3], 0, result.length + 3);
					}
					short[] indices = result;
					// The bounds start inverted so the first coordinate sets both min and max;
					// axis 0 is read as x and axis 1 as y.
					int maxX = Integer.MIN_VALUE ;
					int minY = Integer.MAX_VALUE;
					int minX = Integer.MAX_VALUE;
					int maxY = Integer.MIN_VALUE;
					for (int n = 0; n < indices.length; n++) 
					{
						int x = pool.getCoordinate(indices[n],
								(byte) 0);
						int y = pool.getCoordinate(indices[n],
								(byte) 1);
						
						if (x < minX) 
						{
							minX = x;
						} 
						if (x > maxX) 
						{
							maxX = x;
						}
						if (y < minY) 
						{
							minY = y;
						} 
						if (y > maxY) 
						{
							maxY = y;
						}
					}
					this.grid = GeoMath.rectCorners(minX, minY,
							maxX, maxY);
					// Set only after grid, so a later call that finds points non-null returns at
					// once without recomputing the bounds.
					this.points = result;
				}
			}

		return this.points;
	}

	@Override
	public final void setPoints(short[] points) 
	{
		// Held under dataLock so it does not interleave with setSource releasing the same array.
		synchronized (this.dataLock) { this.indices = points; }
	}
    @Override
	public final void setLevel(int level) 
    {
    	this.priority = level;
    }
    @Override
	public final int getZoom() 
	{	
		// Returns kind, which MapState.accept uses as the sort key.
		return this.kind;
	}
    @Override
	public final boolean isLocked() 
    {
		return true;
	}
    @Override
	public final boolean isLoadedState() 
    {
		return this.loaded;
	}
    /** Item label */
    @Override
	public final String getItemName() 
	{
		return this.name;
	}
    @Override
	public final short[] getPointList() {
		return null;
	}
    @Override
	public final short[] getAltPoints()
    {
		// Returns indices, which setPoints writes and setSource releases.
		return this.indices;
	}
    @Override
	public final int getCount() {
		return this.priority;
	}
    @Override
	public final int[] getIndices() 
    {
		return this.rawPoints;
	}

	@Override
	public final int[] getOffsets() {
		return this.colors;
	}
	@Override
	public final int[] getFlagsArray() 
	{
		// Returns extra, which setIndices sets or loadPoints sizes.
		return this.extra;
	}
	@Override
	public final boolean isDirty() 
	{
		return this.ready;
	}
	@Override
	public final int getSize() 
	{
		return this.coordCount;
	}
	@Override
	public final int size() 
	{	 return this.minLevel;
	}

	@Override
	public final int getPixelSize() { return 8 + 4; }
}
