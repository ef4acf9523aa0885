/*
 * Gathers the data the diagnostic screen shows and reacts to the flow's actions. Action 1 reads a
 * GPS fix, builds or refreshes the items, fills in the value and detail of the code 3 item, stores
 * the results, and may schedule 138003. Actions 2 and 3 set or clear the premium flag and request
 * fixes with this task as listener; onSatelliteData then updates the satellite flag and schedules
 * 138002. Action 4 toggles the map prefetch setting.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.gps.GpsData;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.module.flow.ServerFlow;
import com.fenvovel.serverproxy.ServerProxyRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects device and GPS diagnostics into flow data: itemListKey holds the item list, itemTableKey
 * the same items keyed by code.
 */
public final class DiagnosticTask
    extends ServerFlow
    implements SatelliteListener, DiagnosticKeys
{
    /**
     * One shared task, which DiagnosticScreenFlow reuses across runs.
     */
    private static DiagnosticTask instance = null;

    /**
     * Codes created through DiagnosticHub when the configuration yields no items. Code 3 is not
     * among them, so the power item exists only when the configuration lists code 3.
     */
    private int[]                 itemIds  = new int[] { 4, 5, 6, 7, 8, 9 };

    private DiagnosticTask(AudioHost handler)
    {
        super(handler);
    }

    private static Hashtable toHashtable(Vector itemList)
    {
        // A later item with the same code replaces an earlier one in the table, so refreshView
        // sees only the last of them.
        Hashtable items = new Hashtable();
        for (int i = 0; i < itemList.size(); i++)
        {
            DiagnosticItem item = (DiagnosticItem) itemList.elementAt(i);
            items.put(new Integer(item.code), item);
        }
        return items;
    }

    public static DiagnosticTask getInstance(AudioHost handler)
    {
        // The handler is used only when the instance is first created; later calls return the same
        // task whatever is passed.
        if (instance == null)
        {
            instance = new DiagnosticTask(handler);
        }
        return instance;
    }

    @Override
    protected final void handleAction(int id)
    {
        switch (id)
        {
            case 1 :
                {
                    /* get gps data */

                    GpsData gpsData = null;
                    try
                    {
                        // An exception leaves gpsData as it was at that moment: null if
                        // createDefaultFix failed, or the fix if only the satellite count failed.
                        gpsData = BaseApplication.getInstance().getGpsProvider().createDefaultFix();
                        BaseApplication.getInstance().getGpsManager().countSatellitesChecked(
                                1, new GpsData[] { gpsData }, true);
                    }
                    catch (Exception ex)
                    {
                    }

                    /* create and refresh items */

                    Vector items = DiagnosticConfig.getInstance().getItems();
                    // With no configured items, the six defaults are created through
                    // DiagnosticHub, which needs its source set. Otherwise each configured item is
                    // refreshed by that source; StatusDiagnosticSource leaves unchanged the value
                    // of a code it does not recognise, such as 3.
                    if (items == null || items.size() == 0)
                    {
                        for (int i = 0; i < itemIds.length; i++)
                        {
                            items.addElement(DiagnosticHub.getInstance().createItem(itemIds[i]));
                        }
                    }
                    else
                    {
                        for (int i = 0; i < items.size(); i++)
                        {
                            DiagnosticItem item = (DiagnosticItem) items.elementAt(i);
                            DiagnosticHub.getInstance().refreshItem(item);
                        }
                    }

                    /* drop the gps data while the gps is not working */

                    boolean hasSatellites = isSet(satellitesKey);
                    // satellitesKey is set by onSatelliteData when the power level is 0 and cleared
                    // when it is 36.
                    if (!hasSatellites)
                    {
                        gpsData = null;
                    }

                    /* find the right item */

                    DiagnosticItem powerStatusItem = null;
                    for (int i = 0; i < items.size(); i++)
                    {
                        DiagnosticItem item = (DiagnosticItem) items.elementAt(i);
                        // Only the first item with code 3 gets the GPS value and detail.
                        if (item.code == 3)
                        {
                            powerStatusItem = item;
                            break;
                        }
                    }

                    /* set item values */

                    if (powerStatusItem != null)
                    {
                        String powerStatusValue = null;
                        // Without a usable fix, the value is resource 16009, the same text the
                        // detail uses for each missing field.
                        if (gpsData == null)
                        {
                            BaseApplication.getInstance();
                            ResourceStore res = audioContext.getResourceCacheBase();
                            powerStatusValue = res.getString(16009);
                        }
                        else
                        {
                            int powerLevelValue = 0;
                            byte powerLevel = gpsData.getQuality();
                            // Quality maps to a percentage: 0 or less gives 0, 1 gives 10, 2 gives
                            // 25, 3 gives 50, 4 gives 80, and 5 or more gives 100. So quality 3
                            // shows as "50%".
                            if (powerLevel <= 0)
                            {
                                powerLevelValue = 0;
                            }
                            else if (powerLevel <= 1)
                            {
                                powerLevelValue = 10;
                            }
                            else if (powerLevel <= 2)
                            {
                                powerLevelValue = 25;
                            } else if (powerLevel <= 3)
                            {
                                powerLevelValue = 50;
                            } else if (powerLevel <= 4)
                            {
                                powerLevelValue = 80;
                            } else
                            {
                                powerLevelValue = 100;
                            }
                            powerStatusValue = String.valueOf(powerLevelValue);
                            powerStatusValue += "%";
                        }
                        powerStatusItem.setValue(powerStatusValue);

                        /* set item detail */

                        ResourceStore res = audioContext.getResourceCacheBase();
                        StringBuffer sb = new StringBuffer();

                        String strHeading = res.getString(16003);
                        String strCourse = res.getString(16004);
                        String strTimeStamp = res.getString(16005);
                        String strPowerLevel = res.getString(16006);
                        String strFixCount = res.getString(16007);
                        String strNA = res.getString(16009);
                        String strSatellite = res.getString(16008);

                        // Five lines, each indented by two spaces and labelled with resources
                        // 16003 to 16007; all but the last end with a newline.
                        if (gpsData == null)
                        {
                            sb.append("  " + strHeading + ": " + strNA + '\n');
                            sb.append("  " + strCourse + ": " + strNA + '\n');
                            sb.append("  " + strTimeStamp + ": " + strNA + '\n');
                            sb.append("  " + strPowerLevel + ": " + strNA + '\n');
                            sb.append("  " + strFixCount + ": " + strNA);
                        }
                        else
                        {
                            SimpleDateFormat formatter =
                                new SimpleDateFormat("d MMM yyyy hh:mm aaa");
                            // The timestamp is the time this action runs, not a time taken from
                            // the fix.
                            String timeStamp = formatter.format(new Date());

                            int power = gpsData.getQuality();
                            // This line prints the raw quality, clamped at 0, not the percentage:
                            // quality 3 shows as 3.
                            if (power < 0)
                            {
                                power = 0;
                            }
                            // The fix's latitude and longitude in 1/100000 degrees, under labels
                            // 16003 and 16004: a raw 4550000 prints as 45.5.
                            sb.append("  " + strHeading + ": ").append(gpsData.getLatitude() / 100000.0)
                                    .append('\n');
                            sb.append("  " + strCourse + ": ").append(gpsData.getLongitude() / 100000.0).append(
                                    '\n');
                            sb.append("  " + strTimeStamp + ": ").append(timeStamp).append('\n');
                            sb.append("  " + strPowerLevel + ": ").append(power).append('\n');
                            // The last line is the fix's accuracy followed by the label from
                            // resource 16008.
                            sb.append("  " + strFixCount + ": ").append(gpsData.getAccuracy())
                                    .append(' ').append(strSatellite);
                        }
                        powerStatusItem.detail = sb.toString();
                    }

                    // itemListKey feeds buildPage and itemTableKey feeds the in-place refresh in buildModel.
                    put(itemListKey, items);
                    put(itemTableKey, toHashtable(items));
                    // Event 138003 fires only when satellites are not flagged and premiumKey is
                    // clear.
                    if (!isSet(satellitesKey) && !isSet(premiumKey))
                    {
                        // In DiagnosticScreenFlow's table, 138003 leads from the page to view
                        // -2147445644.
                        scheduleState(138003);
                    }
                }
                break;

            case 2 :
            case 3 :
                // Action 3 sets premiumKey and action 2 clears it; the screen picks its message text
                // from this flag. Both then request fixes with this task as the listener.
                if (id == 3)
                {
                    putBoolean(premiumKey, true);
                }
                else
                {
                    putBoolean(premiumKey, false);
                }
                // This task is passed as the listener, and its onSatelliteData schedules 138002.
                // The flow table turns that event into the move from the message box to the page,
                // carrying action 1.
                GpsData[] gps = new GpsData[] { audioContext.getGpsProvider().createDefaultFix() };
                audioContext.getGpsManager().request(
                        1, gps, 16000L, this);
                break;

            case 4 :
                // Toggles setting 1037: a stored "1" becomes "0", and any other stored value, "0"
                // included, becomes "1". With nothing stored, the route's MAP_PREFETCH value is
                // used instead, with "1" counting as on. Turning it off calls onSave; turning it
                // on calls onRestart.
                String prefetchSetting = ServerProxyRegistry.getInstance().getMap().getString(1037);
                if (prefetchSetting == null)
                {
                    String enableStr = ServerProxyRegistry.getInstance().getRoute().lookup("MAP_PREFETCH");
                    if ("1".equals(enableStr))
                    {
                        /* Disable map prefetch */

                        ServerProxyRegistry.getInstance().getMap().putString(1037, "0");
                        AppController.getInstance().onSave();
                    }
                    else
                    {
                        /* Enable map prefetch */

                        ServerProxyRegistry.getInstance().getMap().putString(1037, "1");
                        AppController.getInstance().onRestart();
                    }
                }
                else if ("1".equals(prefetchSetting))
                {
                    /* Disable map prefetch */

                    ServerProxyRegistry.getInstance().getMap().putString(1037, "0");
                    AppController.getInstance().onSave();
                }
                else
                {
                    /* Enable map prefetch */

                    ServerProxyRegistry.getInstance().getMap().putString(1037, "1");
                    AppController.getInstance().onRestart();
                }
                break;

            default :
                break;
        }
    }

    @Override
    public final void onSatelliteData(GpsData[] data, int statusType, byte powerLevel)
    {
        // Levels other than 0 and 36 leave the satellite flag unchanged, and 138002 is scheduled
        // on every call.
        if (powerLevel == 0)
        {
            putBoolean(satellitesKey, true);
        }
        else if (powerLevel == 36)
        {
            putBoolean(satellitesKey, false);
        }

        scheduleState(138002);
    }
}
