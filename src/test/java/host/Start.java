package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, as Android would do it: the launcher activity that the manifest names is built
 * and taken through create, start and resume; then typed actions are read from standard input, one a line:
 * {@code tap TEXT}, {@code type TEXT}, {@code back}, {@code menu}, {@code key NAME} (a KEYCODE_ name such as
 * SPACE), {@code fix LAT LON} (a GPS fix), {@code wait [SECONDS]}, {@code quit}.
 * After the start and after each action it prints the texts that the screen shows and saves a PNG of the
 * window to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity activity;
    private int shot;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(main, launch).setup().windowFocusChanged(true).get();
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            // as Android does: the activity's focus is the window's focused view
            shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
            if (cmd[0].equals("quit")) {
                break;
            } else if (cmd[0].equals("tap")) {
                View v = find(root(), arg);
                if (v == null) {
                    System.out.println("no shown text: " + arg);
                    continue;
                }
                // as a touch does: a view focusable in touch mode (an edit box) takes the focus
                if (v.isFocusableInTouchMode()) {
                    v.requestFocus();
                }
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
            } else if (cmd[0].equals("type")) {
                View focus = activity.getCurrentFocus();
                if (focus instanceof TextView) {
                    ((TextView) focus).append(arg);
                } else {
                    System.out.println("no focused field");
                }
            } else if (cmd[0].equals("back") || cmd[0].equals("menu") || cmd[0].equals("key")) {
                int code = cmd[0].equals("key") ? KeyEvent.class.getField("KEYCODE_" + arg.toUpperCase()).getInt(null)
                        : cmd[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            } else if (cmd[0].equals("fix")) {
                String[] at = arg.split("[\\s,]+");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(at[0]));
                fix.setLongitude(Double.parseDouble(at[1]));
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            } else if (!cmd[0].equals("wait")) {
                System.out.println("actions: tap TEXT, type TEXT, back, menu, key NAME, fix LAT LON, wait [SECONDS], quit");
                continue;
            }
            settle(cmd[0].equals("wait") && !arg.isEmpty() ? Double.parseDouble(arg) : 0.5);
            show(line.trim());
        }
    }

    /** Lets the app's own threads run, then runs what they posted to the main thread. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        } while (System.currentTimeMillis() < end);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true).get();
        }
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private void show(String after) throws Exception {
        View root = root();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // a drop-down shown over the screen (a PopupWindow, such as a search box's suggestions)
        android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), texts);
        }
        System.out.println("== screen " + shot + " after: " + after + " (" + activity.getClass().getSimpleName() + ")");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + shot++ + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [" + file + "]");
    }

    /**
     * The text a view shows: a TextView's text (its hint while empty), else the label or text of the app's component that a
     * ComponentView draws through its look-and-feel, else the content description.
     */
    private static CharSequence textOf(View v) {
        // a TextView whose look-and-feel draws the component's text keeps its own text empty
        if (v instanceof TextView && (((TextView) v).getText().length() > 0
                || !(v instanceof com.fenvovel.framework.uilite.android.ComponentView))) {
            return ((TextView) v).getText();
        }
        // an empty edit box shows its hint
        if (v instanceof TextView && ((TextView) v).getHint() != null) {
            return ((TextView) v).getHint();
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
