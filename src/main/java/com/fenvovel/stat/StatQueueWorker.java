/*
 * Drains the manager's stat queue on a background thread until the manager is disabled or starts
 * flushing, filing each node into the manager's shared tables. Event nodes reset a cached counter
 * stat, default nodes are stored in statsById and pendingByKey according to the stat's size, and
 * stat nodes go to processEvent. After each poll the worker may send the collected stats to the
 * server, at most once.
 */
package com.fenvovel.stat;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.stat.CounterStat;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatGroup;
import com.fenvovel.serverproxy.ServerProxyFactory;
import com.fenvovel.stat.helper.StatHelper;

import java.util.Vector;

final class StatQueueWorker implements Runnable {
	private StatManager	manager;
	/**
	 * Construction time; the report check measures FLUSH_INTERVAL from here.
	 */
	long				startTime;
	/**
	 * Set when a report is attempted and never cleared, so each worker reports at most once.
	 */
	boolean				reported;

	StatQueueWorker(StatManager manager) {
		this.manager = manager;
		this.reported = false;
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public final void run() {
		while (!manager.flushing && manager.enabled) {
			try {
				// Waits up to FLUSH_INTERVAL, so the loop condition is rechecked even while the
				// queue stays empty.
				StatNode node = manager.queue.poll(StatManager.FLUSH_INTERVAL);
				if (node != null) {
					if (node.type == StatNode.TYPE_EVENT) {
						// Counter stats are created on first use from StatFactory and cached in
						// statsById under the node id.
						CounterStat eventStat = (CounterStat) manager.statsById.get(new Integer(node.id));
						if (eventStat == null) {
							eventStat = (CounterStat) StatFactory.getInstance().getStat(node.id);
							manager.statsById.put(new Integer(node.id), eventStat);
						}
						if (eventStat != null) {
							eventStat.reset();
						}
					} else if (node.type == StatNode.TYPE_DEFAULT && node.stat != null) {
						// if the stat has an owner StatValue, skip it unless its helper applies
						if (node.stat.getOwner() != null) {
							StatHelper helper = StatHelper.getHelper(node.stat.getType());
							// A stat with an owner is dropped when its type has a helper whose
							// apply fails; with no helper it is kept.
							if (helper != null && !helper.apply(node.stat, node.stat.getOwner())) {
								continue;
							}
						}
						int statSize = node.stat.getSize();
						Integer key = new Integer(node.stat.getType());
						node.id = node.stat.getType();
						node.stat.setStartTime(node.time);
						// Sizes other than 2 to 5 match no case, so nothing is stored.
						switch (statSize) {
							case 2 :
								// list of individual stats, under a particular id
								Vector list = (Vector)manager.statsById.get(key);
								if (list == null) {
									list = new Vector();
									list.addElement(node.stat);
									manager.statsById.put(key, list);
								} else {
									list.addElement(node.stat);
								}
								manager.pendingByKey.put(node.stat.getName(), node.stat);
								break;
							case 3 :
								// individual stat, under a particular id
								if (node.stat.isEnabled()) {
									manager.saveStat(node.stat);
								} else {
									// Before the stat under this key is replaced, the old one's
									// name is dropped from pendingByKey so no stale pending entry
									// remains.
									if (manager.statsById.get(key) != null) {
										Stat previousStat = (Stat) manager.statsById.get(key);
										manager.pendingByKey.remove(previousStat.getName());
									}
									manager.statsById.put(key, node.stat);
									manager.pendingByKey.put(node.stat.getName(), node.stat);
								}
								break;
							case 4 :
								// group of stats, under a particular id
								manager.provideStats((StatGroup)node.stat);
								if (manager.statsById.get(key) != null) {
									Stat previousStat = (Stat) manager.statsById.get(key);
									manager.pendingByKey.remove(previousStat.getName());
								}
								manager.statsById.put(key, node.stat);
								manager.pendingByKey.put(node.stat.getName(), node.stat);
								break;
							case 5 :
								// first individual stat only, under a particular id
								if (manager.statsById.get(key) == null) {
									manager.statsById.put(key, node.stat);
									manager.pendingByKey.put(node.stat.getName(), node.stat);
								}
								break;
						}
					} else if (node.type == StatNode.TYPE_STAT && node.stat != null) {
						manager.processEvent(node);
					}
				}
				// Example: with a null snapshot, 21 pending stats trigger a report before
				// FLUSH_INTERVAL has passed; 20 do not.
				if (manager.dirty && manager.serverProxy != null && !reported &&
						((System.currentTimeMillis() - startTime > StatManager.FLUSH_INTERVAL) ||
						 (manager.snapshot == null && manager.pendingStats.size() > 20)
						)
				) {
					reported = true;
					BaseApplication.getInstance();
					ConnectionInfo connection = BaseApplication.getServiceLocator().createHostByAction("MISReporting");
					ServerProxyFactory.getInstance().createLoginRequest(
								connection, BaseApplication.getInstance().getCommManager(),
								manager.codec,
								manager.serverProxy
							).reportMIS(PageCache.encodeStats(manager.getStats(), manager.codec), manager.name);
					// Cleared only after reportMIS returns; if it throws, dirty stays set but
					// reported already blocks another try.
					manager.dirty = false;
				}			
			} catch (Exception e) {
				// ignore the failed stat and keep polling
			}
		}
	}
}
