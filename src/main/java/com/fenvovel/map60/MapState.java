/*
 * Holds the state of one map view for the renderer: flags, margins, zoom range, route data, a list
 * of feature renderers sorted by key, and a style list of features to draw. Plain setters and
 * getters fill most fields, and several pairs use different names, so check which field a getter
 * reads before relying on it. snapshot copies the scalars, shares the reference-typed fields, and
 * re-inserts each feature renderer into a new sorted list, with parent pointing back to the
 * source. addFeature and setOverlays feed the style list, and refresh clears it.
 */
package com.fenvovel.map60;

import java.util.Vector;

import com.fenvovel.app.AppContext;
import com.fenvovel.framework.event.Event;
import com.fenvovel.framework.map.ToggleState;
import com.fenvovel.framework.map.MapModel;
import com.fenvovel.framework.map.ObjectList;
import com.fenvovel.framework.map.features.Feature;
import com.fenvovel.framework.map.features.FeatureRenderer;
import com.fenvovel.framework.route.RouteEdge;
import com.fenvovel.framework.route.RouteResult;

/** 
 * Map model state
 */
public final class MapState extends com.fenvovel.framework.map.MapState implements MapModel {
    private int[] bounds;
    private Vector queue;
    /** Layer features, sorted by their sort key */
    private Vector features = new Vector<Object>();
    private long timestamp;
    Vector sections;
    private int[][] matrix = null;
    private int zoom;
    private boolean loading;
    private boolean autoScroll = true;
    private boolean edited = false;
    private boolean selected = false;
    private boolean frozen = false;
    private byte kind;
    private String note;
    private boolean hasWaypoints;
    private String label;
    private boolean clipped;
    private int offsetX;
    private int width;
    private boolean flagged;
    private Event[] events;
	
    private boolean animated = false;
    RouteResult route;
    RouteEdge routeGuide;
    int heading;
    int extent, startIndex, endIndex, iconId, marginTop, marginLeft;
	boolean tracked;
	String address;
    int speed;
    /** Features shown on the map */
    ObjectList provider;
	int depth, index, version;
	boolean skipped, finished = true, hidden = false, active = false;
	private MapModel parent;
	/**
	 * The default of 10 matters: isAnimated treats an untouched weight together with mode 0 as
	 * animated.
	 */
	int weight = 10;

	public MapState() {
		this(7);
	}

	/** Create new map class */
	public MapState(int mode) {
		super(mode);
		// Each model gets its own style list from the application's map provider, so AppContext
		// must be set up before any model is built.
		provider =AppContext.getInstance().getMapProvider().getDefaultStyle();
	}
	
    @Override
	public final int getMarginLeft() {
		// Reads iconId, the field setRank writes.
		return this.iconId;
	}
    @Override
	public final int getMarginRight() {
		// Reads marginTop, written by setZ.
		return this.marginTop;
	}
	@Override
	public final int getMarginTop() {
		// Reads marginLeft, written by setFlags.
		return this.marginLeft;
	}
	@Override
	public final int getMarginBottom() {
		// Reads speed, which only snapshot sets here.
		return this.speed;
	}
	@Override
	public final boolean isAnimated() {
		// True when set explicitly, or when weight (set by setWeight) is still the
		// default 10 and mode is 0.
		return this.animated || this.weight == 10 && this.mode == 0;
	}
	
	@Override
	public final boolean isFlat() {
		// Reads frozen, which setEnabled writes.
		return this.frozen;
	}
	@Override
	public final int getMinZoom() {
		return this.startIndex;
	}
	@Override
	public final int getMaxZoom() {
		return this.endIndex;
	}
	@Override
	public final int[][] getTileIndex()
	{
		return null;
	}
	@Override
	public final boolean isLoaded() 
	{
		return this.active;
	}
	@Override
	public final Vector getLayers() {
		return this.queue;
	}
	@Override
	public final Vector getOverlays() {
		return this.sections;
	}
	@Override
	public final Vector getMarkers()
	{
		return this.features;
	}

