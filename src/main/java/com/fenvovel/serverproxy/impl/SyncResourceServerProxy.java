/*
 * Runs the resource sync exchange and applies its reply to several stores. send resets the state
 * and sends one request, and buildRequest writes the client identity with a rising sequence
 * number. parseResponse walks the reply items by their first long, updating localized strings,
 * statistics config, audio groups and data, settings and profile values. A type-160 item makes
 * parseResponse resend the same action at once; otherwise syncState becomes 1. Once getResultCode
 * has been called the proxy is stopped, and parseResponse, buildRequest and send then do nothing.
 */
package com.fenvovel.serverproxy.impl;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.comm.CommManager;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.serverproxy.ProfileDataProxy;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.TripProxy;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;
import com.fenvovel.stat.StatManager;

public final class SyncResourceServerProxy extends AbstractProxy implements TripProxy {
	
	// 0 while a sync is running
	// 1 once the sync response has been handled
	private int syncState;
	/**
	 * Sequence number written by buildRequest; send and prepare reset it to 0.
	 */
	private int sequence;
	private boolean stopped;
	/**
	 * Set by a type-160 item during the walk and cleared when the resend is made.
	 */
	private boolean resyncRequested;
	/**
	 * Settings from type 100 and 101 items, kept for getResourceData.
	 */
	private DataBuffer resultData;
	/**
	 * Settings from type 600 and 601 items, each tagged with its type. It is seeded from map
	 * record 1019 the first time it is needed, and nothing in this class resets it.
	 */
	private DataBuffer pendingData;
	/**
	 * Action name of the last SyncResource response, reused for a requested resend.
	 */
	private String action;

	public SyncResourceServerProxy(final ConnectionInfo connectionInfo,
			final CommManager commManager, final DataFactory dataFactory,
            final ServerListener serverListener) {
        super(connectionInfo, commManager, dataFactory, serverListener);
    }

