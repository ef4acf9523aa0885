/*
 * Fetches audio clips that the local audio store lacks, sending them in batches under one request
 * action. Callers add ids with queueAudio and then call sendPending again and again. Each call
 * either resends the previous batch's unanswered ids or moves up to twelve queued ids into
 * requestedIds and sends them. parseResponse stores each returned clip and removes its id from
 * requestedIds, so only unanswered ids are resent. queueAudio, sendPending and reset lock this
 * instance around both lists; parseResponse does not take that lock.
 */
package com.fenvovel.serverproxy.impl;

import java.util.Vector;

import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.serverproxy.OptionProxy;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class MissingAudioServerProxy extends AbstractProxy implements OptionProxy {

    /**
     * Ids waiting to be sent, in queue order, created by the first queueAudio call; each id
     * appears at most once.
     */
    private Vector pendingIds;
    /**
     * Ids of the last sent batch that still have no data; parseResponse removes each answered id.
     */
    private Vector requestedIds;
    /**
     * Number of resends of the current batch; sending a new batch resets it to 0.
     */
    private int retryCount;

    public MissingAudioServerProxy(ConnectionInfo connection, CommManager comm, DataFactory factory, ServerListener listener) {
        super(connection, comm, factory, listener);
    }

    @Override
    protected final int parseResponse(DataBuffer responseData, int code) {
        if (responseData.getStringCount() > 0) {
            String action = responseData.readString(0);
            if ("GetMissingAudio".equals(action)) {

                int size = responseData.getChildCount();
                for (int i = 0; i < size; i++) {
                    DataBuffer item = responseData.getChild(i);
                    // Only children whose first long is 0 carry a clip, and their second long is
                    // the id, which matches the layout buildRequest writes.
                    if (item.readLong(0) == 0L) {
                        int audioId = (int) item.readLong(1);
                        item.readLong(2);
                        if (requestedIds != null && !requestedIds.isEmpty()) {
                            Integer id = new Integer(audioId);
                            if (requestedIds.contains(id)) {
                                requestedIds.removeElement(id);
                            }
                        }

                        byte[] audioData = item.getBinary();
                        ServerProxyRegistry.getInstance().getAudio().storeAudio(audioId, audioData);
                    }
                }
            }
        }
        return status;
    }

    @Override
    public final void queueAudio(int audioId) {
        synchronized (this) {
            // lazy initialization
            if (pendingIds == null) {
                pendingIds = new Vector();
            }

            // Ids whose data is already in the store are not queued, and an id that is already
            // queued is not added twice.
            if (ServerProxyRegistry.getInstance().getAudio().getAudioData(audioId) == null) {
                Integer id = new Integer(audioId);
                if (!pendingIds.contains(id)) {
                    pendingIds.addElement(id);
                }
            }
        }
    }

    @Override
    protected final void buildRequest(DataBuffer header, DataBuffer body, ServerRequest request) {
        String action = request.name;
        if ("GetMissingAudio".equals(action)) {
            // Element 0 of params must be the int[] that fetchAudio adds; anything else fails the
            // cast.
            if (request.params != null && request.params.size() > 0) {
                int[] audioIds = (int[]) request.params.elementAt(0);
                for (int i = 0; i < audioIds.length; i++) {
                    DataBuffer audioData = dataFactory.getBuffer();
                    // Each child mirrors a response item: long 0 set to 0, then the id.
                    audioData.writeLong(0L);
                    audioData.writeLong((long) audioIds[i]); // audio id
                    body.appendChild(audioData);
                }
            } else {
                throw new IllegalArgumentException("request params is null or size is wrong.");
            }
        }
    }

    @Override
    public final void fetchAudio(int[] audioIds) {
        ServerRequest request = new ServerRequest("GetMissingAudio", this);

        request.params = new Vector();
        request.params.addElement(audioIds);

        sendRequest(1, createRequestData(request).toByteArray(), this, false,
                request.name);
    }

    @Override
    public final boolean sendPending() {
        boolean retry = false;
        synchronized (this) {

            // Leftover ids get two resends. Example: a batch goes out with retryCount 0, and the
            // next two calls that still find missing ids resend them, raising retryCount to 1 and
            // then 2. The third call drops them and moves on to a new batch. After a resend the
            // method returns true without taking new ids.
            if (requestedIds != null && !requestedIds.isEmpty()) {
                if (retryCount < 2) {
                    // retry
                    int[] audios = null;
                    if (requestedIds != null && !requestedIds.isEmpty()) {
                        int size = requestedIds.size();
                        audios = new int[size];
                        for (int i = 0; i < size; i++) {
                            audios[i] = ((Integer) requestedIds.elementAt(i)).intValue();
                        }

                        fetchAudio(audios);
                    }
                    retryCount++;
                    return true;
                } else {
                    // abandon
                    requestedIds = new Vector();
                }
            }

            // fetch new
            if (pendingIds != null && !pendingIds.isEmpty()) {
                int maxSize = 12;
                // At most twelve ids go in one batch, taken from the head of the queue: with 30
                // queued, 12 are sent and 18 stay for later calls.
                int[] audios = new int[pendingIds.size() > maxSize ? maxSize : pendingIds.size()];
                for (int i = 0; i < audios.length; i++) {
                    audios[i] = ((Integer) pendingIds.elementAt(0)).intValue();
                    pendingIds.removeElementAt(0);

                    if (requestedIds == null) {
                        requestedIds = new Vector();
                    }
                    requestedIds.addElement(new Integer(audios[i]));
                }
                retryCount = 0;

                fetchAudio(audios);
                retry = true;
            }
        }
        // True only when this call sent a request.
        return retry;
    }

    @Override
    public final void reset() {
        // retryCount is left as it is; it is reset when the next new batch is sent.
        synchronized (this) {
            pendingIds = null;
            requestedIds = null;
        }
    }
}
