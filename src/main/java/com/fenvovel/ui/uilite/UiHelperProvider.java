/*
 * Creates KeyHandlingPanel instances on demand from the application context held by
 * AndroidDataManager and the static ServiceProvider.uiFramework.
 */
package com.fenvovel.ui.uilite;

import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.ui.uilite.inner.KeyHandlingPanel;

public class UiHelperProvider
{
  public UiHelperProvider(ServiceProvider paramServiceProvider) {}
  
  public KeyHandlingPanel createInnerHelper()
  {
    // Each call returns a new panel built from those shared singletons.
    return new KeyHandlingPanel(AndroidDataManager.getInstance().context, ServiceProvider.uiFramework);
  }
}
