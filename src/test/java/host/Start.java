package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a start, as Android would do it: the launcher activity that the manifest names is built
 * and taken through create, start and resume; then typed actions are read from standard input, one a line:
 * {@code tap TEXT}, {@code touch X Y} (a finger down and up at a point of the PNG), {@code type TEXT},
 * {@code back}, {@code menu}, {@code key NAME [COUNT]} (a KEYCODE_ name such as SPACE, pressed COUNT times),
 * {@code home} (the activity paused and stopped), {@code return} (restarted and resumed), {@code fix LAT LON} (a GPS fix),
 * {@code radio off|on} (no network and mobile data, or the mobile network), {@code wait [SECONDS]},
 * {@code quit}. Taps, keys and typing go to the window on top (a popup's or dialog's, else the activity's). After
 * the start and after each action it prints the texts that the screen shows (a dialog's and a popup's after
 * theirs, and what the speaker played) and saves a PNG of the windows to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {Start.RemoteBinds.class, Start.TurningActivity.class})
public class Start {
    /** The start that runs (its activity gets the device's turns). */
    private static Start running;

    /**
     * As a device does when the activity asks for an orientation: its display turns at once (to landscape for
     * a landscape request, else to portrait, as the user holds it), and the activity, which handles the change
     * itself (the manifest's configChanges), gets the new configuration.
     */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class TurningActivity extends org.robolectric.shadows.ShadowActivity {
        @Override
        @org.robolectric.annotation.Implementation
        protected void setRequestedOrientation(int requested) {
            super.setRequestedOrientation(requested);
            boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            // on the main thread (a caller on another, as the app's start-up thread, waits for the turn)
            java.util.concurrent.FutureTask<Void> turn = new java.util.concurrent.FutureTask<>(() -> {
                android.view.Display display = ((android.view.WindowManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (land != display.getWidth() > display.getHeight()) {
                    RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                    running.controller.configurationChange();
                }
            }, null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                turn.run();
            } else {
                new android.os.Handler(Looper.getMainLooper()).post(turn);
                try {
                    turn.get();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private Activity activity;
    private ActivityController<? extends Activity> controller;
    private int shot;
    /** The activity is stopped (Home, or the app moved its task to the back): the home screen shows. */
    private boolean background;
    /** The services created so far, by class name, and the last start id given. */
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startId;
    /** The services that run in the app's process. */
    private final java.util.Set<String> ownServices = new java.util.HashSet<>();
    /** The intent of an activity outside the app that the app started, until a screen tells it. */
    private Intent outside;
    /** The options menu that the menu key opened, until an item is chosen or another action comes. */
    private android.view.Menu options;
    /** The players whose sound was heard since the last screen. */
    private final java.util.Set<Object> heard = java.util.Collections.synchronizedSet(
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>()));

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        running = this;
        Context app = RuntimeEnvironment.getApplication();
        // the device's speaker: what the app hands to a MediaPlayer plays for a second, and is heard
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(1000, 0);
            clip.scheduleEventAtOffset(1, (player, shadow) -> heard.add(player));
            return clip;
        });
        // a device with its SD card mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a card of 16 GB, 12 GB of it free (StatFs counts 4 KB blocks)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 3906250, 2929688, 2929688);
        // and its mobile data on (the speech and voice recording sessions ask the telephony's data state)
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDataState(android.telephony.TelephonyManager.DATA_CONNECTED);
        if (System.getProperty("host.service") != null) {
            serve(System.getProperty("host.service"), Integer.getInteger("host.port"));
            return;
        }
        // as Android does for a bind with BIND_AUTO_CREATE: the service that the manifest names is created when the
        // bind is answered, and its onBind's binder answers it. A service that the manifest puts in a process of its
        // own runs there (a JVM of its own, started at the bind; its start sets up that process's singletons) and
        // the bind's binder carries each call to it; one that is only started there is not run.
        for (android.content.pm.ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES).services) {
            boolean own = app.getPackageName().equals(s.processName);
            if (own) {
                ownServices.add(s.name);
            }
            Intent bind = new Intent().setClassName(app, s.name);
            if (!own) {
                REMOTES.put(s.name, new Remote(s.name, s.processName));
                continue;
            }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), new android.os.Binder() {
                @Override
                public android.os.IInterface queryLocalInterface(String descriptor) {
                    return service(bind).get().onBind(bind).queryLocalInterface(descriptor);
                }
            });
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // a carrier's build (-Dcarrier=NAME): the launcher activity reads a copy of the resource package that names it
        if (!System.getProperty("carrier", "").isEmpty()) {
            main = com.fenvovel.module.nav.MenuDriver.carrierBuild(System.getProperty("carrier"));
            launch.setClass(app, main);
        }
        // the controller is the running one before setup, as the activity may ask for an orientation while it starts
        controller = Robolectric.buildActivity(main, launch);
        controller.setup().windowFocusChanged(true);
        activity = controller.get();
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            // as Android does: the activity's focus is the window's focused view
            shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
            if (cmd[0].equals("quit")) {
                break;
            } else if (cmd[0].equals("touch")) {
                // a finger down and up at the window's point X Y, as the screen reports it
                String[] at = arg.split("[\\s,]+");
                float x = Float.parseFloat(at[0]), y = Float.parseFloat(at[1]);
                long t = android.os.SystemClock.uptimeMillis();
                top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                top().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
            } else if (cmd[0].equals("tap") && item(arg) != null) {
                activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item(arg));
            } else if (cmd[0].equals("tap")) {
                View v = popup() != null ? find(popup(), arg) : null;
                v = v != null || dialog() == null ? v : find(top(), arg);
                v = v != null ? v : find(root(), arg);
                if (v == null) {
                    System.out.println("no shown text: " + arg);
                    continue;
                }
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                // as a touch does: a view focusable in touch mode takes the focus first, else it is clicked;
                // a list's row is clicked through its list
                if (v.isFocusableInTouchMode() && !v.isFocused() && v.requestFocus()) {
                    shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
                } else if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int row = list.getPositionForView(v);
                    list.performItemClick(v, row, list.getItemIdAtPosition(row));
                } else {
                    v.performClick();
                }
            } else if (cmd[0].equals("hold")) {
                // a finger held on the view showing the text: a long press (a list row's context menu)
                View v = find(top(), arg);
                if (v == null) {
                    System.out.println("no shown text: " + arg);
                    continue;
                }
                v.performLongClick();
            } else if (cmd[0].equals("type")) {
                View focus = top().findFocus();
                if (focus instanceof TextView) {
                    ((TextView) focus).append(arg);
                } else {
                    System.out.println("no focused field");
                }
            } else if (cmd[0].equals("back") || cmd[0].equals("menu") || cmd[0].equals("key")) {
                String[] key = arg.split("\\s+");
                int code = cmd[0].equals("key") ? KeyEvent.class.getField("KEYCODE_" + key[0].toUpperCase()).getInt(null)
                        : cmd[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                // the key goes to the window on top: a dialog shown over the activity, else the activity
                Dialog d = dialog();
                for (int n = 1; cmd[0].equals("key") && key.length > 1 && n < Integer.parseInt(key[1]); n++) {
                    // key NAME COUNT: the presses before the last, one every 100 ms
                    android.view.Window.Callback to = d != null ? d : activity;
                    to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    settle(0.1);
                }
                if (d != null) {
                    d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                } else if ((KeyEvent.isConfirmKey(code) || code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT)
                        && activity.getWindow().getCurrentFocus() == null && root().restoreDefaultFocus()) {
                    // as Android's window does: a D-pad key with nothing focused leaves touch mode and focuses the
                    // window's default view, and is used up by that
                } else {
                    boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                            : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                    View focused = activity.getWindow().getCurrentFocus();
                    if (!handled && direction != 0 && focused != null && focused.focusSearch(direction) != null) {
                        // as Android's window does: a D-pad key that no view takes moves the focus that way
                        focused.focusSearch(direction).requestFocus(direction);
                    }
                    if (code == KeyEvent.KEYCODE_MENU) {
                        // as the window's options panel does: the activity creates and prepares the menu
                        options = new com.android.internal.view.menu.MenuBuilder(activity);
                        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, options);
                        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, options);
                        settle(0.5);
                        show(line.trim());
                        continue;
                    }
                }
            } else if (cmd[0].equals("home")) {
                // as Android does when the user presses Home: the activity is paused and stopped
                controller.pause().stop();
                background = true;
            } else if (cmd[0].equals("return")) {
                // and when the user goes back to it: restarted, started and resumed
                controller.restart().resume();
                background = false;
            } else if (cmd[0].equals("fix")) {
                String[] at = arg.split("[\\s,]+");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(at[0]));
                fix.setLongitude(Double.parseDouble(at[1]));
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                // a device whose GPS gives fixes has its GPS provider on
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            } else if (cmd[0].equals("radio")) {
                // radio off: no active network and no mobile data, as the app reads them; radio on: the mobile network
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo(arg.equals("off") ? null : cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE));
                shadowOf((android.telephony.TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(
                        arg.equals("off") ? android.telephony.TelephonyManager.DATA_DISCONNECTED : android.telephony.TelephonyManager.DATA_CONNECTED);
            } else if (!cmd[0].equals("wait")) {
                System.out.println("actions: tap TEXT, touch X Y, hold TEXT, type TEXT, back, menu, key NAME [COUNT], home, return, fix LAT LON, radio off|on, wait [SECONDS], quit");
                continue;
            }
            options = null;
            settle(cmd[0].equals("wait") && !arg.isEmpty() ? Double.parseDouble(arg) : 0.5);
            if (shadowOf(activity).isTaskMovedToBack()) {
                // as Android does when the app moves its task to the back (as its exit does): the activity is paused and
                // stopped, and the home screen shows
                org.robolectric.util.ReflectionHelpers.setField(shadowOf(activity), "isTaskMovedToBack", false);
                controller.pause().stop();
                background = true;
            }
            show(line.trim());
        }
    }

    /** Lets the app's own threads run, then runs what they posted to the main thread. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // as Android does: the activity's window has the focus again once no dialog shows over it
            View decor = activity.getWindow().getDecorView();
            if (dialog() == null && !decor.hasWindowFocus() && decor.getViewRootImpl() != null) {
                ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
            }
            // as Android does: a service that the app starts is created once and gets each intent
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (service(started) != null) {
                    service(started).withIntent(started).startCommand(0, ++startId);
                }
            }
        } while (System.currentTimeMillis() < end);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // as Android does: a running activity whose launch mode is not standard gets the intent
            if (cls == activity.getClass()
                    && activity.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                controller.newIntent(next);
            } else {
                controller = Robolectric.buildActivity(cls, next);
                controller.setup().windowFocusChanged(true);
                activity = controller.get();
            }
        } else if (next != null) {
            // an activity outside the app (the dialer's call, a chooser's intent such as a mail): told with the next screen
            outside = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
        }
    }

    /** The service that the intent names (its class, else the one whose filter takes it), created on first use; null for one of another process. */
    private org.robolectric.android.controller.ServiceController<? extends android.app.Service> service(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        if (!ownServices.contains(name)) {
            return null;
        }
        if (!services.containsKey(name)) {
            try {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return services.get(name);
    }

    /** The binders of the services that run in a process of their own, by class name. */
    private static final java.util.Map<String, Remote> REMOTES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * As Android answers a bind to a service of a process of its own: that process starts, and once it has
     * connected onServiceConnected is posted to the main thread, which never waits for the start.
     */
    @org.robolectric.annotation.Implements(className = org.robolectric.shadows.ShadowContextImpl.CLASS_NAME)
    public static class RemoteBinds extends org.robolectric.shadows.ShadowContextImpl {
        @Override
        @org.robolectric.annotation.Implementation
        protected boolean bindService(Intent intent, android.content.ServiceConnection connection, int flags) {
            Remote remote = intent.getComponent() == null ? null : REMOTES.get(intent.getComponent().getClassName());
            if (remote == null) {
                return super.bindService(intent, connection, flags);
            }
            android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            new Thread(() -> {
                try {
                    remote.connect();
                    main.post(() -> connection.onServiceConnected(intent.getComponent(), remote));
                } catch (java.io.IOException e) {
                    System.out.println("[host] process " + remote.process + " did not start: " + e);
                }
            }, "bind " + remote.process).start();
            return true;
        }
    }

    /** A bound service's binder in a process of its own: that process is started at the bind, and each call goes to it and its answer comes back. */
    private static class Remote extends android.os.Binder {
        private final String service;
        private final String process;
        private java.net.Socket socket;

        Remote(String service, String process) {
            this.service = service;
            this.process = process;
        }

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            try {
                connect();
            } catch (java.io.IOException e) {
                System.out.println("[host] process " + process + " did not start: " + e);
            }
            return null;
        }

        private synchronized void connect() throws java.io.IOException {
            if (socket != null) {
                return;
            }
            try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                List<String> command = new ArrayList<>();
                command.add(System.getProperty("java.home") + "/bin/java");
                command.addAll(java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments());
                command.addAll(java.util.Arrays.asList("-Dhost.service=" + service, "-Dhost.port=" + server.getLocalPort(),
                        "-cp", System.getProperty("java.class.path"), Start.class.getName()));
                java.io.File log = new java.io.File("target/process-" + process.substring(process.lastIndexOf(':') + 1) + ".log");
                new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
                System.out.println("[host] process " + process + " started for " + service + " (its output: " + log + ")");
                server.setSoTimeout(120000);
                socket = server.accept();
            }
        }

        @Override
        protected synchronized boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            try {
                connect();
                java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
                byte[] sent = data.marshall();
                out.writeInt(code);
                out.writeInt(flags);
                out.writeInt(sent.length);
                out.write(sent);
                out.flush();
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                byte[] answer = new byte[in.readInt()];
                in.readFully(answer);
                reply.unmarshall(answer, 0, answer.length);
                return true;
            } catch (java.io.IOException e) {
                throw new android.os.DeadObjectException(e.toString());
            }
        }
    }

    /** The start of a service's own process: the service is created and bound, and answers each call that comes from the app's process until that process ends. */
    private void serve(String name, int port) throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        android.os.IBinder binder = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().get().onBind(intent);
        java.net.Socket socket = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), port);
        // as Android does: the calls are answered on a binder thread, and the main thread runs what is posted to it
        new Thread(() -> {
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
                java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
                while (true) {
                    int code = in.readInt();
                    int flags = in.readInt();
                    byte[] sent = new byte[in.readInt()];
                    in.readFully(sent);
                    android.os.Parcel data = android.os.Parcel.obtain();
                    android.os.Parcel reply = android.os.Parcel.obtain();
                    data.unmarshall(sent, 0, sent.length);
                    binder.transact(code, data, reply, flags);
                    byte[] answer = reply.marshall();
                    out.writeInt(answer.length);
                    out.write(answer);
                    out.flush();
                }
            } catch (Exception e) {
                System.out.println("[host] the app's process is gone: " + e);
            }
            Runtime.getRuntime().halt(0);
        }, "binder").start();
        while (true) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The shown item of the open options menu with the title, or null. */
    private android.view.MenuItem item(String title) {
        for (int i = 0; options != null && i < options.size(); i++) {
            if (options.getItem(i).isVisible() && title.equalsIgnoreCase(String.valueOf(options.getItem(i).getTitle()))) {
                return options.getItem(i);
            }
        }
        return null;
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** The dialog shown last (a context menu, a question), while it shows; else null. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The window on top: a dialog's, else the activity's. */
    private View top() {
        return dialog() != null ? dialog().getWindow().getDecorView() : root();
    }

    /** The content of the popup window shown last (a field's drop-down list), while it shows; else null. */
    private static View popup() {
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    private void show(String after) throws Exception {
        View root = root();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        if (!heard.isEmpty()) {
            texts.add("[sound: " + heard.size() + " played]");
            heard.clear();
        }
        if (outside != null) {
            texts.add("[started: " + outside.getAction() + " " + (outside.hasExtra(Intent.EXTRA_EMAIL)
                    ? "mailto:" + String.join(",", outside.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " " + outside.getType() : outside.getDataString()) + "]");
            outside = null;
        }
        for (int i = 0; options != null && i < options.size(); i++) {
            texts.add((i == 0 ? "[menu] " : "       ") + options.getItem(i).getTitle() + (options.getItem(i).isVisible() ? "" : " (hidden)"));
        }
        if (dialog() != null) {
            texts.add("[dialog]");
            collect(top(), texts);
        }
        if (popup() != null) {
            texts.add("[popup]");
            collect(popup(), texts);
        }
        System.out.println("== screen " + shot + " after: " + after + " (" + activity.getClass().getSimpleName() + (background ? ", in the background" : "") + ")");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            // the dialog's window over the activity's, where the window manager placed it
            int[] at = new int[2];
            top().getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            top().draw(canvas);
        }
        if (popup() != null) {
            // the popup's window over the others, where it was placed
            int[] at = new int[2];
            popup().getLocationOnScreen(at);
            canvas = new Canvas(bitmap);
            canvas.translate(at[0], at[1]);
            popup().draw(canvas);
        }
        String file = "target/screen-" + shot++ + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [" + file + "]");
    }

    /**
     * The text a view shows: a TextView's text (its hint while it is empty), else the label or text of the app's
     * component that a ComponentView draws through its look-and-feel, else the content description.
     */
    private static CharSequence textOf(View v) {
        if (v instanceof android.webkit.WebView) {
            // a web view draws nothing here: the page that it loaded
            return shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
        }
        if (v instanceof TextView) {
            // an empty field shows its hint; a TextView whose look-and-feel draws the component's text keeps
            // its own text empty
            TextView t = (TextView) v;
            if (t.getText().length() == 0 && t.getHint() != null) {
                return t.getHint();
            }
            if (t.getText().length() > 0 || !(v instanceof com.fenvovel.framework.uilite.android.ComponentView)) {
                return t.getText();
            }
        }
        if (v instanceof com.fenvovel.framework.uilite.android.ComponentView) {
            Object c = ((com.fenvovel.framework.uilite.android.ComponentView) v).getComponent();
            for (String name : c == null ? new String[0] : new String[] {"getLabel", "getText"}) {
                try {
                    Object r = c.getClass().getMethod(name).invoke(c);
                    if (r instanceof String && ((String) r).length() > 0) {
                        return (String) r;
                    }
                } catch (ReflectiveOperationException e) {
                    // the component has no such getter
                }
            }
        }
        return v.getContentDescription();
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence t = textOf(v);
        if (t != null && t.length() > 0) {
            texts.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence t = textOf(v);
        // the whole text or its first line
        if (t != null && (t.toString().trim().equalsIgnoreCase(text) || t.toString().split("\n")[0].trim().equalsIgnoreCase(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
