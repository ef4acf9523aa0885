/*
 * Plays sequences of cached audio clips described by a DataBuffer tree, and fetches from the
 * server the clips that are not yet cached. applyBatch and applyFull walk the tree into two lists:
 * queue, holding clips appended before a gap was flagged, and pending, holding every in-range
 * clip. They hand the leading playable clips to the player and then request the missing ids. The
 * player's end event and the server reply both arrive at this singleton. Once the reply has come,
 * each end event swaps pending in and plays onward from queueIndex. Every play entry point calls
 * reset first, which waits for earlier audio to stop.
 */
package com.fenvovel.module.audio;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.audio.rule.DisplayNameFormatter;
import com.fenvovel.framework.audio.AudioBuffer;
import com.fenvovel.framework.audio.AudioCache;
import com.fenvovel.framework.audio.AudioListener;
import com.fenvovel.framework.audio.AudioPlayer;
import com.fenvovel.framework.audio.AudioSource;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.data.DataFactory;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.serverproxy.OptionProxy;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.util.Vector;

public final class AudioSyncManager implements AudioListener, ServerListener {
	private static AudioSyncManager instance = new AudioSyncManager();
	private AudioListener listener;
	/**
	 * Clips to play now; playPending reads it from queueIndex onward. It stops growing once
	 * missingFlag is set, so while clips are being fetched it can be shorter than pending.
	 */
	private DataBuffer queue;
	private DataBuffer pending;
	/**
	 * Count of queue entries already handed to the player. It is not reset when pending replaces
	 * queue, so resuming skips the clips already played; only applyBatch, applyFull and clear set
	 * it back to 0.
	 */
	private int queueIndex;
	/**
	 * Ids of clips that are neither embedded nor cached. It is set to null once the sync request
	 * is sent, which playPending treats as nothing left to wait for.
	 */
	private Vector missingIds;
	/**
	 * Set by cacheNode or processNodes on the first missing clip inside a group or rule output;
	 * later clips then go only to pending. A missing top-level clip does not set it.
	 */
	private boolean missingFlag;
	/**
	 * True while walking nodes outside [fromIndex, toIndex]; their clips are still cached or
	 * marked missing but are never queued.
	 */
	private boolean skipping;
	/**
	 * Set only by onResponse and cleared by reset and clear; it decides whether an end event
	 * resumes playback or is passed to the listener.
	 */
	private boolean connected;
	/**
	 * Set while clips of the batch are with the player, whose end event (2) resumes from pending.
	 */
	private boolean playing;
	private DataFactory dataFactory = BaseApplication.getInstance().getDataFactory();
	private AudioSource audioDecoder = BaseApplication.getInstance().getAudioSource();

	private AudioSyncManager() {
	}

	public static synchronized AudioSyncManager getInstance() {
		return instance;
	}

	/**
	 * Sends the missing ids to the host resolved for the SyncResource action, with this object as
	 * ServerListener, so the result comes back through onResponse or onError.
	 */
	private void requestSync(int[] ids) {
		OptionProxy request = BaseApplication.getInstance().getServerProxyFactory().createSearchRequest(BaseApplication.getInstance().getServiceLocator().createHostByAction("SyncResource"), BaseApplication.getInstance().getCommManager(), dataFactory, this);
		request.fetchAudio(ids);
	}

	/**
	 * Clearing connected after the wait means the next end event goes to the listener instead of
	 * resuming a batch that is no longer current.
	 */
	private void reset() {
		BaseApplication.getInstance().waitForAudioStop();
		connected = false;
	}

	/**
	 * Reads longCount() longs as ids and wraps each in a 33 node with no bytes, so playback must
	 * find it in the cache; added to both lists regardless of missingFlag.
	 */
	private void addItems(DataBuffer bufferObj) {
		if (bufferObj != null) {
			int count = bufferObj.longCount();
			for (int i = 0; i < count; i++) {
				int id = (int) bufferObj.readLong(i);
				DataBuffer node = dataFactory.getBuffer();
				node.writeLong(33L);
				node.writeLong((long) id);
				queue.appendChild(node);
				pending.appendChild(node);
			}
		}
	}

