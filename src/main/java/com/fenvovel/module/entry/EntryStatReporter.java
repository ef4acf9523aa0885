/*
 * Runs as a one-off startup task that starts the GPS, uploads pending stats and decides which stat
 * ids the shared StatHolder container collects. The id list is parsed from the route lookup entry
 * "MISReporting_" plus a value read from the server proxy, with a built-in default set when that
 * yields nothing. When stat 721 is collected, it records how the app was entered. It then passes
 * the route entries to StatManager and registers handset and GPS listeners only for stats that
 * need them. It also stamps stats 740 and 722 with start time, battery level and location. Any
 * exception ends the run silently at that point.
 */
package com.fenvovel.module.entry;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.browsercore.framework.PageCache;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.framework.stat.Stat;
import com.fenvovel.framework.stat.StatContainer;
import com.fenvovel.framework.stat.StatHolder;
import com.fenvovel.framework.stat.StatIds;
import com.fenvovel.gps.GpsSources;
import com.fenvovel.module.entry.plugin.StopPlugin;
import com.fenvovel.serverproxy.ProfileDataProxy;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.LocalizedStrings;
import com.fenvovel.stat.GpsStatListener;
import com.fenvovel.stat.HandsetStatListener;
import com.fenvovel.stat.StatManager;

final class EntryStatReporter implements Runnable {
    /**
     * Flow whose activity supplies the handset battery level recorded into stat 722.
     */
    private StartupFlow2 flow;

    EntryStatReporter(StartupFlow2 startupFlow) {
        flow = startupFlow;
    }

