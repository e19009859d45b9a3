/*
 * Tests the rules beneath the smart key actions with Robolectric: the TOTP keypad code and its
 * countdown dialog, the navigation bar banner, and the gates that refuse commands without a
 * reservation, before the start, in airplane mode or offline. It also covers how command replies
 * and terminal polling end. Most tests open the smart key screen with SmartKeyTest.openSmartKey
 * and watch the screen text through waitForText, assertNoText and lastBanner. Several tests steer
 * the controller by writing static state directly: GlobalData responses,
 * ProgressDialog.isLoadingCanceled and the default SSL socket factory.
 */
package kr.co.renlavel.otoride;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kr.co.renlavel.otoride.dialog.OTPAlertDialog;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.OTPGenerator;
import kr.co.renlavel.otoride.lib.SmartKeyController;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.viewholder.NavigationBarViewHolder;

import static kr.co.renlavel.otoride.SmartKeyTest.click;
import static kr.co.renlavel.otoride.SmartKeyTest.openSmartKey;
import static kr.co.renlavel.otoride.SmartKeyTest.screen;
import static kr.co.renlavel.otoride.SmartKeyTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the smart key jobs: keypad code, control gates, command replies and terminal polling. */
@RunWith(RobolectricTestRunner.class)
public class SmartKeyRulesTest {

    @After
    public void leaveSmartKey() throws Exception {
        // Uses a new SmartKeyTest's teardown, so both classes leave the smart key screen the same
        // way after each test.
        new SmartKeyTest().leaveSmartKey();
    }