	@Override
	public final String getTitle()
 {
		return this.note;
	}
	@Override
	public final byte getKind() {
		return this.kind;
	}
	@Override
	public final int getCount() {
		// Reads depth, which only snapshot sets here.
		return this.depth;
	}
	@Override
	public final int getSize() {
		return this.index;
	}
	@Override
	public final void setSize(int value) {
		this.index = value;
	}
	@Override
	public final void setPriority(int value) {
		this.version = value;
	}
	/** The model this one was snapshot from, or null */
	@Override
	public final MapModel getParent() {
		return this.parent;
	}
	/** Create a copy of this map model */
	@Override
	public final MapModel snapshot() {
		// The copy starts with a fresh default style list of its own, so features added to the
		// source's style list are not carried over.
		MapState result = new MapState(this.getType());
		result.parent = this;
		result.setDetail(this.getDetail());
		result.setLodLevel(this.getLodLevel());
		result.setOriginX(this.getOriginX());
		result.setOriginY(this.getOriginY());
		result.setTileWidth(this.getTileWidth());
		result.setScale(this.getScale());
		result.heading=this.heading;
		result.extent=this.extent;
		result.startIndex=this.startIndex;
		result.endIndex=this.endIndex;
		result.setAlpha(this.getAlpha());
		result.setMode(this.getMode());
		// route, routeGuide, sections, matrix, bounds, queue and events are assigned by reference,
		// so changes to their contents are seen by both models.
		result.route=this.route;
		result.iconId= this.iconId;
		result.marginTop = this.marginTop;
		result.marginLeft= this.marginLeft;
		result.routeGuide = this.routeGuide;
		result.setAnchor(this.getAnchorX(), this.getAnchorY());
		result.tracked=this.tracked;
		result.label= this.label;
		result.sections = this.sections;
		result.matrix=this.matrix;
		result.address=this.address;
		result.frozen = this.frozen;
		result.hasWaypoints=this.hasWaypoints;
		result.clipped=this.clipped;
		result.offsetX= this.offsetX;
		result.width = this.width;
		result.flagged = this.flagged;
		// Stores the derived value, so the copy is animated whenever the source was, whatever the
		// copy's own weight and mode.
		result.animated = this.isAnimated();
		result.index = this.index;
		result.note = this.note;
		result.kind=this.kind;
		result.depth=this.depth;
		result.autoScroll= this.autoScroll;
		result.active = this.active;
		result.speed= this.speed;
		result.setZoom(this.getZoom());
		result.zoom = this.zoom;
		result.loading = this.loading;
		result.timestamp=this.timestamp;
		result.bounds=this.bounds;
		result.skipped = this.skipped;
		result.setDistanceAndZoom(this.getDistance());
		result.edited=this.edited;
		result.selected=this.selected;
		result.hidden = this.hidden;
		result.version = this.version;
		result.queue = this.queue;
		result.events = this.events;
		result.weight= this.weight;
		Vector markers = this.features;

		// Re-inserting through accept builds the copy's own sorted vector. The source is already
		// sorted, so each element lands at the end; the renderers themselves are shared.
		for (int n = 0; n < markers.size(); ++n) {
			result.accept((FeatureRenderer) markers
					.elementAt(n));
		}

		return result;
	}

	@Override
	public final ObjectList getStyle() {
		
		return this.provider;
	}
	@Override
	public final void refresh() 
	{
		// Empties the style list that addFeature fills; the sorted feature renderers are
		// untouched.
		this.provider.clear();
	}
	@Override
	public final boolean isDirty() {
		return this.edited;
	}
	@Override
	public final boolean isSelected() {
			return this.selected;
	}
	@Override
	public final int getPriority() {
		return this.version;
	}
	@Override
	public final boolean isLocked() {
		return this.hidden;
	}
	@Override
	public final void setKind(byte value) {
		this.kind = value;
	}
	@Override
	public final void addFeature(Feature feature) {
		// Both tests must pass. For a BaseFeature, isHidden is true only when it is enabled and
		// its first point is not -1, so features whose points setSource has marked -1 are skipped;
		// accepts then filters by this model's toggle state.
		if (feature.isHidden()
				&& feature.accepts(this.getToggles())) {
			this.provider.add(feature);
		}

	}
	@Override
	public final void setRouteResult(RouteResult value) {
		this.route = value;
	}
	@Override
	public final void setRoute(RouteEdge value) {
		this.routeGuide = value;
	}
	@Override
	public final void setName(String value) {
		this.label = value;
	}
	@Override
	public final void setLayers(Vector value) {
		this.sections = value;
	}
	@Override
	public final void setVisible(boolean value) {
		this.tracked = value;
	}

	@Override
	public final void setEvents(Event[] value) {
		this.events = value;
	}

