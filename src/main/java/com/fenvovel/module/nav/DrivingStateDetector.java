/*
 * Singleton scheduled task that turns the phone state handler's offline flag into a debounced
 * driving state. start stores the host and listener, registers the task with the host's scheduler,
 * and seeds the state from the current flag. The scheduler then calls onDue, and checkDrivingState
 * compares the flag with the previous tick, sets the audio router mode on every tick and notifies
 * the listener once a change has held long enough. stop unregisters the task. start must run
 * before the first tick, because audioManager stays null until then.
 */
package com.fenvovel.module.nav;

import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.Connection;
import com.fenvovel.framework.thread.Schedulable;

public final class DrivingStateDetector
		implements Connection,Schedulable {
	private static DrivingStateDetector Instance = new DrivingStateDetector();
	/**
	 * At 10 s ticks, the 40 s hold fires on the fourth tick after the flip and the 20 s hold on
	 * the second.
	 */
	private long                            intervalMs     = 10000L;
	private long                            lastTickMs     = -1L;
	private long                            stateChangeTime;
	/**
	 * Offline flag seen on the previous tick; a change from it restarts stateChangeTime.
	 */
	private boolean                         lastGpsState;
	private boolean                         isDriving;
	private AudioHost                  audioManager;
	private DrivingStateListener            listener;



	public static DrivingStateDetector getInstance() {

		return Instance;
	}

	/**
	 * Maps the flag onto the audio router, with true giving mode 1 and false mode 0.
	 * checkDrivingState calls it on every tick.
	 */
	private void setAudioEnabled(final boolean enabled) {

		int mode = enabled ? 1 : 0;
		this.audioManager.getAudioRouter().setMode(mode);
	}

	/**
	 * Active must hold 40 s to set isDriving, and inactive 20 s to clear it. A flip restarts the
	 * timer. For example, active from t=0 with 10 s ticks fires at t=40 s. Setting isDriving calls
	 * onDrivingStarted; clearing it calls onDrivingStopped.
	 */
	private synchronized void checkDrivingState() {

		long now = System.currentTimeMillis();
		if(this.audioManager.getPhoneStateHandler().isOffline()) {
			this.setAudioEnabled(true);
			if(!this.lastGpsState) {
				this.stateChangeTime = now;
			} else if(!this.isDriving && now - this.stateChangeTime >= 40000L) {
				this.isDriving = true;
				if(this.listener != null) {
					this.listener.onDrivingStarted();
				}
			}

			this.lastGpsState = true;
		} else {
			this.setAudioEnabled(false);
			if(this.lastGpsState) {
				this.stateChangeTime = now;
			} else if(this.isDriving && now - this.stateChangeTime >= 20000L) {
				this.isDriving = false;
				if(this.listener != null) {
					this.listener.onDrivingStopped();
				}
			}

			this.lastGpsState = false;
		}
	}

	/**
	 * The task is removed before it is added, so a repeated start does not register it twice.
	 * Driving is seeded from the current offline flag, so an already-offline phone starts as
	 * driving without the 40 s hold and without any listener call.
	 */
	public final void start(final AudioHost audioHost,final DrivingStateListener stateListener) {

		this.audioManager = audioHost;
		this.listener = stateListener;
		this.audioManager.getTaskScheduler().removeTask(this);
		this.audioManager.getTaskScheduler().addTask(this);
		audioHost.getPhoneStateHandler();
		audioHost.getPhoneStateHandler();
		this.lastGpsState = audioHost.getPhoneStateHandler().isOffline();
		this.isDriving = this.lastGpsState;
		this.setAudioEnabled(this.lastGpsState);
		this.stateChangeTime = this.lastTickMs = System.currentTimeMillis();
	}

	/**
	 * Only unregisters the task; isDriving and the listener keep their values.
	 */
	public final void stop() {
		if(this.audioManager != null) {
			this.audioManager.getTaskScheduler().removeTask(this);
			this.audioManager.getPhoneStateHandler();
		}
	}

	@Override
	public final void setLastRun(final long time) {

		this.lastTickMs = time;
	}

	@Override
	public final long getLastRun() {

		return this.lastTickMs;
	}

	/**
	 * Ignores the scheduler's time; checkDrivingState reads the clock itself.
	 */
	@Override
	public final void onDue(final long time) {

		this.checkDrivingState();
	}

	@Override
	public final long getInterval() {

		return this.intervalMs;
	}

	private DrivingStateDetector() {}
}
