/*
 * Adds Bell-specific actions and profile handling to the startup flow. A ProfileStore code of 5
 * marks noProfileKey and schedules 111014. When a response carries a non-empty value, that value
 * is requested instead and 111008 is scheduled. ensureStartup runs the normal startup only when
 * the map supports 1034; otherwise 111015 leads, per BellModule, to state -2147472627 and action
 * 19.
 */
package com.fenvovel.module.entry.bell;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.comm.ConnectionInfo;
import com.fenvovel.framework.serverproxy.ServerRequest;
import com.fenvovel.framework.thread.ThreadManager;
import com.fenvovel.module.entry.StartupFlow;
import com.fenvovel.serverproxy.ProfileStore;
import com.fenvovel.serverproxy.ServerProxyRegistry;

public final class BellActionHandler extends StartupFlow
{

    /**
     * Constructor
     * 
     * @param audioContext the host the actions are processed for
     * @param th - manager for parallel threads
     */
    public BellActionHandler(AudioHost audioContext, ThreadManager th)
    {
        super(audioContext, th);
    }

    /**
     * Action 10 opens a fixed terms page, action 19 starts the carrier login, and any other action
     * goes to the parent.
     */
    @Override
    protected final void handleAction(int at)
    {
        switch (at)
        {
            case 10:
                audioContext
                        .getHandset()
                        .openUrl(
                                "http://www.vendor.example/legal/terms-of-use.html");
                break;

            case 19:
                // The property is set at most once per process and only to a non-empty id, so
                // later calls keep the first value.
                if (System.getProperty("com.fenvovel.app.android.bell.subid") == null)
                {
                    String temp = BaseApplication.getInstance().getSubscriberId();
                    if (temp != null && temp.length() != 0)
                    {
                        System.setProperty("com.fenvovel.app.android.bell.subid", temp);
                    }
                }

                ConnectionInfo template = BaseApplication.getInstance().getServiceLocator().createHostByAction(
                        "getCarrier");

                audioContext.getModule()
                        .createLoginRequest(template, audioContext.getCommManager(),
                                audioContext.getDataFactory(), this).execute();

                // This is the state that BellScreen shows as the message box with text 27000.
                scheduleState(-2147472627);
                break;

            default:
                super.handleAction(at);
                break;
        }
    }

    @Override
    public final void handleResult(ServerRequest reqId, int status, int code)
    {
        // The no-profile mark comes first and the parent still runs in every case; onFailed does
        // the same for error 5.
        if (reqId instanceof ProfileStore && status == 5)
        {
            put(noProfileKey, new Boolean(true));
            scheduleState(111014);
        }

        super.handleResult(reqId, status, code);

    }

    @Override
    public final void onFailed(ServerRequest reqId, int err)
    {
        if (reqId instanceof ProfileStore && err == 5)
        {
            put(noProfileKey, new Boolean(true));
            scheduleState(111014);
        }
        super.onFailed(reqId, err);
    }

    @Override
    public final void onServerResponse(ServerRequest reqId, int opResult)
    {

        if (reqId instanceof ProfileStore && opResult == 5)
        {

            // An empty value takes the no-profile path; otherwise the value is sent with request
            // (1, 0). This branch skips the parent.
            String defaultEmail = ((ProfileStore) reqId).getValue();
            if (defaultEmail == null || defaultEmail.length() == 0)
            {
                put(noProfileKey, new Boolean(true));
                scheduleState(111014);
            }
            else
            {
                audioContext.getServerProxy().request((byte) 1, (byte) 0, defaultEmail);
                scheduleState(111008);
            }
        }
        else
        {
            super.onServerResponse(reqId, opResult);
        }
    }

    @Override
    protected final void ensureStartup()
    {

        if (ServerProxyRegistry.getInstance().getMap().isSupported(1034))
        {
            performStartup();
        }
        else
        {
            scheduleState(111015);
        }

    }
}
