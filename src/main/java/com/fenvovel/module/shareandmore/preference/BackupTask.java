/*
 * Runs a settings restore through PreferenceController as a framework task that another thread can
 * stop. stop() sets a volatile flag, cancels server navigation and marks SessionBackup cancelled;
 * run() checks that flag after the restore to submit a pending backup.
 */
package com.fenvovel.module.shareandmore.preference;

import com.fenvovel.framework.thread.Task;
import com.fenvovel.module.entry.data.backup.SessionBackup;
import com.fenvovel.serverproxy.ServerProxyRegistry;

final class BackupTask implements Task {

	private PreferenceController _handler;

	private volatile boolean _stopped;

	private boolean _running;

	BackupTask(PreferenceController handler) {
		_handler = handler;
		_running = false;
	}

	@Override
	public final void stop() {
		_stopped = true;
		ServerProxyRegistry.getInstance().getNavigation().cancel();
		SessionBackup.getInstance().cancelled = true;
	}

	@Override
	public final boolean isRunning() {
		return _running;
	}

	@Override
	public final void run(int id) {
		try {
			_running = true;
			PreferenceController.restoreSettings(_handler);
			if (_stopped) {
				if (SessionBackup.getInstance().pendingSend)
					SessionBackup.getInstance().submitBackup(false);
			}
		} finally {
			// Reset in finally, even when restoreSettings throws, so the next run starts unstopped
			// and the controller still gets scheduleState.
			_running = false;
			_stopped = false;
			_handler.scheduleState(128023);
		}
	}

	@Override
	public final boolean isStopped() {
		return _stopped;
	}

}