    /** Inserts the feature ordered by sort key; false if already present */
    @Override
	public final boolean accept(FeatureRenderer feature) {
		// Keeps the features sorted by getZoom: the new one goes before the first existing key
		// that is strictly greater, so equal keys keep their insertion order. With keys 2,5,5, a
		// key of 3 goes in at index 1 and a key of 5 is appended.
		int sortKey = feature.getZoom();

		for (int n = 0; n < this.features.size(); ++n) {
			FeatureRenderer existing = (FeatureRenderer) this
					.features.elementAt(n);
			// An instance already present has an equal key and sits before any greater one, so the
			// scan meets it first, provided its key has not changed since insertion.
			if (existing == feature) {
				return false;
			}

			if (existing.getZoom() > sortKey) {
				this.features.insertElementAt(feature, n);
				return true;
			}
		}

		this.features.addElement(feature);
		return true;
	}
    /** Remove map feature */
	public final void removeFeature(FeatureRenderer feature) {
		this.features.removeElement(feature);
	}

	@Override
	public final void setTitle(String value) 
	{
		this.note = value;
	}

	@Override
	public final void setOverlays(Vector overlays) {
		// A null list is ignored. Every element must be a Feature or the cast throws.
		if (overlays != null) {
			for (int n = 0; n < overlays.size(); ++n) {
				this.addFeature((Feature) overlays.elementAt(n));
			}
		}

	}

	@Override
	public final void setFlat(boolean value) {
		this.hasWaypoints = value;
	}

	@Override
	public final void setLocked(boolean value) {
		this.clipped = value;
	}

	@Override
	public final void setSelected(boolean value) {
		// Writes animated, which isAnimated reads.
		this.animated = value;
	}


	@Override
	public final void setEnabled(boolean value) {
		this.frozen = value;
	}

	@Override
	public final void setDirty(boolean value) {
		// Writes skipped, while isDirty reads edited.
		this.skipped = value;
	}
	/** Always sets the flag, whatever the argument */
	@Override
	public final void setReversed(boolean value) {
		this.finished = true;
	}
	@Override
	public final void setHidden(boolean value) {
			this.hidden = value;
	}
	@Override
	public final void setWeight(int value) {
		this.weight = value;
	}
	@Override
	public final void setBorder(int value) {
		this.heading = value;
	}
	@Override
	public final void setType(int value) {
			this.extent = value;
	}
	@Override
	public final ToggleState getToggles() {
		int type = this.getType();
		// A type that is negative or past the end of KINDS falls back to entry 0; type -1 gives
		// KINDS[0].
		return ZoomTable.KINDS[type >= 0 && type < (ZoomTable.KINDS).length ? type
				: 0];
	}
	@Override
	public final void setWidth(int value) {
		this.width = value;
	}
	@Override
	public final void setRank(int value) {
		this.iconId = value;
	}
	@Override
	public final void setZ(int value) {
		this.marginTop = value;
	}
	@Override
	public final void setFlags(int value) {
		this.marginLeft = value;
	}

	@Override
	public final Event[] getEvents() {
		return this.events;
	}
	@Override
	public final int getWeight() {
		return this.weight;
	}
	@Override
	public final void setMinZoom(int value) {
		this.startIndex = value;
	}
	@Override
	public final RouteEdge getRoute() {
		return this.routeGuide;
	}

    @Override
	public final void setMaxZoom(int value) {
		this.endIndex = value;
	}
	@Override
	public final String getName() {
			return this.label;
	}
	@Override
	public final void setOffsetX(int value) {
		this.offsetX = value;
	}
	@Override
	public final int getHeight() {
		// Reads heading, the field setBorder and setHeading write.
		return this.heading;
	}
	@Override
	public final void setHeight(int value) {
		// Writes version, the same field setPriority writes and getPriority reads.
		this.version = value;
	}
	@Override
	public final int getColor() {
		// Reads extent, written by setType.
		return this.extent;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final boolean isPressed() {
		// Reads tracked, written by setVisible.
		return this.tracked;
	}

	@Override
	public final boolean isSelectedState() {
		// Reads clipped, written by setLocked.
		return this.clipped;
	}

	@Override
	public final RouteResult getRouteHint() {
		return this.route;
	}

	/** The navigation heading shares the heading field that setBorder writes. */
	public final int getHeading() {
		return this.heading;
	}

	public final void setHeading(int value) {
		this.heading = value;
	}
}
