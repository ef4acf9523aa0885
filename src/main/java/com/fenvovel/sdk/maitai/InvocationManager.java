package com.fenvovel.sdk.maitai;

import java.util.Vector;

import com.fenvovel.app.AppContext;

/**
 * Holds the current invocation, parsed into {key, value} pairs.
 */
public final class InvocationManager {
    private static InvocationManager instance;

    private Vector params;

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public void setInvocation(String url) {
        params = getParser().parse(url);
    }

    public String getAction() {
        return getParam("action");
    }

    /**
     * The stop kind the invocation names in its "kind" parameter, 0 when it names none.
     */
    public byte getKind() {
        String kind = getParam("kind");
        if (kind == null || kind.trim().length() == 0) {
            return 0;
        }
        return Byte.parseByte(kind.trim());
    }

    public String getParam(String key) {
        return getParser().getParam(params, key);
    }

    private InvocationParser getParser() {
        return AppContext.getInstance().getMaitaiClient().getParser();
    }
}