	/**
	 * Decodes consecutive clips from queueIndex, caching any embedded bytes on the way, and queues
	 * them on the player in one call. Example: with queue [A cached, B missing, C cached] and
	 * queueIndex 0, only A plays and queueIndex ends at 1, so the next call starts at B.
	 */
	private synchronized void playPending() {
		Vector buffers = new Vector();
		new Vector();
		if (queue==null)
			return;
		
		// Stops at the first clip that is neither embedded nor cached
		for (int i = queueIndex; i < queue.getChildCount(); i++) {
			DataBuffer item = queue.getChild(i);
			int id = (int) item.readLong(1);
			item.readLong(2);
			byte[] bytes = item.getBinary();
			if (bytes != null)
				ServerProxyRegistry.getInstance().getAudio().putLargeEntry(id, bytes);
			else
				bytes = ServerProxyRegistry.getInstance().getAudio().loadEntry(id);
			if (bytes != null) {
				queueIndex++;
				buffers.addElement(audioDecoder.createBufferFromBytes(bytes));
			} else
				break;
		}

		AudioBuffer[] audioBuffers = new AudioBuffer[buffers.size()];
		for (int i = 0; i < buffers.size(); i++)
			audioBuffers[i] = (AudioBuffer) buffers.elementAt(i);
		// With nothing playable and nothing being fetched, event 2 goes to the listener at once so
		// it is not left waiting.
		if (audioBuffers.length > 0) {
			AudioPlayer player = BaseApplication.getInstance().getAudioPlayer();
			player.setLooping(true);
			// Marks the batch as being with the player, so onResponse waits for the end event
			// instead of resuming at once.
			playing = true;
			player.queueWithListener(audioBuffers, this);
		} else if (listener != null && (missingIds == null || missingIds.size() == 0))
			listener.onAudioEvent((byte) 2, null);
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final void onAudioEvent(byte evt, Object obj) {
		if (evt == 2) {
			playing = false;
			// Event 2 resumes from pending after a sync reply, with a listener or without (the
			// PlayAudio redirect sets none); otherwise the event is passed on.
			if (connected) {
				// Checked again under the lock because this callback is not synchronized, and
				// reset or clear may clear the flag between the two checks.
				synchronized (this) {
					if (connected) {
						// pending holds every in-range clip, and because queueIndex is kept,
						// playback continues at the first clip not yet played, such as one just
						// fetched. connected stays true, so each later end event repeats this
						// until no clip is left. playPending then sends event 2 to the listener,
						// because missingIds is null by then.
						queue = pending;
						playPending();
					}
				}
			} else {
				AudioListener current = listener;
				if (current != null)
					current.onAudioEvent(evt, obj);
			}
		}
	}

	/**
	 * Leaves queue and pending untouched; reset has cleared connected, so this clip's end event
	 * reaches the listener.
	 */
	public final synchronized void playStaticAudio(int id) {
		reset();
		byte[] bytes = ServerProxyRegistry.getInstance().getAudio().loadEntry(id);
		if (bytes != null) {
			AudioBuffer[] audioBuffers = new AudioBuffer[1];
			audioBuffers[0] = audioDecoder.createBufferFromBytes(bytes);
			AudioPlayer player = BaseApplication.getInstance().getAudioPlayer();
			player.setLooping(true);
			player.queueWithListener(audioBuffers, this);
		} else if (listener != null)
			listener.onAudioEvent((byte) 2, null);
	}

	/**
	 * Plays only the top-level nodes at positions startPos..endPos inclusive, with no front or
	 * tail ids.
	 */
	public final synchronized void playSpecNode(int startPos, int endPos, DataBuffer bufferObj) {
		applyBatch(startPos, endPos, null, bufferObj, null);
	}

	public final synchronized void applyBatch(int fromIndex, int toIndex, DataBuffer frontBuffer, DataBuffer bufferObj, DataBuffer tailBuffer) {
		reset();
		missingIds = new Vector();
		DataBuffer node = null;
		// With any other top tag, the method returns after reset: nothing plays, no event is sent
		// and missingIds stays an empty list.
		if ((int) bufferObj.readLong(0) == 104) {
			queue = dataFactory.getBuffer();
			pending = dataFactory.getBuffer();
			queueIndex = 0;
			missingFlag = false;
			// Front ids are not added to missingIds, so they play only if already cached;
			// otherwise playPending stops at them.
			addItems(frontBuffer);
			for (int index = 0; index < bufferObj.getChildCount(); index++) {
				// Only nodes inside [fromIndex, toIndex] are queued for playback
				if (index >= fromIndex && index <= toIndex)
					skipping = false;
				else
					skipping = true;
				node = bufferObj.getChild(index);
				if (node.readLong(0) == 33L) {
					if (!skipping) {
						if (!missingFlag)
							queue.appendChild(node);
						pending.appendChild(node);
					}
					// Every clip node is cached or marked missing, whether or not it is in range.
					int id = (int) node.readLong(1);
					if (node.getBinary() != null)
						ServerProxyRegistry.getInstance().getAudio().putLargeEntry(id, node.getBinary());
					else if (ServerProxyRegistry.getInstance().getAudio().loadEntry(id) == null)
						missingIds.addElement(new Integer(id));
				} else if (node.readLong(0) == 105L)
					applyRule(node);
				else if (node.readLong(0) == 108L) {
					// Remembered so that, if a clip in this group is missing, the group's entries
					// are removed from queue and the whole group plays only after the fetch.
					int startSize = queue.getChildCount();
					for (int index2 = 0; index2 < node.getChildCount(); index2++) {
						DataBuffer child = node.getChild(index2);
						if (child.readLong(0) == 33L)
							cacheNode(child);
						else if (child.readLong(0) == 105L)
							applyRule(child);
					}
					if (missingFlag) {
						for (int index2 = queue.getChildCount() - 1; index2 >= startSize; index2--)
							queue.removeChild(index2);
					}
				}
			}
			addItems(tailBuffer);
            
			// Playback starts before the sync request is sent, so the cached leading clips are
			// heard while the rest is fetched.
			playPending();
			if (missingIds.size() > 0) {
				int[] ids = new int[missingIds.size()];
				for (int index = 0; index < missingIds.size(); index++)
					ids[index] = ((Integer) missingIds.elementAt(index)).intValue();
				// Cleared before the request so that a later playPending with nothing playable
				// forwards event 2.
				missingIds = null;
				requestSync(ids);
			}
		}
	}

	public final void setListener(AudioListener listener) {
		this.listener = listener;
	}

	/**
	 * Walks the whole tree and stores embedded clip bytes in the cache without queuing or playing
	 * anything.
	 */
	public final synchronized void prefetch(DataBuffer node) {
		if (node != null) {
			if ((int) node.readLong(0) == 33) {
				int id = (int) node.readLong(1);
				if (node.getBinary() != null)
					ServerProxyRegistry.getInstance().getAudio().putLargeEntry(id, node.getBinary());
			}
			int count = node.getChildCount();
			for (int i = 0; i < count; i++)
				prefetch(node.getChild(i));
		}
	}

	@Override
	public final void onStatus(ServerRequest request, byte state, byte data) {
	}

	/**
	 * Only onResponse sets connected; errors leave it false, so the end event is then passed on
	 * instead of resuming. When no clip of the batch is with the player (the prompt began with a
	 * fetched one), no end event will come: the fetched clips are played now.
	 */
	@Override
	public final void onResponse(ServerRequest request, int responseCode) {
		connected = true;
		if (!playing)
			onAudioEvent((byte) 2, null);
	}

	@Override
	public final void onProgress(ServerRequest request, int sent, int total) {
	}

	/**
	 * Either every listed id plays from the cache or none does. On the first miss it sleeps two
	 * seconds on the caller's thread while holding this lock, then sends event 2. An empty list
	 * sends event 2 at once.
	 */
	public final synchronized void playIds(DataBuffer ids) {
		reset();
		int count = ids.longCount();
		if (count > 0) {
			AudioBuffer[] audioBuffers = new AudioBuffer[count];
			for (int i = 0; i < count; i++) {
				int vid = (int) ids.readLong(i);
				byte[] bytes = ServerProxyRegistry.getInstance().getAudio().loadEntry(vid);
				if (bytes == null) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
					if (listener != null)
						listener.onAudioEvent((byte) 2, null);
					return;
				}
				audioBuffers[i] = audioDecoder.createBufferFromBytes(bytes);
			}
			AudioPlayer player = BaseApplication.getInstance().getAudioPlayer();
			player.setLooping(true);
			player.queueWithListener(audioBuffers, this);
		} else if (listener != null)
			listener.onAudioEvent((byte) 2, null);
	}

