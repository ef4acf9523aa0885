package com.fenvovel.module.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.app.android.fido.FenvoVel;
import com.fenvovel.browsercore.api.BrowserSession;
import com.fenvovel.framework.data.DataBuffer;
import com.fenvovel.module.browser.BrowserFlow;
import com.fenvovel.sdk.impl.data.TxNode;
import com.fenvovel.framework.uilite.android.ComponentView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import server.StandIn;

/**
 * Drives the app from its launcher to the servers' main menu (as FenvoVelStartTest does) for the
 * tests that go through the UI; texts are read as host.Start reads them.
 */
public final class MenuDriver
{
    private MenuDriver()
    {
    }

    /**
     * Starts the stand-in and the app, accepts the terms, logs in and returns at the main menu ("Drive To"
     * shown) once the start-up sync is done.
     */
    public static Activity toMainMenu() throws Exception
    {
	Activity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	tap(activity, "Accept");
	logIn(activity);
	if (await(activity, "Drive To", 60000) == null)
	{
	    throw new AssertionError("main menu not shown: " + texts(activity));
	}
	return activity;
    }

    /** On the stand-in's login page: types a phone number and a PIN into their fields and taps Log in. */
    public static void logIn(Activity activity) throws InterruptedException
    {
	for (String[] field : new String[][] {{"Phone number", "4155550100"}, {"PIN", "1234"}})
	{
	    View v = await(activity, field[0]);
	    if (!(v instanceof TextView))
	    {
		throw new AssertionError("no " + field[0] + " field: " + texts(activity));
	    }
	    tap(v);
	    ((TextView) v).append(field[1]);
	}
	tap(activity, "Log in");
    }

    /** The stand-in that start began last (a test stops it to see the app fail). */
    public static HttpServer standIn;

