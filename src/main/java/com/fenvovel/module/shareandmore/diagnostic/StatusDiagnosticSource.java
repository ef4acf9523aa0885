/*
 * Reads device status for diagnostic codes and turns it into display text. getStatusText does the
 * reading for every code. createItem pairs that text with a fixed English title, and refreshItem
 * writes it into an existing item unless the code is unrecognised. The texts come from the
 * handset, the GPS setting, the server proxy, stored settings and the resource store numbered 1.
 */
package com.fenvovel.module.shareandmore.diagnostic;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.framework.res.ResourceStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AppSettings;
import com.fenvovel.ui.uilite.UiWidgetFactory;

public final class StatusDiagnosticSource
  implements DiagnosticSource
{
  private String getStatusText(int code)
  {
    ResourceStore res = ResourceManager.getInstance().getResource(1);
    String result = null;
    switch (code)
    {
      case 4:
        if (BaseApplication.getInstance().getHandset().isAirplaneModeOn())
        {
          result = "0%";
        } else {
          // Signal strength is bucketed into bars by strict thresholds: above -78 gives 5, above
          // -87 gives 4, above -93 gives 3, above -102 gives 2, above -121 gives 1, and anything
          // lower gives 0. Each bar is worth 20 points, so -90 gives bar 3 and "60%", while
          // exactly -78 gives bar 4 and "80%".
          int rssi = BaseApplication.getInstance().getHandset().getSignalStrength();

          String s = "0";
          int bar = 0;
          if (rssi > -78)
          {
            bar = 5;
          } else if (rssi > -87)
          {
            bar = 4;
          }
          else if (rssi > -93)
          {
            bar = 3;
          }
          else if (rssi > -102)
          {
            bar = 2;
          }
          else if (rssi > -121)
          {
            bar = 1;
          } else {
            bar = 0;
          }
          switch (bar)
          {
          case 5:
            s = "100";
            break;
          case 4:
            s = "80";
            break;
          case 3:
            s = "60";
            break;
          case 2:
            s = "40";
            break;
          case 1:
            s = "20";
            break;
          case 0:
            s = "0";
          }

          result = s + "%";
        }
        break;
      case 5:
        if (BaseApplication.getInstance().isGpsEnabled())
          result = res.getString(16013);
        else {
          result = res.getString(16012);
        }
        break;
      case 1:
        // The raw value from server proxy slot (0, 0) passes through formatPhoneNumber before it
        // is shown.
        String phoneNumber = BaseApplication.getInstance().getServerProxy().getValue((byte)0, (byte)0);
        phoneNumber = UiWidgetFactory.formatPhoneNumber(phoneNumber);
        result = phoneNumber;
        break;
      case 9:
        // Example: a battery level of 75 gives "75%".
        result = String.valueOf(BaseApplication.getInstance().getHandset().getBatteryLevel() + "%");
        break;
      case 6:
        if (BaseApplication.getInstance().getHandset().isRoaming())
          result = res.getString(16011);
        else {
          // Roaming shows resource 16011; otherwise resource 33, the same text shown when airplane
          // mode is off.
          result = res.getString(33);
        }
        break;
      case 7:
        if (BaseApplication.getInstance().getHandset().isAirplaneModeOn()) {
          result = res.getString(32);
        }
        else {
          result = res.getString(33);
        }break;
      case 8:
        if (!BaseApplication.getInstance().getHandset().isConnected())
          result = res.getString(16010);
        else {
          result = res.getString(32);
        }
        break;
      case 2:
        result = "UNKNOWN";
        AppSettings settings = ServerProxyRegistry.getInstance().getAddress();
        byte[] data;
        String sbsSerialNumber;
        // The serial comes from settings store entry 20003, decoded with the platform default
        // charset. A missing store, a missing entry or an empty string leaves "UNKNOWN".
        if ((settings.store != null) && ((data = settings.store.get(new Integer(20003))) != null))
        {
          sbsSerialNumber = new String(data);
        }
        else sbsSerialNumber = null;
        if ((sbsSerialNumber != null) && (sbsSerialNumber.length() > 0))
        {
          result = sbsSerialNumber;
        }break;
      case 3:
      default:
        // Code 3 and any unlisted code give this marker, which refreshItem treats as no value.
        result = "CANNOT_RECOGNIZE_IT";
        break;
    }

    return result;
  }

  @Override
  public final DiagnosticItem createItem(int code)
  {
    String key = "";

    switch (code)
    {
    case 4:
      key = "Network Status";
      break;
    case 5:
      key = "Location Permission";
      break;
    case 1:
      key = "Phone Number";
      break;
    case 9:
      key = "Battery Level";
      break;
    case 6:
      key = "Data Roaming Status";
      break;
    case 7:
      key = "Airplane mode";
      break;
    case 8:
      key = "Data Service";
    // Codes 2, 3 and any unlisted code keep an empty title; code 8 reaches the same point with
    // "Data Service" already set.
    case 3:
    case 2:
    }

    String value = getStatusText(code);
    return new DiagnosticItem(key, value, code);
  }

  @Override
  public final void refreshItem(DiagnosticItem item)
  {
    if (item == null)
      return;
    String value = getStatusText(item.code);
    // The marker is compared ignoring case. When it matches, the item keeps its earlier value, for
    // example one read from the configuration.
    if (!"CANNOT_RECOGNIZE_IT".equalsIgnoreCase(value))
      item.setValue(value);
  }
}