	@Override
	public final void onError(ServerRequest request, int errorCode) {
		// If no clip was ever handed to the player, no end event would come, so one is raised now.
		// connected is still false, so it goes to the listener; otherwise the player's end event
		// delivers it.
		if (!playing && queueIndex == 0)
			onAudioEvent((byte) 2, null);
	}

	/**
	 * State is dropped under the lock, and the wait happens after the lock is released. With
	 * connected false and no listener, an end event raised during the wait has no further effect.
	 */
	public final void clear() {
		synchronized (this) {
			listener = null;
			queueIndex = 0;
			queue = null;
			pending = null;
			missingIds = null;
			missingFlag = false;
			skipping = false;
			connected = false;
		}
		BaseApplication.getInstance().waitForAudioStop();
	}

	/**
	 * Same walk as applyBatch over every top-level node, with no range limit and no front or tail
	 * ids.
	 */
	public final synchronized void applyFull(DataBuffer bufferObj) {
		this.reset();
		this.missingIds = new Vector();
		this.skipping = false;
		DataBuffer node = null;
		if ((int) bufferObj.readLong(0) == 104) {
			this.queue = this.dataFactory.getBuffer();
			this.pending = this.dataFactory.getBuffer();
			this.queueIndex = 0;
			this.missingFlag = false;
			for (int index = 0; index < bufferObj.getChildCount(); index++) {
				node = bufferObj.getChild(index);
				if (node.readLong(0) == 33L) {
					if (!this.missingFlag)
						this.queue.appendChild(node);
					this.pending.appendChild(node);
					int vid = (int) node.readLong(1);
					if (node.getBinary() != null)
						ServerProxyRegistry.getInstance().getAudio().putLargeEntry(vid, node.getBinary());
					else if (ServerProxyRegistry.getInstance().getAudio().loadEntry(vid) == null)
						this.missingIds.addElement(new Integer(vid));
				} else if (node.readLong(0) == 105L)
					this.applyRule(node);
				else if (node.readLong(0) == 108L) {
					int startSize = this.queue.getChildCount();
					for (int index2 = 0; index2 < node.getChildCount(); index2++) {
						DataBuffer child = node.getChild(index2);
						if (child.readLong(0) == 33L)
							this.cacheNode(child);
						else if (child.readLong(0) == 105L)
							this.applyRule(child);
					}
					if (this.missingFlag) {
						for (int index2 = this.queue.getChildCount() - 1; index2 >= startSize; index2--)
							this.queue.removeChild(index2);
					}
				}
			}
			this.playPending();
			if (this.missingIds.size() > 0) {
				int[] ids = new int[this.missingIds.size()];
				for (int index = 0; index < this.missingIds.size(); index++)
					ids[index] = ((Integer) this.missingIds.elementAt(index)).intValue();
				this.missingIds = null;
				this.requestSync(ids);
			}
		}
	}

