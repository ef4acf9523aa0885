/*
 * Lets the user pick a Bluetooth GPS device from a list and reports back through a
 * GpsConnectAction. connect resets the device list and stores the callback. Only when the verbose
 * setting is on and the GPS mode is 10 does it create a titled item with this handler as its event
 * filter and return true. accept then consumes every event of type 1: event type 100 and above
 * selects a device by offset, and the other event types run the callback.
 */
package com.fenvovel.module.btgps;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.module.AppSettings;
import com.fenvovel.ui.uilite.UiWidgetFactory;

import java.util.Vector;

public abstract class BtGpsHandler implements EventFilter
{
    /**
     * Replaced by an empty Vector on each connect; accept selects only when it is non-empty.
     */
    private Vector             devices;

    private BtDevice           device;

    private GpsConnectAction   callback;

    /**
     * Runs the callback's execute when one is set; with a null callback nothing happens.
     */
    private void invokeCallback(boolean success)
    {
        if (callback != null)
        {
            callback.execute();
        }
    }

    @Override
    public final boolean accept(InputEvent event)
    {
        boolean result = false;
        if (event.getType() == 1)
        {
            // Event type 1 goes straight to the callback.
            if (event.getEventType() != 1)
            {
                if (event.getEventType() == 2)
                {
                    BaseApplication.getInstance().getUiNavigator();
                    invokeCallback(false);
                }
                else if (event.getEventType() >= 100 && devices != null && !devices.isEmpty())
                {
                    // event types from 100 on select a device from the list
                    int index = event.getEventType() - 100;
                    if (devices.size() > index)
                    {
                        BtDevice device = (BtDevice) devices.elementAt(index);
                        if (device != null)
                        {
                            // A successful pick stores the device but does not run the callback.
                            this.device = device;
                        }
                    }
                    else
                    {
                        invokeCallback(false);
                    }
                }
                else
                {
                    invokeCallback(false);
                }
            }
            else
            {
                invokeCallback(false);
            }
            // Every type 1 event counts as consumed whatever branch ran; events of other types
            // return false.
            result = true;
        }
        return result;
    }

    public final boolean connect(GpsConnectAction callback)
    {
        this.devices = new Vector();
        this.callback = callback;
        boolean success = false;
        if (AppSettings.getInstance().verbose)
        {
            if (BaseApplication.getInstance().getHandsetInfo().getGpsMode() == 10)
            {
                UiWidgetFactory.getInstance().createTitledItemById(3035, 1,
                        1, 7, this);
                success = true;
            }
        }
        return success;
    }
}