    /**
     * Starts a fresh stand-in and the app with the launch intent (FenvoVel unless it names its activity); returns at
     * the splash.
     */
    public static Activity start(Intent launch) throws Exception
    {
	standIn = StandIn.start(0);
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + standIn.getAddress().getPort());
	if (launch.getComponent() == null)
	{
	    launch.setClass(RuntimeEnvironment.getApplication(), FenvoVel.class);
	}
	return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup()
		.windowFocusChanged(true).get();
    }

    /**
     * Starts a fresh stand-in, the carrier's, and the carrier's build of the app: a copy of the resource package whose
     * assets/appConfig.dat names the carrier (CARRIER_NAME), whose assets the launcher activity reads; returns at
     * the splash.
     */
    public static Activity startCarrier(String carrier) throws Exception
    {
	Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), carrierBuild(carrier));
	StandIn.carrier = carrier;
	System.setProperty("com.fenvovel.app.android.servers", "127.0.0.1:" + StandIn.start(0).getAddress().getPort());
	return Robolectric.buildActivity(CarrierBuild.class, launch).setup().get();
    }

    /** The launcher activity of the carrier's build: it reads the assets of a copy of the resource package that names the carrier. */
    public static Class<CarrierBuild> carrierBuild(String carrier) throws Exception
    {
	Properties config = new Properties();
	config.load(MenuDriver.class.getResourceAsStream("/com/android/tools/test_config.properties"));
	File copy = File.createTempFile(carrier, ".ap_");
	copy.deleteOnExit();
	try (ZipInputStream in = new ZipInputStream(new FileInputStream(config.getProperty("android_resource_apk")));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy)))
	{
	    byte[] b = new byte[8192];
	    for (ZipEntry e; (e = in.getNextEntry()) != null; )
	    {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int n; (n = in.read(b)) > 0; )
		{
		    data.write(b, 0, n);
		}
		byte[] bytes = data.toByteArray();
		if (e.getName().equals("assets/appConfig.dat"))
		{
		    bytes = new String(bytes, "UTF-8").replaceAll("(?m)^CARRIER_NAME\\t.*$", "CARRIER_NAME\t" + carrier).getBytes("UTF-8");
		}
		out.putNextEntry(new ZipEntry(e.getName()));
		out.write(bytes);
		out.closeEntry();
	    }
	}
	CarrierBuild.assets = AssetManager.class.getDeclaredConstructor().newInstance();
	AssetManager.class.getMethod("addAssetPath", String.class).invoke(CarrierBuild.assets, copy.getPath());
	// declared as the manifest declares the launcher activity (its configChanges: it takes the display's turns itself)
	android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
	android.content.pm.ActivityInfo info = new android.content.pm.ActivityInfo(
		pm.getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), FenvoVel.class), 0));
	info.name = CarrierBuild.class.getName();
	shadowOf(pm).addOrUpdateActivity(info);
	return CarrierBuild.class;
    }

    /** The launcher activity of a carrier's build: its assets are the carrier's copy's. */
    public static class CarrierBuild extends FenvoVel
    {
	static AssetManager assets;

	@Override
	public AssetManager getAssets()
	{
	    return assets;
	}
    }

    /** Taps the view showing the text, awaited as await does; fails when it is not shown. */
    public static void tap(Activity activity, String text) throws InterruptedException
    {
	View v = await(activity, text);
	if (v == null)
	{
	    throw new AssertionError("not shown: " + text + " in " + texts(activity));
	}
	// as Android does (and the start): the activity's focus is the window's focused view
	shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
	tap(v);
    }

    /** Clicks the view, else its first clickable parent; a list's row (a menu's choice) is clicked through its list. */
    public static void tap(View v)
    {
	// as a touch does: a text field gets the focus
	if (v instanceof EditText && v.isFocusableInTouchMode())
	{
	    v.requestFocus();
	}
	while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
	{
	    v = (View) v.getParent();
	}
	if (v.getParent() instanceof AdapterView)
	{
	    AdapterView<?> list = (AdapterView<?>) v.getParent();
	    int row = list.getPositionForView(v);
	    list.performItemClick(v, row, list.getItemIdAtPosition(row));
	    return;
	}
	v.performClick();
    }

    /**
     * Presses a key (down, then up) as the host does: to the window on top, a dialog's while one shows, else the
     * activity's, its focus in step with the window's.
     */
    public static void press(Activity activity, int keyCode)
    {
	View top = dialog();
	if (top != null)
	{
	    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	    return;
	}
	shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * Taps the entry shown with the given text until a text starting with the expected one shows (a tap made
     * before the page is ready is dropped); returns that view, null at the deadline.
     */
    public static View tapUntil(Activity activity, String entry, String expected) throws InterruptedException
    {
	long end = System.currentTimeMillis() + 30000;
	while (System.currentTimeMillis() < end)
	{
	    View v = find(activity, entry);
	    if (v != null)
	    {
		tap(v);
	    }
	    for (long until = System.currentTimeMillis() + 3000; System.currentTimeMillis() < until; )
	    {
		View found = find(activity, expected);
		if (found != null)
		{
		    return found;
		}
		idle(50);
	    }
	}
	return null;
    }

    /**
     * Runs the app's threads and the main looper until a text shown in a popup or dialog over the screen, or else on
     * the screen, starts with the given one (null at the deadline).
     */
    public static View await(Activity activity, String text) throws InterruptedException
    {
	return await(activity, text, 30000);
    }

    public static View await(Activity activity, String text, long millis) throws InterruptedException
    {
	long end = System.currentTimeMillis() + millis;
	View found;
	while ((found = find(activity, text)) == null && System.currentTimeMillis() < end)
	{
	    idle(50);
	}
	return found;
    }

    public static void idle(long ms) throws InterruptedException
    {
	Thread.sleep(ms);
	shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The text a view shows: a TextView's (its hint while it is empty), else its component's label or text. */
    public static CharSequence textOf(View v)
    {
	// an empty field shows its hint
	if (v instanceof TextView && ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null)
	{
	    return ((TextView) v).getHint();
	}
	// a TextView whose look-and-feel draws the component's text keeps its own text empty
	if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !(v instanceof ComponentView)))
	{
	    return ((TextView) v).getText();
	}
	CharSequence t = v instanceof ComponentView ? textOfComponent(((ComponentView) v).getComponent()) : null;
	return t != null ? t : v.getContentDescription();
    }

    /** A uilite component's label or text, as host.Start reads it; null when it has none. */
    public static String textOfComponent(Object c)
    {
	for (String name : new String[] {"getLabel", "getText"})
	{
	    try
	    {
		Object r = c == null ? null : c.getClass().getMethod(name).invoke(c);
		if (r instanceof String && ((String) r).length() > 0)
		{
		    return (String) r;
		}
	    }
	    catch (ReflectiveOperationException e)
	    {
		// the component has no such getter
	    }
	}
	return null;
    }

    /** The titles of the activity's options menu (as the menu key opens it), its visible items in order. */
    public static List<String> menuItems(Activity activity)
    {
	Menu menu = optionsMenu(activity);
	List<String> titles = new ArrayList<String>();
	for (int i = 0; i < menu.size(); i++)
	{
	    if (menu.getItem(i).isVisible())
	    {
		titles.add(String.valueOf(menu.getItem(i).getTitle()));
	    }
	}
	return titles;
    }

    /** Opens the activity's options menu and selects its item with the title; fails when it is not offered. */
    public static void selectMenuItem(Activity activity, String title)
    {
	Menu menu = optionsMenu(activity);
	for (int i = 0; i < menu.size(); i++)
	{
	    if (menu.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle())))
	    {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		activity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		return;
	    }
	}
	throw new AssertionError("not in the menu: " + title + " in " + menuItems(activity));
    }

    /** The options menu as Android's window builds it when the menu key opens it. */
    private static Menu optionsMenu(Activity activity)
    {
	shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
	Menu menu = new RoboMenu(activity);
	activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
	activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
	return menu;
    }

    /** The window of the dialog shown last, while it shows; else null. */
    private static View dialog()
    {
	Dialog d = ShadowDialog.getLatestDialog();
	return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The content of the popup window shown last (a field's drop-down list), while it shows; else null. */
    private static View popup()
    {
	PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /**
     * As Android does: the activity's window has the focus again once no dialog shows over it (Robolectric leaves
     * it without).
     */
    private static void refocus(Activity activity)
    {
	View decor = activity.getWindow().getDecorView();
	if (dialog() == null && !decor.hasWindowFocus() && decor.getViewRootImpl() != null)
	{
	    ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
	}
    }

    private static View find(Activity activity, String text)
    {
	refocus(activity);
	// what shows over the activity comes first: a popup, then a dialog
	View found = popup() == null ? null : find(popup(), text);
	found = found != null || dialog() == null ? found : find(dialog(), text);
	return found != null ? found : find(activity.getWindow().getDecorView(), text);
    }

    /** The view of the component with the given command id (a shown one only, if asked), or null. */
    public static View command(View v, int id, boolean shown)
    {
	if (v instanceof ComponentView && ((ComponentView) v).getComponent() != null && ((ComponentView) v).getComponent().getId() == id
		&& (!shown || v.isShown()))
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = command(((ViewGroup) v).getChildAt(i), id, shown);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    private static View find(View v, String text)
    {
	if (v.getVisibility() != View.VISIBLE)
	{
	    return null;
	}
	CharSequence t = textOf(v);
	if (t != null && t.toString().trim().toLowerCase().startsWith(text.toLowerCase()))
	{
	    return v;
	}
	for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    View found = find(((ViewGroup) v).getChildAt(i), text);
	    if (found != null)
	    {
		return found;
	    }
	}
	return null;
    }

    /** The texts the screen shows, in view order, then those of a dialog and a popup shown over it. */
    public static List<String> texts(Activity activity)
    {
	List<String> texts = new ArrayList<String>();
	collect(activity.getWindow().getDecorView(), texts);
	if (dialog() != null)
	{
	    collect(dialog(), texts);
	}
	if (popup() != null)
	{
	    collect(popup(), texts);
	}
	return texts;
    }

    private static void collect(View v, List<String> texts)
    {
	CharSequence t = v.getVisibility() == View.VISIBLE ? textOf(v) : null;
	if (t != null && t.length() > 0)
	{
	    texts.add(t.toString());
	}
	for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
	{
	    collect(((ViewGroup) v).getChildAt(i), texts);
	}
    }

    /**
     * A page's Drive To with a start stop (doAction 9001, buffer 0 = destination and start stop), as the
     * route summary tests start.
     */
    public static void driveToFromStart()
    {
	driveTo(stop(3787000, -12227000, "Ferry Building"), stop(3778000, -12242000, "Civic Center"));
    }

    /** A page's Drive To to a stop (doAction 9001, buffer 0 = the destination), as the guidance test starts. */
    public static void driveTo(int lat, int lon, String name)
    {
	driveTo(stop(lat, lon, name));
    }

    private static void driveTo(TxNode... stops)
    {
	BrowserSession page = new BrowserSession(BaseApplication.getInstance().getDataFactory())
	{
	    @Override
	    public void onInput(int priority, DataBuffer data)
	    {
	    }
	};
	TxNode destination = new TxNode();
	destination.writeLong(1);
	for (TxNode stop : stops)
	{
	    destination.appendChild(stop);
	}
	TxNode params = new TxNode();
	params.appendChild(destination);
	BrowserFlow.getInstance().handleAction(page, 9001, params, new TxNode(), "");
    }

    private static TxNode stop(int lat, int lon, String name)
    {
	TxNode stop = new TxNode();
	for (long v : new long[] {28, lat, lon, 0, 0, 1, 0, 0})
	{
	    stop.writeLong(v);
	}
	for (String s : new String[] {name, name, "San Francisco", "", "", "CA", "94103"})
	{
	    stop.writeString(s);
	}
	return stop;
    }
}