	/**
	 * A negative id marks a group: only its clip children are visited, recursively, and the group
	 * itself is never queued. The flag is set after appending, so the missing clip itself still
	 * enters queue, where playPending stops.
	 */
	private void cacheNode(DataBuffer bufferObj) {
		int vid = (int) bufferObj.readLong(1);
		if (vid < 0) {
			for (int index = 0; index < bufferObj.getChildCount(); index++) {
				DataBuffer node = bufferObj.getChild(index);
				if (node.readLong(0) == 33L)
					this.cacheNode(node);
			}
		} else {
			if (!this.skipping) {
				if (!this.missingFlag)
					this.queue.appendChild(bufferObj);
				this.pending.appendChild(bufferObj);
			}
			AudioCache cache = ServerProxyRegistry.getInstance().getAudio();
			if (bufferObj.getBinary() != null)
				cache.putLargeEntry(vid, bufferObj.getBinary());
			else if (cache.loadEntry(vid) == null) {
				this.missingFlag = true;
				this.missingIds.addElement(new Integer(vid));
			}
		}
	}

	/**
	 * Loads the rule for this node's id and passes it the display ids and parameter nodes gathered
	 * from the children; the built tree goes through processNodes. With no stored rule, the node
	 * adds nothing.
	 */
	private void applyRule(DataBuffer buff) {
		int vid = (int) buff.readLong(1);
		DisplayNameFormatter rr = ServerProxyRegistry.getInstance().getAudio().loadAudioRule(vid);
		if (rr != null) {
			Vector v1 = new Vector();
			Vector v2 = new Vector();
			for (int j = 0; j < buff.getChildCount(); j++) {
				DataBuffer dr = buff.getChild(j);
				if (dr.readLong(0) == 106L) {
					// Starts at 1 because index 0 holds the child's own tag.
					for (int i = 1; i < dr.longCount(); i++) {
						int displayId = (int) dr.readLong(i);
						v1.addElement(new Integer(displayId));
					}
				} else if (dr.readLong(0) == 107L) {
					for (int l = 0; l < dr.getChildCount(); l++) {
						v2.addElement(dr.getChild(l));
					}
				}
			}

			int[] displayIds = new int[v1.size()];
			for (int k = 0; k < v1.size(); k++)
				displayIds[k] = ((Integer) v1.elementAt(k)).intValue();

			DataBuffer[] params = new DataBuffer[v2.size()];
			for (int m = 0; m < v2.size(); m++)
				params[m] = (DataBuffer) v2.elementAt(m);

			DataBuffer out = rr.buildNode(displayIds, params);
			this.processNodes(out);
		}
	}

	/**
	 * Descends into every node that is not a clip with an id other than -1, so clip nodes with id
	 * -1 act as containers. Because the flag is set before queuing, a missing clip and every clip
	 * after it go only to pending.
	 */
	private void processNodes(DataBuffer bufferObj) {
		for (int index = 0; index < bufferObj.getChildCount(); index++) {
			DataBuffer node = bufferObj.getChild(index);
			if (!(node.readLong(0) == 33L && node.readLong(1) != -1L))
				this.processNodes(node);
			else {
				int vid = (int) node.readLong(1);
				if (node.getBinary() != null)
					ServerProxyRegistry.getInstance().getAudio().putLargeEntry(vid, node.getBinary());
				else if (ServerProxyRegistry.getInstance().getAudio().loadEntry(vid) == null) {
					this.missingFlag=true;
					this.missingIds.addElement(new Integer(vid));
				}
				if (!this.skipping) {
					if (!this.missingFlag)
						this.queue.appendChild(node);
					this.pending.appendChild(node);
				}
			}
		}
	}
}