    @Override
    public final void run() {
        // Outer try: any exception from a later step stops the report where it is, with nothing
        // logged or retried.
        try {
            // GPS start failures are swallowed on their own so stat setup still runs without
            // location.
            try {
                BaseApplication.getInstance();
                BaseApplication.getInstance().getGps().start();
                BaseApplication.getInstance().getGps().setSource(GpsSources.getInstance());
            } catch (Exception ignored) {
            }
            StartupFlow2 startupFlow = flow;
            // Defaults kept when there is no server proxy; current becomes part of the lookup key
            // below.
            String current = "ATT_NAV";
            String carrier = "";
            StatManager.upload();
            LookupStore serverProxy = BaseApplication.getInstance().getServerProxy();
            if(serverProxy != null) {
                carrier = serverProxy.getValue((byte) 0, (byte) 0);
                current = serverProxy.getValue((byte) 1, (byte) 6);
            }
            // An empty or null carrier from the proxy falls back to the handset's own carrier
            // name.
            if(carrier == null || carrier.length() == 0) {
                carrier = BaseApplication.getInstance().getHandset().getCarrierName();
            }

            StatContainer container = StatHolder.instance;
            // With no proxy, the key is "MISReporting_ATT_NAV".
            String extended = "MISReporting_" + current;
            LocalizedStrings loc = ServerProxyRegistry.getInstance().getRoute();
            int[] statIds = PageCache.parseIntList(loc == null ? null : loc.lookup(extended));
            // A null result, whether from a missing route, a missing entry or parsing, selects the
            // default set.
            if(statIds!=null) {
                container.setIds(statIds);
            }
            else {
                // no server-side list: fall back to the default stat set
                container.setIds(StatIds.STAT_IDS);
                // The default branch also calls setLimit for ids that the checks below test (722,
                // 740, 402/403, 400/401), plus 710.
                container.setLimit(722);
                container.setLimit(740);
                container.setLimit(402);
                container.setLimit(403);
                container.setLimit(400);
                container.setLimit(401);
                container.setLimit(710);
            }
            // The entry-point stat is filled only when 721 is collected and the StopPlugin is not
            // hidden.
            if (container.hasStat(721) && !StopPlugin.getInstance().isHidden()) {
                Stat entryPointStat = container.getStatList().getStat(721);
                ProfileDataProxy prefs = BaseApplication.getInstance().getServerProxyFactory().createProfileRequest(
                    BaseApplication.getInstance().getHandsetLocator());
                String address = StopPlugin.getInstance().getAddress();
                // Field 10220 gets the raw plugin address, or "7" when it is null.
                entryPointStat.setValue(10220L, address == null ? "7"
                    : address);
                String appName = prefs.getValue((byte) 1, (byte) 6);
                String entry = StopPlugin.getInstance().getAddress();
                String name = StopPlugin.getInstance().getName();
                String entryPointCode;
                // Without a name: address "4" gives "6", any other address except "7" gives "7",
                // and a null or "7" address gives "4" for appName "ATT_MAPS", otherwise "5". With
                // a name: "NAV" gives "1" and "MAP" gives "4" (both case-sensitive), while "BIZ",
                // "SHA" and "GetDirections" (any case) give "2", "3" and "8"; anything else gives
                // "7".
                if (name == null) {
                    if (entry != null && !"7".equals(entry)) {
                        if ("4".equals(entry)) {
                            entryPointCode = "6";
                        } else {
                            entryPointCode = "7";
                        }
                    } else if ("ATT_MAPS".equals(appName)) {
                        entryPointCode = "4";
                    } else {
                        entryPointCode = "5";
                    }
                } else {
                    StopPlugin.getInstance();
                    if (name.equals("NAV")) {
                        entryPointCode = "1";
                    } else {
                        StopPlugin.getInstance();
                        if (name.equals("MAP")) {
                            entryPointCode = "4";
                        } else {
                            StopPlugin.getInstance();
                            if (name.equalsIgnoreCase("BIZ")) {
                                entryPointCode = "2";
                            } else {
                                StopPlugin.getInstance();
                                if (name.equalsIgnoreCase("SHA")) {
                                    entryPointCode = "3";
                                } else {
                                    StopPlugin.getInstance();
                                    if (name.equalsIgnoreCase("GetDirections")) {
                                        entryPointCode = "8";
                                    } else {
                                        entryPointCode = "7";
                                    }
                                }
                            }
                        }
                    }
                }
                entryPointStat.setValue(10221L, entryPointCode);

                // The initialized flag is consumed: the first report after it is set records "1"
                // and clears it, so later runs record "0".
                if (AppController.getInstance().initialized) {
                    entryPointStat.setValue(10222L, "1");
                    AppController.getInstance().initialized = false;
                } else {
                    entryPointStat.setValue(10222L, "0");
                }

                container.addStat(entryPointStat);
            }
            // getRoute() is dereferenced here without a check, so a null route throws and the
            // outer catch ends the run before the listeners are registered.
            StatManager.provideStats(ServerProxyRegistry.getInstance().getRoute().getEntries());
            // Any collected stat marks the controller as closing.
            if (container.getSize() > 0) {
                AppController.getInstance().closing = true;
            }
            // The carrier resolved above feeds the device stat built here.
            container.removeStat(BaseApplication.getInstance().createDeviceStat(container, serverProxy,
                carrier));
            // Listeners are attached only when their stat ids are in the collected set, so live
            // values are gathered just for reported stats.
            if (container.hasStat(402) || container.hasStat(403)) {
                BaseApplication.getInstance().getHandset().addValueCallback(new HandsetStatListener());
            }
            if (container.hasStat(400) || container.hasStat(401)) {
                BaseApplication.getInstance().getGps().addListener(new GpsStatListener());
            }
            if (container.hasStat(740)) {
                Stat stat = container.getStatList().getStat(740);
                // Stat 740 is stamped with the controller's start time plus the current location
                // before being re-added.
                stat.setStartTime(AppController.getInstance().startTime);
                StartupFlow2.addLocationStats(stat);
                container.addStat(stat);
            }
            if (container.hasStat(722)) {
                // The battery level at entry, with the start position (the sync adds the later ones).
                Stat stat = container.getStatList().getStat(722);
                // The battery level is stored as a decimal string.
                stat.setValue(10105L, ""
                                + startupFlow.activity.getHandset().getBatteryLevel());
                StartupFlow2.addLocationStats(stat);
                container.addStat(stat);
            }
            if (container.hasStat(741)) {
                Stat stat = container.getStatList().getStat(741);
                container.addStat(stat);
            }

        } catch (Exception ignored) {
        }
    }
}