    @Override
    protected final int parseResponse(DataBuffer buffer, int statusCode) {
    	
    		if (stopped) {
    			return status;
    		}
    	
        if (buffer.getStringCount() > 0) {
            // The field keeps this reply's action name, and the resend below reuses it; only
            // "SyncResource" replies are walked.
            if ("SyncResource".equals(action = buffer.readString(0))) {
            	if (buffer.getChildCount() > 0) {
            		int size = buffer.getChildCount();
	                for (int i = 0; i < size; i++) {
	                    DataBuffer item = buffer.getChild(i);
	                    if (item.longCount() > 0) {
	                        int dataType = (int) item.readLong(0);
	                        if(dataType == 160){
	                        	resyncRequested = true;
	                        }
	                        else if(dataType == 108){
	                        	LocalizedStrings strings = ServerProxyRegistry.getInstance().getRoute();
	                        	strings.load(item);
	                        	LookupStore lookups = BaseApplication.getInstance().getServerProxy();
	                        	String carrier = "ATT_NAV";
	                        	if (buffer != null) {
	                        		// The key is "MISReporting_" plus the lookup value at (1, 6).
	                        		// Its localized string is parsed into a list of ids, which is
	                        		// passed to StatHolder only when parsing yields a list.
	                        		carrier = lookups.getValue((byte) 1, (byte) 6);
	                        	}
	                        	String key = "MISReporting_" + carrier;
	                        	String misEnabledCarriers = strings.lookup(key);
	                        	int[] carrierIds = PageCache.parseIntList(misEnabledCarriers);
	                        	if(carrierIds != null){
	                        		StatHolder.instance.setIds(carrierIds);
	                        	}
	                        	StatManager.applyConfig(item);
	                        }
	                        else if (dataType == 0 || dataType == 1) {

	                            // Type 0 opens a transaction and type 1 closes one. A long 1 equal
	                            // to 1 wraps the work in beginBatch or endBatch on the audio
	                            // store.
	                            boolean beginTx = (dataType == 0);
	                            boolean optimizedTx = (item.readLong(1) == 1L);
	
	                            // transaction start
	                            if (optimizedTx) {
	                                if (beginTx) {
	                                    ServerProxyRegistry.getInstance().getAudio().beginBatch();
	                                } else {
	                                    ServerProxyRegistry.getInstance().getAudio().endBatch();
	                                }
	                            }
	                            String groupName = item.readString(0);
	                            int itemSize = item.getChildCount();
	                            for (int j = 0; j < itemSize; j++) {
	                                DataBuffer entry = item.getChild(j);
	                                // Entries with fewer than two longs are skipped, and only
	                                // entries whose own type equals the item type are applied.
	                                if (entry.longCount() > 1) {
	                                    int type = (int) entry.readLong(0);
	                                    int audioId = (int) entry.readLong(1);
	                                    boolean completeAudio = (entry.readLong(2) == 1L);
	
	                                    byte[] audioData = entry.getBinary();
	
	                                    if (type == dataType) {
	                                        // A long 2 equal to 1 marks a complete clip, which is
	                                        // handled by id alone: added on type 0 and removed on
	                                        // type 1. Otherwise non-empty binary data is added on
	                                        // type 0 or updated on type 1, and empty data is
	                                        // ignored.
	                                        if (completeAudio) {
	                                            if (beginTx) {
	                                                ServerProxyRegistry.getInstance().getAudio().addId(audioId);
	                                            } else {
	                                                ServerProxyRegistry.getInstance().getAudio().removeId(audioId);
	                                            }
	                                        } else {
	                                            if (audioData != null && audioData.length > 0) {
	                                                if (beginTx) {
	                                                    ServerProxyRegistry.getInstance().getAudio().addData(audioId, audioData);
	                                                } else {
	                                                    ServerProxyRegistry.getInstance().getAudio().updateData(audioId, audioData);
	                                                }
	                                            }
	                                        }
	                                    }
	                                }
	                            }
	                            // transaction end
	                            if (beginTx) {
	                                ServerProxyRegistry.getInstance().getAudio().beginGroup(groupName);
	                                ServerProxyRegistry.getInstance().getAudio().commitGroup();
	                            } else {
	                                ServerProxyRegistry.getInstance().getAudio().endGroup(groupName);
	                                ServerProxyRegistry.getInstance().getAudio().rollbackGroup();
	                            }
	                        }

	                        else if (dataType == 31) {
	                            if (item.getStringCount() > 0 && item.getChildCount() > 0) {
	                                String userKey = item.readString(0);
	
	                                DataBuffer data = item.getChild(0);
	                                // The group is selected before the first child is applied to
	                                // it; items missing a string or a child are skipped.
	                                ServerProxyRegistry.getInstance().getAudio().selectGroup(userKey);
	                                ServerProxyRegistry.getInstance().getAudio().applyGroup(data);
	                            }
	                        }

	                        else if (dataType == 305) {
	                            if (item.getStringCount() > 0 && item.getChildCount() > 0) {
	                                String entryId = item.readString(0);
	
	                                // The group is reset before the whole item is applied as
	                                // entries.
	                                ServerProxyRegistry.getInstance().getAudio().resetGroup(entryId);
	                                ServerProxyRegistry.getInstance().getAudio().applyEntries(item);
	                            }
	                        }
	
	                        else if (dataType == 600 || dataType == 601) {
	                            int size_ = item.getChildCount();
	                            for (int j = 0; j < size_; j++) {
	                                DataBuffer setting = item.getChild(j);
	                                String name = setting.readString(0);
	                                String value = setting.readString(1);
	                                // The last argument is true for type 600 and false for 601.
	                                ServerProxyRegistry.getInstance().getAudio().storeSetting(name, value, dataType == 600);
	                                // Tags the setting with its type in long slot 0, overwriting
	                                // an existing value or appending a new one, so readers of
	                                // getPreferenceData can tell 600 from 601.
	                                if (setting.longCount() > 0) {
	                                    setting.writeLongAt(0L, dataType);
	                                } else {
	                                    setting.writeLong((long) dataType);
	                                }
	                                if (pendingData == null) {
	                                    pendingData = ServerProxyRegistry.getInstance().getMap().getRecord(1019);
	                                    if (pendingData == null) {
	                                    	pendingData = dataFactory.getBuffer();
	                                    }
	                                }
	                                pendingData.appendChild(setting);
	                            }
	                        }
	
	                        else if (dataType == 100 || dataType == 101) {
	                            int size_ = item.getChildCount();
	                            for (int j = 0; j < size_; j++) {
	                                // A setting that throws is skipped so the rest still apply.
	                                // resultData grows until clearData is called.
	                                try {
	                                    DataBuffer setting = item.getChild(j);
	                                    String name = setting.readString(0);
	                                    String value = setting.readString(1);
	                                    ServerProxyRegistry.getInstance().getAudio().applySetting(name, value, dataType == 100);
	                                    if (resultData == null) {
	                                        resultData = dataFactory.getBuffer();
	                                    }
	                                    // Appended only after applySetting returns, so a setting
	                                    // that throws is not kept.
	                                    resultData.appendChild(setting);
	                                } catch(Exception e) {
	                                	
	                                }
	                            }
	                        }
	
	                        else if (dataType == 263) {
	                            // A new profile proxy is made for each type-263 item. String 0
	                            // goes to key (2, 0), and string 1, when present, goes to (2, 1).
	                            ProfileDataProxy profileProxy = ServerProxyFactory.getInstance().createProfileRequest(dataFactory);
	                            if (item.getStringCount() > 0) {
	                                String routeId = item.readString(0);
	                                profileProxy.putValue((byte) 2, (byte) 0, routeId);
	
	                                if (item.getStringCount() >= 2) {
	                                    String timestamp = item.readString(1);
	                                    profileProxy.putValue((byte) 2, (byte) 1, timestamp);
	                                }
	                            }
	
	                            if (item.getChildCount() > 0) {
	                                // The first child's first string selects the profile; a null
	                                // child or one without strings is ignored.
	                                DataBuffer last = item.getChild(0);
	                                if (last != null && last.getStringCount() > 0) {
	                                    String lastId = last.readString(0);
	                                    ServerProxyRegistry.getInstance().getAudio().selectProfile(lastId);
	                                }
	                            }
	                        }
	                    }
	                }
            	}
            	// A resend resets syncState to 0 and the store's sync state, then sends the same
            	// action with a 300000 timeout. buildRequest raises the sequence, so a first
            	// resend after send carries 2.
            	if(resyncRequested){
            		resyncRequested = false;
            		if (!stopped) {
            			syncState = 0;
			        	ServerProxyRegistry.getInstance().getAudio().resetSync();
			        	ServerRequest req = new ServerRequest(action, this);
			        	this.sendRequestWithTimeout(1, createRequestData(req).toByteArray(), this, false, action, 300000);
			        }
            	}
            	else{
        			// Reached for every SyncResource reply without a type-160 item, including one
        			// with no children.
        			syncState = 1;
            	}
            }
        }
        return status;
    }

