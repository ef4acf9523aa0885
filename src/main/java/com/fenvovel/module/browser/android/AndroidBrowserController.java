/*
 * Android flow controller for the browser. It sets up BrowserCore once, registers itself as the
 * core's action handler, state callback and count provider, and opens the browser's entry page
 * when onCode asks for it. getInstance keeps one shared controller and makes it the application
 * controller's state callback, though the public constructor can build more. openEntryPage builds
 * a new BrowserController view and then navigates to a voice, plain or plugin entry URL.
 * onStateChanged resizes and reloads every page in the history stack after a screen change.
 */
package com.fenvovel.module.browser.android;

import com.fenvovel.app.AppContext;
import com.fenvovel.app.AppController;
import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.DataStoreRegistry;
import com.fenvovel.browsercore.api.ActionHandler;
import com.fenvovel.browsercore.api.BrowserKeyHandler;
import com.fenvovel.browsercore.api.CountProvider;
import com.fenvovel.browsercore.api.StateCallback;
import com.fenvovel.browsercore.framework.BrowserCore;
import com.fenvovel.browsercore.framework.NamedData;
import com.fenvovel.framework.audio.AudioHost;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.framework.gps.SatelliteListener;
import com.fenvovel.framework.handset.ControlListener;
import com.fenvovel.framework.stops.Stop;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.framework.uilite.android.ScreenHelper;
import com.fenvovel.module.browser.BrowserConstants;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.module.browser.ui.FrameNode;
import com.fenvovel.module.browser.ui.android.BrowserUiFactory;
import com.fenvovel.module.flow.FlowConstants;
import com.fenvovel.serverproxy.ServerProxyRegistry;
import com.fenvovel.serverproxy.wrapper.AccountInfo;
import com.fenvovel.ui.uilite.android.SuggestManager;

import java.util.Vector;

