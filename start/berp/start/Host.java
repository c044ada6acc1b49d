/*
 * Drives the app under Robolectric the way a device and a user would. It lazily starts one stub
 * server and points the app's base URLs at it. It starts and follows activities, and it runs the
 * main looper until a condition holds. It finds and taps views by the text they show and captures
 * screens. Most helpers end by running the main looper so that posted work lands before the next
 * step. follow and next consume the started-activity queue that launch clears first.
 */
package berp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import berp.stub.StubServer;

import com.norvovel.berp.R;
import com.norvovel.berp.ui.LaunchActivity;
import com.norvovel.berp.ui.MainActivity;
import com.norvovel.berp.ui.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Android's part under Robolectric for the start and the tests: runs the stub server, starts the
 * activities that the app asks for, lets the main looper run until what the app waits for has arrived,
 * and shows what a screen holds (its texts, and a PNG of it).
 */
public final class Host {
    /**
     * Shared by every caller in this class loader and created by server() on first use; it is
     * never stopped here.
     */
    private static StubServer server;

    private Host() {
    }

    /** The stub server, started once; the app finds it through the settings that BC reads. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // The port actually used is read back through port(), so both URLs below carry
                // whatever port the server got.
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            String host = "http://127.0.0.1:" + server.port();
            System.setProperty("berp.baseurl", host + "/");
            System.setProperty("berp.filehost", host);
            // Runs only inside this first-start branch, since the JVM accepts a stream handler
            // factory only once.
            httpsToStub();
        }
        return server;
    }

    /**
     * The app prefixes "https://" to the server's file paths; the stub server speaks plain HTTP, so
     * the JVM's https URLs are led to it over http (the device would reach the real server by TLS).
     */
    private static void httpsToStub() {
        try {
            // Returning null for every other protocol leaves the JVM's own handlers in charge of
            // them.
            java.net.URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new java.net.URLStreamHandler() {
                @Override
                protected java.net.URLConnection openConnection(java.net.URL u) throws java.io.IOException {
                    return new java.net.URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // the factory is the JVM's: a Host of another Robolectric sandbox in this JVM set it already
        }
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper's clock, so it bounds real waiting on
        // background threads.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Runs the tasks due now on the main looper, such as callbacks that network threads
            // posted, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // A real sleep gives background threads time to finish between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the server has answered the app's calls and none has come for 150 ms. */
    public static void settle() {
        // Goes through server(), so settling before anything else also starts the server.
        waitFor("the app's calls to the server to end", () -> server().quiet(150));
    }

    /** Lets time pass on the main looper, as a user waits (the splash's delay). */
    public static void pass(long millis) {
        // Advances the looper's clock and runs the tasks that come due, without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Drags a finger dy pixels down (up when negative) across the middle of a view, as a pull to refresh or load more. */
    public static void drag(View layout, int dy) {
        // Every event shares this down time; later events differ only in their event time.
        long t = SystemClock.uptimeMillis();
        // A view that was never laid out has zero size, so the drag would start at its top-left
        // corner.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each a tenth further: with dy = 300 from y = 400 they go 430,
        // 460 and so on up to 700.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Gives the refresh or load-more work that the release triggers time to run on the looper
        // clock.
        pass(400);
    }

    /** Starts an activity as Android would from this intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle then runs what that posted.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Waits for the app to start the next activity, checks that it is of this type and starts it. */
    public static <T extends Activity> T follow(Class<T> type) {
        return next(type).get();
    }

    /** As follow, keeping the screen's controller, to bring it back to the front later (back). */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // A one-element array lets the lambda hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // followed at most once.
        waitFor("an activity to start", () -> (next[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        // An intent without a component falls back to its string form, so the error can still name
        // it; such an intent never matches the type.
        String started = next[0].getComponent() == null ? String.valueOf(next[0]) : next[0].getComponent().getClassName();
        if (!type.getName().equals(started)) {
            throw new AssertionError("expected " + type.getName() + " to start, but it was " + started);
        }
        // Built from the app's own intent, so the new screen receives its extras.
        ActivityController<T> c = Robolectric.buildActivity(type, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the calls that the new screen made while starting to be answered.
        settle();
        return c;
    }

    /** The screen below comes to the front again, as when the one above it closed. */
    public static void back(ActivityController<?> below) {
        // onPause and then onResume run, so work the screen does on resuming, such as reloading,
        // happens again.
        below.pause().resume();
        pass(20);
    }

    /** Hands the result that a finished activity set back to the activity that started it. */
    public static void returnResult(Activity from, Activity to, int requestCode) {
        // The request intent names only the target class; from's result code and data, as set by
        // setResult, are then delivered to onActivityResult of to.
        Intent request = new Intent(to, from.getClass());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the device's launcher would: the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    public static Activity launch() {
        // calls that an earlier test left running end first, and what they ask to start is dropped
        settle();
        // Intents that the settled calls left queued are cleared, so a later follow cannot pick
        // one of them up.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // The cast is unchecked: the launcher component is assumed to be an Activity, and a
            // missing class surfaces as an IllegalStateException.
            return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app with nothing stored: the splash, then the login screen. */
    public static LoginActivity toLogin() {
        launch();
        // Moves the looper clock past the splash's delay so its delayed move to login runs.
        pass(LaunchActivity.Companion.getDELAY_TIME());
        return follow(LoginActivity.class);
    }

    /** Types the account and password, ticks the agreement and taps login, as a user would. */
    public static void typeLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_psd)).setText(password);
        // The fields are filled before login is tapped, so the login handler reads them.
        login.findViewById(R.id.tv_login_agreementbefore).performClick();
        login.findViewById(R.id.tv_login_login).performClick();
    }

    /** From the start to the main screen with this account. */
    public static MainActivity login(String account, String password) {
        typeLogin(toLogin(), account, password);
        return follow(MainActivity.class);
    }

    /** From the start to the main screen with the seed account. */
    public static MainActivity login() {
        return login("admin", "123456");
    }

    // ---- what a user sees and does ----

    /** The visible text (not an input) that shows this text, exactly or within a longer one. */
    public static View find(View v, String text, boolean exact) {
        // INVISIBLE and GONE views both prune their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Input fields are skipped, so text that was typed into one never counts as shown. The
        // search is depth-first and returns the first match.
        if (v instanceof TextView && !(v instanceof EditText)) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, exact);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows the text (exactly, else a word within a longer text) and returns its view. */
    public static View see(View root, String text) {
        View[] f = new View[1];
        waitFor("\"" + text + "\" on screen", () -> {
            // Each try advances the looper clock a little, so delayed posts get the chance to show
            // the text.
            pass(20);
            f[0] = find(root, text, true);
            // Digit-only texts are matched exactly only, so "1" cannot hit inside "12" or "2021".
            if (f[0] == null && !text.matches("\\d+")) {
                f[0] = find(root, text, false);
            }
            return f[0] != null;
        });
        return f[0];
    }

    public static View see(Activity a, String text) {
        return see(a.getWindow().getDecorView(), text);
    }

    /** Taps what shows the text: the nearest view around it that takes a tap. */
    public static void tap(View root, String text) {
        View v = see(root, text);
        // Climbs from the text to the nearest view with a click listener; when none has one, the
        // top view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        pass(20);
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** The list row that shows this text. */
    public static View row(Activity a, String text) {
        View v = see(a, text);
        // The text must lie inside a RecyclerView row, because the climb stops only at a row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Lays a list out tall enough that every row is bound; its rows. */
    public static List<View> rows(RecyclerView rv) {
        // A fixed 720 × 20000 px size lets the layout manager bind every row that fits; rows
        // beyond 20000 px stay unbound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        List<View> l = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            l.add(rv.getChildAt(i));
        }
        return l;
    }

    /** The innermost row (of nested lists too) that shows this text, or null. */
    public static View find(RecyclerView rv, String text) {
        // A row matches only when one of its texts equals the text exactly; text in input fields
        // counts here, unlike in the text search.
        for (View r : rows(rv)) {
            if (!texts(r).contains(text)) {
                continue;
            }
            // A matching row that holds nested lists is searched further, and the deepest row that
            // matches wins; without a deeper match the row itself is returned.
            for (RecyclerView inner : lists(r, new ArrayList<>())) {
                View d = find(inner, text);
                if (d != null) {
                    return d;
                }
            }
            return r;
        }
        return null;
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        // The search stops at the first list down each branch; lists nested deeper are reached
        // when find recurses into it.
        if (v instanceof RecyclerView) {
            out.add((RecyclerView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Waits for the list's row that shows this text. */
    public static View row(RecyclerView rv, String text) {
        View[] hit = new View[1];
        // Each check lays the list out again, so rows bound after new data arrives are seen.
        waitFor("a row showing " + text, () -> (hit[0] = find(rv, text)) != null);
        return hit[0];
    }

    /** Waits for the row that shows this text in the screen's list of this id. */
    public static View row(Activity a, int list, String text) {
        return row((RecyclerView) a.findViewById(list), text);
    }

    /** Waits until no row of the list shows this text. */
    public static void gone(RecyclerView rv, String text) {
        // Every check lays the list out in full, so rows that scrolled away still count.
        waitFor(text + " to leave the list", () -> find(rv, text) == null);
    }

    /** Runs the action and waits for the toast. */
    public static void expect(Runnable action, String toast) {
        // Clearing first keeps a toast with the same text from before the action from ending the
        // wait at once.
        ShadowToast.reset();
        action.run();
        waitFor("toast " + toast, () -> toast.equals(toast()));
    }

    public static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        // The most recently shown dialog, or null if none has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** The texts that a screen shows, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are kept, and input fields are included; invisible subtrees are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the view into target/screens and prints the texts on it. */
    public static File shot(View root, String name) throws java.io.IOException {
        // A view that was never laid out is drawn at a 720 × 1280 fallback size.
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory; an existing directory is reused and the
        // file is overwritten.
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the screen's name, the file path and its texts joined by " | ".
        System.out.println("== " + name + " (" + f + ")\n   " + String.join(" | ", texts(root)));
        return f;
    }
}