    static void offline() {
        // Makes Robolectric's ConnectivityManager report a disconnected Wi-Fi network as the
        // active one, so connectivity checks see no network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** Shows nothing with that text for the given looper time (worker threads run meanwhile). */
    static void assertNoText(ActivityMainFragment activity, String text, long ms) throws Exception {
        // Advances the budget 150 ms per round while sleeping only 100 ms, so ms 1500 runs 10
        // rounds. Each round idles the looper, lets worker threads run, then fails if the text
        // shows. With ms 0 the body never runs.
        for (long t = 0; t < ms; t += 150) {
            AppDriver.idle();
            Thread.sleep(100);
            assertFalse(screen(activity), screen(activity).contains(text));
        }
    }

    @Test
    public void totpFollowsRfc6238Sha1AndMapsDigitsToKeysOneToFive() throws Exception {
        // Each digit is mapped into the keys 1 to 5: 6, 7, 8, 9 and 0 become 1, 2, 3, 4 and 5.
        assertEquals("1234512345", OTPGenerator.convertAcceptableKeypadPassword("1234567890"));
        // A period of "now" in seconds gives the counter T = 1, RFC 6238's first SHA-1 vector
        // (59 s): 94287082, i.e. keys 44232532.
        int period = (int) (System.currentTimeMillis() / 1000);
        // The same 20-byte key, given as ASCII and as hex with the flag true, must give the same
        // code.
        String ascii = "12345678901234567890";
        String hex = "3132333435363738393031323334353637383930";
        assertEquals("44232532", OTPGenerator.generateTOTP(ascii, false, 8, period));
        assertEquals("44232532", OTPGenerator.generateTOTP(hex, true, 8, period));
        // A length of 5 gives the same eight keys as 8, while 7 and 6 keep the last 7 and 6 keys.
        assertEquals("44232532", OTPGenerator.generateTOTP(ascii, false, 5, period));
        assertEquals("4232532", OTPGenerator.generateTOTP(ascii, false, 7, period));
        assertEquals("232532", OTPGenerator.generateTOTP(ascii, false, 6, period));
        // A period of 0 must throw; any exception type passes.
        try {
            OTPGenerator.generateTOTP(ascii, false, 6, 0);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void keypadCodeCountsDownTheSecondsLeftInItsWindow() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        // The dialog's code is checked below against generateTOTP on this same key, with 6 digits
        // and a 60 s period.
        GlobalApplication.saveStringValue("otp_key", "JBSWY3DPEHPK3PXP");
        // Opens the dialog away from a window's edges, e.g. 40 s into it.
        while ((System.currentTimeMillis() / 1000 + 3) % 60 < 6) {
            Thread.sleep(500);
        }
        OTPAlertDialog.showOTPAlertView(activity);
        // The countdown shows as two digits in parentheses.
        AppDriver.waitFor(() -> AppDriver.dialogTexts().matches("(?s).*\\(\\d\\d\\).*"), 3000);
        String dialog = AppDriver.dialogTexts();
        // Seconds left in the 60 s window; for example, 40 s in leaves 20. One more is accepted in
        // case the dialog drew its value a second earlier.
        long left = 60 - System.currentTimeMillis() / 1000 % 60;
        int shown = Integer.parseInt(dialog.replaceAll("(?s).*\\((\\d\\d)\\).*", "$1"));
        assertTrue(dialog + " left " + left, shown == left || shown == left + 1);
        String code = OTPGenerator.generateTOTP("JBSWY3DPEHPK3PXP", false, 6, 60);
        // Spaces are stripped first, so a spaced-out code still matches.
        assertTrue(dialog, dialog.replace(" ", "").contains(code));
        OTPAlertDialog.dismissOTPAlertView();
    }

    @Test
    public void everyLiveNavigationBarShowsTheMessage() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        // Neither bar is attached to the window. The static call must still write the message into
        // both holders' text views.
        View one = LayoutInflater.from(activity).inflate(R.layout.include_navigation_bar, null);
        View two = LayoutInflater.from(activity).inflate(R.layout.include_navigation_bar, null);
        NavigationBarViewHolder[] bars = {new NavigationBarViewHolder(one), new NavigationBarViewHolder(two)};
        NavigationBarViewHolder.showNotificationWithMsg("차량 문이 열렸습니다.", 0, null);
        for (View bar : new View[]{one, two}) {
            assertEquals("차량 문이 열렸습니다.", ((TextView) bar.findViewById(R.id.ic_navibar_notifiation_tv)).getText().toString());
        }
        // The bars' list holds weak references only: keep both holders alive up to here.
        java.lang.ref.Reference.reachabilityFence(bars);
    }

    @Test
    public void noReservationGatesCommandsAndAccidentReport() throws Exception {
        // driver8 shows the no-reservation card.
        ActivityMainFragment activity = openSmartKey("driver8");
        String none = activity.getString(R.string.msg_reservation_000);
        AppDriver.waitFor(() -> activity.findViewById(R.id.ic_reservation_vehicle_no_reservation_tv).isShown(), 10000);
        // Opening the door is refused with the msg_reservation_000 banner.
        click(activity, R.id.fg_smartkey_open_ll);
        AppDriver.waitFor(() -> none.equals(lastBanner(activity)), 5000);

        // The accident report is refused the same way. The banner keeps that text, no dialog text
        // remains, and the door is not marked unlocked.
        click(activity, R.id.fg_smartkey_call_center_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_call_cell_report_accident_btn).performClick();
        AppDriver.idle();
        assertEquals(none, lastBanner(activity));
        assertEquals("", AppDriver.dialogTexts());
        assertFalse(OTPGenerator.isUnlockDoor());
    }

    static String carNumber(ActivityMainFragment activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.ic_reservation_vehicle_car_num_tv)).getText().toString();
    }

    static String lastBanner(ActivityMainFragment activity) {
        android.widget.TextView banner = activity.findViewById(R.id.ic_navibar_notifiation_tv);
        // Returns null when the activity has no banner view, so callers compare with
        // none.equals(...).
        return banner == null ? null : banner.getText().toString();
    }

    @Test
    public void airplaneStartTimeAndNetworkGateCommands() throws Exception {
        // driver7's reservation starts in 300 minutes.
        ActivityMainFragment activity = openSmartKey("driver7");
        waitForText(activity, activity.getString(R.string.common_personal));
        String early = activity.getString(R.string.smartkey_msg_001);
        // The card's load shows it once; its banner goes after 3 s.
        waitForText(activity, early);
        AppDriver.waitFor(() -> !screen(activity).contains(early), 8000);

        // With airplane mode on, the open click shows no too-early message for 1.5 s. Turned off
        // again, the same click shows it.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        click(activity, R.id.fg_smartkey_open_ll);
        assertNoText(activity, early, 1500);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        click(activity, R.id.fg_smartkey_open_ll);
        waitForText(activity, early);
        assertFalse(OTPGenerator.isUnlockDoor());

        // Offline the card comes back from the saved values, and commands and accident report say so.
        String car = carNumber(activity);
        assertFalse(car.isEmpty());
        offline();
        activity.selectTab(Tabs.HOME);
        activity.selectTab(Tabs.SMART_KEY);
        AppDriver.waitFor(() -> car.equals(carNumber(activity)), 10000);
        click(activity, R.id.fg_smartkey_open_ll);
        // Offline, the open command shows msg_network_002 on screen, while the accident report
        // shows it as a toast.
        waitForText(activity, activity.getString(R.string.msg_network_002));
        click(activity, R.id.fg_smartkey_call_center_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_call_cell_report_accident_btn).performClick();
        assertEquals(activity.getString(R.string.msg_network_002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCommandIsRetriedTenTimesThenTimesOut() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver7");
        waitForText(activity, activity.getString(R.string.common_personal));
        // The phone takes the start as now; the server still refuses the car until 5 min before it.
        GlobalData.reservationInformationResponse.StartDateTime = DateUtil.toApiFormat(Calendar.getInstance());
        String timeout = activity.getString(R.string.msg_vehicle_timeout);
        // The horn is refused by the server. No timeout appears within 8 s of looper time, but one
        // does by about 11 s, so the command keeps being repeated for a while before it gives up.
        click(activity, R.id.fg_smartkey_hone_ll);
        assertNoText(activity, timeout, 0);
        AppDriver.pause(8000);
        assertFalse(screen(activity).contains(timeout));
        AppDriver.pause(3000);
        waitForText(activity, timeout);
        // The last horn reply still carries code 201.
        assertEquals(201, GlobalData.vehicleHornResponse.Common.ResponseCode);
    }

    @Test
    public void bubbleShowsInTheFiveMinutesBeforeTheStartAndFadesAfter() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        waitForText(activity, "12가3456");
        View bubble = activity.findViewById(R.id.fg_smartkey_bubble_tv);
        // The test moves the start time through the Calendar that getStartDateTime returns, first
        // two minutes ahead and then one minute past. The bubble's alpha must reach 1 and then 0,
        // each checked after half-second pauses within 5 s.
        Calendar start = Constants.session.getStartDateTime();
        start.setTimeInMillis(System.currentTimeMillis() + 120000);
        AppDriver.waitFor(() -> { AppDriver.pause(500); return bubble.getAlpha() == 1f; }, 5000);
        start.setTimeInMillis(System.currentTimeMillis() - 60000);
        AppDriver.waitFor(() -> { AppDriver.pause(500); return bubble.getAlpha() == 0f; }, 5000);
    }

    @Test
    public void commandReplyAndTerminalPollingBranches() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        waitForText(activity, "12가3456");
        String open = activity.getString(R.string.smartkey_car_door_open);

        // SMS with IsProcess: polls; a cancel while the terminal still answers -1 ends it silently.
        ProgressDialog.isLoadingCanceled = false;
        // Returns true once the reply is taken, before polling ends. The reply carried transport
        // SMS and IsProcess true.
        assertTrue(SmartKeyController.DPCSA_LockVehicle(activity, false));
        assertEquals("SMS", GlobalData.vehicleLockResponse.TransType);
        assertTrue(GlobalData.vehicleLockResponse.IsProcess);
        // Cancelling after the call: for 4.5 s the door-open banner must not appear, and the last
        // terminal result stays -1.
        ProgressDialog.isLoadingCanceled = true;
        assertNoText(activity, open, 4500);
        assertEquals(-1, GlobalData.callbackTerminalResponse.Result);

        // Not polled again: the uncancelled hazard now polls -1 then 0 and shows its banner.
        ProgressDialog.isLoadingCanceled = false;
        assertTrue(SmartKeyController.DPCSA_HazzardVehicle(activity, true));
        waitForText(activity, activity.getString(R.string.smartkey_car_door_emergency));
        assertEquals(0, GlobalData.callbackTerminalResponse.Result);

        // 102 (the server no longer knows the caller): cancels polling and resets to the login page.
        CookieManager.getInstance().removeAllCookie();
        Constants.session.setBasicInformation(null);
        // With no cookies and no basic information the horn returns false with code 102, sets the
        // cancel flag, and leaves the smart key screen once the looper runs.
        assertFalse(SmartKeyController.DPCSA_HornVehicle(activity, true));
        assertEquals(102, GlobalData.vehicleHornResponse.Common.ResponseCode);
        assertTrue(ProgressDialog.isLoadingCanceled);
        AppDriver.idle();
        assertFalse(activity.getCurrentFragment() instanceof kr.co.renlavel.otoride.fragment.SmartKeyFragment);
        System.out.println("after 102: " + activity.getCurrentFragment());
    }

    /** The network drops mid-command: a poll with no answer ends with the timeout message, and a lock request fails with false. */
    @Test
    public void lostNetworkTimesPollsOutAndFailsTheLockRequest() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        waitForText(activity, "12가3456");
        String timeout = activity.getString(R.string.msg_vehicle_timeout);
        // Keeps the working factory to put back. AppDriver.noAnswers is used as the dropped
        // network.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLSocketFactory down = AppDriver.noAnswers();
        ProgressDialog.isLoadingCanceled = false;
        try {
            // The horn is accepted first, then the network drops while it polls. The timeout
            // shows, and a lock request in that state returns false.
            assertTrue(SmartKeyController.DPCSA_HornVehicle(activity, true));
            HttpsURLConnection.setDefaultSSLSocketFactory(down);
            waitForText(activity, timeout);
            assertFalse(SmartKeyController.DPCSA_LockVehicle(activity, true));

            // Once the network is restored the timeout banner clears and the lock is accepted.
            // Dropping it again mid-poll brings the timeout once more.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
            AppDriver.waitFor(() -> !screen(activity).contains(timeout), 8000);
            assertTrue(SmartKeyController.DPCSA_LockVehicle(activity, true));
            HttpsURLConnection.setDefaultSSLSocketFactory(down);
            waitForText(activity, timeout);

            // The lock button while no answer comes: its retries end with the same message.
            AppDriver.waitFor(() -> !screen(activity).contains(timeout), 8000);
            // Uses the lock button instead of the controller. Eleven 1 s pauses run the looper
            // through its retries before the message is awaited.
            activity.findViewById(R.id.fg_smartkey_lock_ll).performClick();
            for (int i = 0; i < 11; i++) {
                AppDriver.pause(1000);
            }
            waitForText(activity, timeout);
        } finally {
            // The default factory is JVM-wide, so it is put back even when an assertion fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
    }
}
