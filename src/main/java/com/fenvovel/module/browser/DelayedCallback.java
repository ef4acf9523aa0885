package com.fenvovel.module.browser;

import com.fenvovel.browsercore.framework.BrowserCore;

import java.util.Vector;

/**
 * Performs a delayed callback to the browser.
 */
final class DelayedCallback implements Runnable {
	/**
	 * 
	 * @param browserScriptApi
	 * @param delay
	 * @param name
	 * @param browserCore
	 * @param parameters
	 */
	public DelayedCallback(BrowserScriptApi browserScriptApi, int delay, String name, BrowserCore browserCore, String parameters) {
		// The BrowserScriptApi argument is not kept.
		m_delay = delay;
		m_name = name;
		m_browserCore = browserCore;
		m_parameters = parameters;
	}
	private int m_delay;	
	private String m_name;
	private String m_parameters;
	private BrowserCore m_browserCore;
	
	@Override
	public final void run() {
        try {
			// Blocks the running thread for the delay. An interrupt skips the script call without
			// any notice.
			Thread.currentThread().sleep(m_delay);
			m_browserCore.scheduleUpdate(m_name, m_parameters, (Vector) null);
		} catch (InterruptedException e) {
		}  
	}
}
