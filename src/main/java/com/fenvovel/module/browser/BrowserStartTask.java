/*
 * Waits about one second on its own thread, then sets BrowserCore.enabled and calls onStop on the
 * core; an interrupt just ends the wait early.
 */
package com.fenvovel.module.browser;

import com.fenvovel.browsercore.framework.BrowserCore;

final class BrowserStartTask implements Runnable
{
    BrowserStartTask(BrowserDataLoader dataLoader)
    {
        
    }
    
    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
        BrowserCore.enabled = true;
        BrowserCore.getInstance().onStop();
    }
}
