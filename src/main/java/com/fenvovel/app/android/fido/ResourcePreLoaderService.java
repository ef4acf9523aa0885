package com.fenvovel.app.android.fido;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.AppHolder;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.CommManager;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.app.ItemCache;
import com.fenvovel.app.ResourceManager;
import com.fenvovel.app.android.AndroidAppController;
import com.fenvovel.app.android.AndroidDataManager;
import com.fenvovel.app.android.AndroidPlatform;
import com.fenvovel.app.android.AndroidSettings;
import com.fenvovel.app.android.AppConfigLoader;
import com.fenvovel.app.android.ModuleFactory;
import com.fenvovel.app.android.ServerConfig;
import com.fenvovel.app.android.ServiceProvider;
import com.fenvovel.app.android.TimingConfig;
import com.fenvovel.app.android.AndroidShortcutHandler;
import com.fenvovel.app.android.GpsStateController;
import com.fenvovel.app.android.boost.BoostResourceManager;
import com.fenvovel.app.android.sprint.SprintPreferenceModule;
import com.fenvovel.app.android.tmo.TmoPreferenceModule;
import com.fenvovel.app.android.uscc.UsccHandler;
import com.fenvovel.app.shortcutapp.ShortcutManager;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.serverproxy.LookupStore;
import com.fenvovel.module.AppSettings;
import com.fenvovel.module.browser.android.AndroidBrowserFramework;
import com.fenvovel.module.browser.ui.android.BrowserUiFactory;
import com.fenvovel.module.i18n.RegionalFeatures;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.ui.uilite.UiWidgetFactory;

public class ResourcePreLoaderService extends Service implements Runnable {
	private final IBinder binder = new ResourcePreLoaderBinder(this);
	private ExitReceiver exitReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// the loader opens the database and reads the assets through this context
		AndroidDataManager.getInstance().context = this;
	    
		//register ExitReceiver for the exit action
		exitReceiver = new ExitReceiver(this);
        IntentFilter exitFilter = new IntentFilter("com.fenvovel.intent.action.EXIT_APP");
        this.registerReceiver(exitReceiver, exitFilter);

	    new Thread(this).start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	    if (exitReceiver != null) this.unregisterReceiver(exitReceiver);

		//app resource preloader service should be always running, if it's really killed by
	    //android system, restart it
	    this.startService(new Intent(getApplicationContext(), this.getClass()));
		System.exit(0);
	}
	
	public void run() {
		while (true) {
			try {
				while (true) {
					// check if loader is running
					if (AndroidDataManager.getInstance().preloader == null) {
						// in order to make sure only one loader can run at the same
						// time
						AndroidDataManager.getInstance().preloader = this;

					} else {
						// if preloader is running, just wait another 5 seconds
						Thread.sleep(5000);
						continue;
					}

					AppConfigLoader.loadAppConfig();
					if (AndroidDataManager.getInstance().database == null) {
						AndroidDataManager.getInstance().openDatabase();
					}

					ItemCache.setInstance(TimingConfig.getInstance());
					AppController.setInstance(AndroidAppController.getInstance());
					CommManager.setInstance(ServerConfig.getInstance());
					AppContext.setInstance(ServiceProvider.getInstance());
					// set resource manager and module factory instance for branded
					// application.
					if ("SprintPCS".equalsIgnoreCase(AppSettings.getInstance().region)) {
						ResourceManager.setInstance(SprintPreferenceModule.getInstance());
					} else if ("Boost".equalsIgnoreCase(AppSettings.getInstance().region)) {
						ResourceManager.setInstance(BoostResourceManager.getInstance());
					} else if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
						ResourceManager.setInstance(TmoPreferenceModule.getInstance());
					} else if ("USCC".equalsIgnoreCase(AppSettings.getInstance().region)) {
						ResourceManager.setInstance(UsccHandler.getInstance());
					} else {
						ResourceManager.setInstance(AndroidSettings.getInstance());
					}

					BaseApplication.setInstance(AndroidPlatform.getInstance());
					if ("T-Mobile".equalsIgnoreCase(AppSettings.getInstance().region)) {
						com.fenvovel.module.ModuleFactory
								.setInstance(com.fenvovel.app.android.tmo.TmoFlowModule.getInstance());
					} else if ("BellMob".equalsIgnoreCase(AppSettings.getInstance().region)) {
						com.fenvovel.module.ModuleFactory
								.setInstance(com.fenvovel.app.android.bell.BellModule
										.getInstance());
					} else {
						com.fenvovel.module.ModuleFactory
								.setInstance(ModuleFactory.getInstance());
					}
					AppHolder.setInstance(GpsStateController.getController());
					ShortcutManager.setInstance(AndroidShortcutHandler.getInstance());

					if (ServerProxyRegistry.getInstance().getAddress().isAvailable() == false) {
						System.exit(0);
						return;
					}
					
					AudioHost host = BaseApplication.getInstance();		 	
					UiWidgetFactory.getInstance().setDependencies(host, AppContext.getInstance().getScreen());
					BrowserCore.setInstance(AndroidBrowserFramework.getInstance());
			        BrowserCore browser = BrowserCore.getInstance();		        
	                		
					// dummy touch to force loading init modules
					ResourceManager.getInstance().getResource(0);
					ResourceManager.getInstance().getResource(1);

					ServerProxyRegistry.getInstance().getFavorites();
					ServerProxyRegistry.getInstance().getAudio();
					ServerProxyRegistry.getInstance().getRoute();
					ServerProxyRegistry.getInstance().getFavorites();
					ServerProxyRegistry.getInstance().getWeather();

					// default the (2, 1) lookup value to "png" when it is empty
					LookupStore store = BaseApplication.getInstance().getServerProxyFactory()
							.createProfileRequest(
									BaseApplication.getInstance().getDataFactory());
					String value = store.getValue((byte) 2, (byte) 1);
					if (value.length() == 0) {
						store.putValue((byte) 2, (byte) 1, "png");
					}
					
					RegionalFeatures.getInstance().setStore(DataStoreRegistry.getStore(14));
					

			        if (!browser.isInitialized())
					{
						BrowserUiFactory uiFactory	= new BrowserUiFactory( host, null );
						CommManager.getInstance().getPrimaryComm();
						
						browser.initialize(
							DataStoreRegistry.getStore( 11 ),
							DataStoreRegistry.getStore( 12 ),
							DataStoreRegistry.getStore( 15 ),
							DataStoreRegistry.getStore( 46 ),
							host.getDataFactory(),
							uiFactory );
						
						browser.configureGroups( 0, 15, 0, 0 );
					}

					BaseApplication.getInstance().startServices();

					Thread.sleep(5000);
				}
			} catch (Throwable t) {
				// release the loader marker so the next pass runs the initialization again
				if (AndroidDataManager.getInstance().preloader == this) {
					AndroidDataManager.getInstance().preloader = null;
				}
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