public final class AndroidBrowserController extends BrowserFlow implements
		com.fenvovel.app.StateCallback, StateCallback,
		ActionHandler, CountProvider, SatelliteListener, ControlListener
{

    public AndroidBrowserController(AudioHost audioContext)
    {
        // registerHandlers runs from the constructor, so each new controller points BrowserCore's
        // handlers at itself and the last one built takes over.
        super(audioContext);
		registerHandlers();
	}

	public static BrowserFlow getInstance()
	{
		if (instance == null)
		{
			AndroidBrowserController browser = new AndroidBrowserController(
					(BaseApplication.getInstance()));
			instance = browser;
			// Only the first creation registers with AppController; the cast holds because
			// instance was just set to an AndroidBrowserController.
			AppController.getInstance().stateCallback = (AndroidBrowserController) instance;
		}
		return instance;
	}

	private void openEntryPage()
	{
		BrowserCore core = BrowserCore.getInstance();
		Toolkit activity = AppContext.getInstance().getScreen();
		SuggestManager.getInstance().clearListener(null);
		browserView = null;
		ItemList stack = (ItemList) get("KEY_ISTACK_SCREEN");
		// Each call builds a new view over the screen stack stored under KEY_ISTACK_SCREEN and
		// drops the previous one.
		browserView = new BrowserController(stack, activity, core.getUiManager());
		int width = ScreenHelper.getInstance().getScreenWidth();
		int height = ScreenHelper.getInstance().getScreenHeight();

		// Height goes to setMode and width to setProgress; onStateChanged repeats the same pairing
		// after a screen change.
		browserView.setMode(height);
		browserView.setProgress(width);
		core.setBrowserView(browserView);
		core.setCountProvider(this);

		((BrowserController) browserView).setInterceptor(new BrowserKeyHandler(
				core, this));

		String entry = getString(BrowserConstants.entryPageKey);
		// An absent or empty entry page falls back to the service locator's BrowserEntry URL.
		if (entry == null || entry.length() == 0)
		{
			entry = BaseApplication.getInstance().getServiceLocator().getActionUrl(
					"BrowserEntry");
		}
		boolean replace = getBoolean(BrowserConstants.autoStartKey, false);

		Stop[] stops = (Stop[]) get(FlowConstants.stopsKey);
		Stop origin = (Stop) get(FlowConstants.originKey);

		boolean voice = false;
		AccountInfo settings = ServerProxyRegistry.getInstance().getAddress();
		int priority = settings.getPriority();
		// Only these two account priorities read the voice flag; for any other priority voice
		// stays false.
		if (priority == 10 || priority == 14)
		{
			voice = getBoolean(FlowConstants.voiceCommandKey, false);
		}
		String op = getString(FlowConstants.pluginActionKey);
		String location = getString(FlowConstants.locationKey);

		try
		{
			// Voice takes precedence, then a plain entry when no plugin action is set; otherwise a
			// plugin entry is opened with trip context.
			if (voice)
			{
				entry = BaseApplication.getInstance().getServiceLocator()
					.getActionUrl("BrowserSayCommandEntry");
				Vector input = new Vector();
				NamedData datum = new NamedData();
				datum.key = "SayCommand";
				datum.value = (audioContext).getDataFactory().getBuffer();
				input.addElement(datum);
				core.navigate(entry, input, replace);
			}
			else if (op == null || op.length() == 0)
			{
				core.navigate(entry, null, replace);
			}
			else
			{

				String action = mapActionName(op);
				if (action == null)
				{
					// If mapActionName cannot map the action, the method returns here without
					// navigating and without setting active.
					return;
				}
				entry = BaseApplication.getInstance().getServiceLocator()
						.getActionUrl("BrowserPluginEntry");
				if (("driveTo").equals(action))
				{
					// Only driveTo also sets the result flag; apart from that, both branches build
					// and navigate the same context.
					putBoolean(BrowserConstants.resultKey, true);
					Vector context = buildTripContext(stops, origin, action,
							location);
					core.navigate(entry, context, replace);
				}
				else
				{
					Vector context = buildTripContext(stops, origin, action,
							location);
					core.navigate(entry, context, replace);
				}
			}
		}
		catch (Exception ex)
		{
		}
		// Also reached when navigate throws, because the catch swallows every exception.
		active = true;
	}

	@Override
	public final void onStateChanged()
	{
		// Nothing is refreshed until openEntryPage has built a view.
		if (browserView != null)
		{
			BrowserCore core = BrowserCore.getInstance();
			int size = browserView.getHistoryStack().size();
			int height = ScreenHelper.getInstance().getScreenHeight();
			int width = ScreenHelper.getInstance().getScreenWidth();
			browserView.setProgress(width);
			browserView.setMode(height);
			// Walks the history from top to bottom, resizing, reloading and redrawing each frame,
			// then flushes the core's commands once at the end.
			for (int i = size - 1; i >= 0; i--)
			{
				FrameNode node = (FrameNode) browserView.getHistoryStack()
						.elementAt(i);
				core.syncPageSize(node);
				node.loadData(core.getUiManager());
				node.refreshFrame();
			}
			core.flushCommands();
		}
	}

	@Override
	public final void onCode(int code)
	{
		AccountInfo desc = null;
		DataBuffer buffer = null;

		switch (code)
		{
			case 1:
				// The state switch is scheduled before the page opens.
				if (currentState == 9002)
				{
					scheduleState(109036);
				}
				openEntryPage();
				break;

			case 20:
				// The UPGRADE buffer is stored whether or not an account was found; the account
				// name is only written into it when one exists.
				buffer = (audioContext).getDataFactory().getBuffer();
				desc = ServerProxyRegistry.getInstance().getAddress();
				if (desc != null)
				{
					buffer.writeString(desc.getName());
				}
				BrowserCore.getInstance().putTransientData("UPGRADE", buffer);
				openEntryPage();
				break;

			default:
				// All other codes go to BrowserFlow's own handling.
				super.onCode(code);
				break;
		}
	}

	@Override
	protected final void registerHandlers()
	{
		final BrowserCore core;
		final Toolkit activity;
		BrowserUiFactory uiManager;

		activity = AppContext.getInstance().getScreen();
		core = BrowserCore.getInstance();

		// Setup with stores 11, 12, 15 and 46 and a new UI factory runs only while the core is
		// uninitialized, so later controllers reuse the first setup.
		if (!core.isInitialized())
		{
			uiManager = new BrowserUiFactory(
					(audioContext), activity);
			BaseApplication.getInstance().getCommManager();
			core.initialize(DataStoreRegistry.getStore(11),
					DataStoreRegistry.getStore(12),
					DataStoreRegistry.getStore(15),
					DataStoreRegistry.getStore(46),
					(audioContext).getDataFactory(), uiManager);
			core
					.configureGroups(0, 15, 0, 0);
		}
		// These steps run on every call, so each controller adds the current screen and replaces
		// the action handler, state callback, script bridge and request handler.
		core.getUiManager().addItem(activity);
		core.setActionHandler(this);
		core.setStateCallback(this);

		core.setScriptFunction(new ScriptBridge());

		core.setBrowserController(new RequestHandler(BaseApplication.getInstance()
				.getCommManager(), (audioContext)
				.getDataFactory(), (audioContext)));
		core.setDirty(true);
		String title = BaseApplication.getInstance().getServiceLocator()
				.getActionUrl("BrowserEntry");
		core.showMessage(title);
	}
}
