/*
 * One page of tiles for PagedTileStore: its byte map, a placeholder flag, and an unsaved-changes
 * flag.
 */
package com.fenvovel.sdk.impl.data;

import com.fenvovel.framework.data.ByteMap;
import com.fenvovel.sdk.framework.data.DataTag;

public final class PageHolder implements DataTag {
    public ByteMap dataFile = null;
    public boolean loaded = false;
    public boolean dirty = false;
}
