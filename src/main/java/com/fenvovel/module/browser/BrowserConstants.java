package com.fenvovel.module.browser;

import com.fenvovel.module.flow.FlowConstants;

public interface BrowserConstants extends FlowConstants {
    /**
     * Each key is a distinct Object compared by identity, so no two keys can collide, even in maps
     * shared with FlowConstants.
     */
    static final Object placeholderKey = new Object();
    static final Object visibilityKey = new Object();
    static final Object pendingKey = new Object();

    public static final Object startPointKey = new Object();
    
    public static final Object endPointKey = new Object();
    
    public static final Object routeStartedKey = new Object();
    
    public static final Object resultKey = new Object();
}
