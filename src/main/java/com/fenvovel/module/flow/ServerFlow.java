/*
 * Flow state that turns server request callbacks into flow attributes and scheduled states. Status
 * goes to state 100104, progress to 100102, and errors with a non-empty URL to 100103. Incoming
 * codes go through onCode, which can refuse commands that subclasses mark for interception and
 * passes the rest to handleAction.
 */
package com.fenvovel.module.flow;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.framework.serverproxy.ServerListener;
import com.fenvovel.framework.serverproxy.ServerRequest;

public abstract class ServerFlow extends BaseFlow implements
		ServerListener {
	public ServerFlow(AudioHost session) {
		super(session);
	}
	
	@Override
	public boolean isActive() {
		// The server's answers are wanted while this flow's state is active (scheduleState drops
		// codes otherwise).
		return active;
	}

	protected abstract void handleAction(int code);

	@Override
	public void onStatus(ServerRequest session, byte status,
			byte errStatus) {
		// Only the error status is kept; the status byte is not stored.
		putInt(FlowConstants.KEY_SERVER_STATUS, errStatus);
		scheduleState(100104);
	}

	@Override
	public void onResponse(ServerRequest session, int errStatus) {
	}

	@Override
	public void onProgress(ServerRequest session, int current,
			int total) {
		// A total of 12 sets no message, so any earlier KEY_MESSAGE stays. Totals 3, 4 and 6 use
		// text 40, and any other total uses text 1053; a total of 4, for example, stores string
		// 40.
		if (total != 12) {
			String text;
			int textId;
			if (total == 3 || total == 4 || total == 6) {
				textId = 40;
			} else {
				textId = 1053;
			}
			ResourceStore res = audioContext
					.getResourceCacheBase();
			text = res.getString(textId);
			put(FlowConstants.KEY_MESSAGE, text);
		}
		putInt(FlowConstants.KEY_STATUS_CODE, current);
		putInt(FlowConstants.KEY_STATUS_DETAIL, total);
		scheduleState(100102);
	}

	@Override
	public void onError(ServerRequest session, int code) {
		String text = session.getUrl();
		// Errors whose request URL is null or blank are dropped without any state change.
		if (text != null && text.trim().length() > 0) {
			putInt(FlowConstants.KEY_STATUS_CODE, code);
			putInt(FlowConstants.KEY_STATUS_DETAIL, session.getRequestId());
			put(FlowConstants.KEY_MESSAGE, text);
			scheduleState(100103);
		}
	}

	/**
	 * Intercepted commands are refused with a message while navigation runs
	 * outside the foreground; all others go to handleAction.
	 */
	@Override
	protected final void onCode(int code) {
		if (shouldInterceptCommand(code) && audioContext.getNavState().isNavigating()
				&& !audioContext.getNavState().isInForeground()) {
			String text;
			ResourceStore res = audioContext
					.getResourceCacheBase();
			text = res.getString(24028);
			put(FlowConstants.KEY_MESSAGE, text);
			scheduleState(100102);
		} else {
			handleAction(code);
		}
	}

	/**
	 * Defaults to intercepting nothing, so onCode refuses a command only when a subclass opts in
	 * for that code.
	 */
	public boolean shouldInterceptCommand(int code) {
		return false;
	}
}
