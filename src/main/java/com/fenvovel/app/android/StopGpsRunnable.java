/*
 * Stops the GPS service on whatever thread runs it; the controller passed to the constructor is
 * not kept.
 */
package com.fenvovel.app.android;

import com.fenvovel.app.BaseApplication;

final class StopGpsRunnable implements Runnable
{
    StopGpsRunnable(final AndroidAppController outer)
    {
	
    }

    @Override
    public final void run()
    {
	BaseApplication.getInstance().getGpsService().stop();
    }

}
