package kr.co.renlavel.otoride;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host and the other programs would: starts the stand-in server, builds the
 * launcher activity, does the login page's part, and waits for the app's worker threads and timers.
 */
public final class AppDriver {

    /**
     * Only static helpers; not meant to be created.
     */
    private AppDriver() {
    }

    /** Starts the stand-in server and the app's launcher activity, and lets it settle. */
    public static ActivityMainFragment start() throws Exception {
        StandInServerProcess.start();
        // Frames follow the looper's clock, so idling a while ends even while an animation runs.
        ShadowChoreographer.setPaused(true);
        // This must run before setup, since the activity may take the static CookieManager while
        // it starts.
        useThisTestsCookieManager();
        ActivityController<ActivityMainFragment> controller = Robolectric.buildActivity(ActivityMainFragment.class);
        ActivityMainFragment activity = controller.setup().get();
        // Runs the work the activity posted during setup.
        idle();
        return activity;
    }

    /** The app keeps the first CookieManager it got in a static; Robolectric makes one per test. */
    public static void useThisTestsCookieManager() {
        // Without this the static keeps an earlier test's manager, and cookies set through
        // CookieManager.getInstance() would not reach the app.
        ReflectionHelpers.setStaticField(Constants.class, "mCookieManager", CookieManager.getInstance());
    }

    /** The login form's post, as the page sends it; returns the Set-Cookie header, or null when refused. */
    public static String loginCookie(String id, String password) throws Exception {
        // This goes through HttpsURLConnection's default socket factory, which tests may swap with
        // noAnswers.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(Constants.serverAddress + "member/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("id=" + URLEncoder.encode(id, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Sends the request and waits for the answer; the header is read only after it.
        connection.getResponseCode();
        String cookie = connection.getHeaderField("Set-Cookie");
        connection.disconnect();
        return cookie;
    }

    /**
     * The login page's part: posts the id and password as the page's form does, puts the cookie the
     * server sets into CookieManager for the page's URL as the WebView would, and calls the page
     * bridge's LoginCompleted() from another thread, as the page's script does.
     */
    public static void login(ActivityMainFragment activity, String id) throws Exception {
        String cookie = loginCookie(id, "pass1234");
        if (cookie != null) {
            // A refused login sets no cookie, but LoginCompleted is still called.
            CookieManager.getInstance().setCookie(Constants.serverAddress + "member/login", cookie);
        }
        fromPage(new JavaScriptInterface(activity)::LoginCompleted);
    }

    /** Runs a page script's call into the app on another thread, as the JavaBridge does. */
    public static void fromPage(Runnable call) throws Exception {
        // The call runs off the main thread. The join makes it finish before idle runs whatever it
        // posted.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        idle();
    }

    /** Turns a date-time picker's wheels as a person does: date, hour, minute (the minute wheel counts 10-minute steps). */
    public static void pick(View screen, int hostId, Calendar c) {
        View host = screen.findViewById(hostId);
        ((DatePicker) host.findViewById(R.id.ic_datetime_picker_date_picker))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = host.findViewById(R.id.ic_datetime_picker_time_picker);
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        // The wheel holds a 10-minute index: 35 minutes becomes 3, shown as 30.
        time.setMinute(c.get(Calendar.MINUTE) / 10);
        idle();
    }

    /**
     * Runs what waits on the main looper, 50 ms of its clock at most: the smart key's bubble
     * bounces without end, so a plain idle() would not return while it shows.
     */
    public static void idle() {
        pause(50);
    }

    /** Idles the main looper until the condition holds (worker threads and timers run in real time). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is wall-clock time. Each pass runs 50 ms of looper time, then sleeps 100 ms
        // of real time for worker threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked once more after the deadline passes, so a late success
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Thread.sleep(100);
        }
    }

    /** Waits, without running the main looper, until a worker has posted to it (5 s at most). */
    public static void waitForAPost() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // After 5 s it returns quietly, so the caller cannot tell a timeout from a post.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** A socket factory that trusts no server: as the default one, it leaves every request of the app without an answer. */
    public static SSLSocketFactory noAnswers() throws Exception {
        SSLContext down = SSLContext.getInstance("TLS");
        // An empty array, not null, since null would load the default trust managers. No
        // certificate is accepted, so every handshake fails.
        down.init(null, new TrustManager[0], null);
        return down.getSocketFactory();
    }

    /** Whether a loading dialog shows. */
    public static boolean loadingShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list also keeps dialogs shown earlier, so isShowing is checked too.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the screen's loading dialog, if one shows, is gone: its load has ended. */
    public static void waitForLoad() throws Exception {
        // Only the latest dialog is looked at: any other dialog shown last counts as the load
        // having ended.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** Advances the uptime clock, for code that ignores clicks that come too soon after another. */
    public static void pause(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts a person sees under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Clicks the latest dialog's button with that text. */
    public static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buttons are TextViews, so find matches them by their label.
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in " + dialogTexts());
        }
        button.performClick();
        idle();
    }

    /** The shown text view under the view whose text is that text, or null. */
    static View find(View view, String text) {
        // Depth-first: the first shown match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