    @Override
    public final void prepare() {
        // Only the sequence is reset, so the next built request carries 1.
        sequence = 0;
    }

    @Override
    protected final void buildRequest(DataBuffer header, DataBuffer body, ServerRequest request) {
        // When the proxy is stopped, nothing is written and the body stays empty.
        if (!stopped) {
            String locale = ServerProxyRegistry.getInstance().getRoute().locale;
            String profileId = ServerProxyRegistry.getInstance().getLocation().name;
            String deviceId = ServerProxyRegistry.getInstance().getAudio().getDeviceId();
            String loginId = ServerProxyRegistry.getInstance().getAudio().getSessionToken();
            String userId = ServerProxyRegistry.getInstance().getAudio().getAccountId();
            if (profileId == null) {
                profileId = "";
            }
            if (locale == null) {
                locale = "";
            }
            // First request after send or prepare sends 1, and each resend adds one. A
            // null locale or profile id is written as "".
            sequence++;
            body.writeString(locale);
            body.writeString(profileId);
            body.writeString(deviceId);
            body.writeString(loginId);
            body.writeString(userId);
            body.writeLong((long) sequence);
            long revision = ServerProxyRegistry.getInstance().getAudio().getRevision();
            body.writeLong(revision);
            long revisionTimestamp = ServerProxyRegistry.getInstance().getAudio().getUpdateTime();
            body.writeLong(revisionTimestamp);
            DataBuffer configuration = ServerProxyRegistry.getInstance().getAudio().getExtraHeader();
            if (configuration != null) {
                body.appendChild(configuration);
            }
            DataBuffer userData = ServerProxyRegistry.getInstance().getAudio().getExtraFooter();
            if (userData != null) {
                body.appendChild(userData);
            }
        }
    }

    @Override
    public final void send() {
    	if (!stopped) {
	        // syncState 0 marks the sync as running until parseResponse sets it to 1; the request
	        // timeout is 120000.
	        this.syncState = 0;
	        this.sequence = 0;
	        ServerRequest req = new ServerRequest("SyncResource", this);
	        this.sendRequestWithTimeout(1, createRequestData(req).toByteArray(), this, false, req.name, 120000);
    	}
    }

    @Override
    public final DataBuffer getResourceData() {
        return resultData;
    }

    @Override
    public final void clearData() {
        resultData = null;
    }

    @Override
    public final DataBuffer getPreferenceData() {
        return pendingData;
    }

    @Override
    public final int getSyncState() {
        return syncState;
    }
    
    @Override
    public final boolean isCancelled() {
        return stopped;
    }
    
    @Override
    public final int getResultCode() {
        // Reading the result code stops the proxy for good, since nothing in this class sets
        // stopped back to false.
        stopped = true;
    	return super.getResultCode();
    }

}
