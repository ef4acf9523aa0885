package com.fenvovel.framework.serverproxy;

import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.module.ModuleNotifier;

/**
 * Interface for classes that represent a request to a server.
 */
public interface ServerRequest {
    /**
     * Cancels the server request.
     */
    public void cancel();

    /**
     * Returns status code for the job.
     */
    public int getResultCode();

    /**
     * Returns the ID of a request.
     */
    public int getRequestId();

    /**
     * Returns the URL for the server.
     */
    public String getUrl();

    /**
     * Returns the server's message for a failed request (AbstractProxy keeps it as getUrl()).
     */
    public default String getErrorMessage() {
        return getUrl();
    }

    /**
     * Returns the response bytes.
     */
    public byte[] getResponseBytes();

    /**
     * Returns the listener for the request.
     */
    public ModuleNotifier getListener();

    /**
     * Returns the resultant data from the request.
     */
    public DataBuffer getResult();
}
