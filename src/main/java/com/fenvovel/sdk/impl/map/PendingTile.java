package com.fenvovel.sdk.impl.map;

/**
 * Contains tile data and information related to its processing.
 */
public final class PendingTile {
	public long tileKey;
	public int attempts;
	public int zoom;

	/**
	 * attempts starts at 0 and is raised only by TileLoader.buildRequest.
	 */
	public PendingTile(TileLoader tileLoader, long tileKey2, int localLevel) {
		this.tileKey = tileKey2;
		this.zoom = localLevel;
	}
}
