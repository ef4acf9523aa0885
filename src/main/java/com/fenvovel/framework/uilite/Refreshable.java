package com.fenvovel.framework.uilite;

/**
 * Two argument-less hooks, one for updates and one for refreshes.
 */
public interface Refreshable {
	void onUpdate();
	void onRefresh();
}
