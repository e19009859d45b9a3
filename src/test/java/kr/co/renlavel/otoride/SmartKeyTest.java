/*
 * Drives the smart key tab of ActivityMainFragment under Robolectric for a logged-in driver. It
 * checks the card, the command banners, the keypad-code dialog, the call-centre dialog and the
 * welcome settings. openSmartKey grants Bluetooth and location permissions plus any extras, logs
 * in through AppDriver and selects the tab. It also stores the activity in the static field last,
 * which the @After method uses to leave the tab again. waitForText polls the texts gathered by
 * screen, and click spaces taps and idles after each one.
 */
package kr.co.renlavel.otoride;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import kr.co.renlavel.otoride.fragment.ExtendFragment;
import kr.co.renlavel.otoride.fragment.ReportAccidentFragment;
import kr.co.renlavel.otoride.fragment.SmartWelcomeFragment;
import kr.co.renlavel.otoride.fragment.WebViewFragment;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;
import kr.co.renlavel.otoride.lib.OTPGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10-J13 and J17 through the app as a person uses it: driver1 has reservation 70001 running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmartKeyTest {

    /**
     * Holds the activity from the latest openSmartKey call; leaveSmartKey reads it and clears it,
     * so each test begins with none.
     */
    static ActivityMainFragment last;

    /** Leaves the smart key tab, as its pause stops the fragment's timers, so none outlives the test. */
    @After
    public void leaveSmartKey() throws Exception {
        // Null when a test failed before openSmartKey returned, so there is nothing to leave.
        if (last != null) {
            last.selectTab(Tabs.HOME);
            // Lets the fragment's worker threads post their last UI work to this test's looper.
            long end = System.currentTimeMillis() + 1500;
            // The condition only turns true once 1500 ms have passed, well inside the 3000 ms
            // limit, so this call is a fixed pause rather than a check.
            AppDriver.waitFor(() -> System.currentTimeMillis() > end, 3000);
            // Cleared so the next test's teardown does not touch this activity.
            last = null;
        }
    }

    static ActivityMainFragment openSmartKey(String user, String... permissions) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow before the activity starts, so the permissions are
        // already in place when the tab's code asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Extra permissions a single test needs, such as CALL_PHONE in j13; an empty varargs array
        // grants nothing more.
        shadowOf(app).grantPermissions(permissions);
        ActivityMainFragment activity = AppDriver.start();
        AppDriver.login(activity, user);
        // The tab is selected only after login.
        activity.selectTab(Tabs.SMART_KEY);
        AppDriver.idle();
        // Assigns last and returns the same activity in one expression.
        return last = activity;
    }

    static String screen(ActivityMainFragment activity) {
        // Texts of the whole window, which the tests search with contains and print in failure
        // messages.
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    static void waitForText(ActivityMainFragment activity, String text) throws Exception {
        try {
            // Polls for up to 15 s.
            AppDriver.waitFor(() -> screen(activity).contains(text), 15000);
        } catch (AssertionError e) {
            // Replaces the bare timeout error with one that names the missing text and dumps the
            // screen as it was at that moment.
            throw new AssertionError("no '" + text + "' in:\n" + screen(activity));
        }
    }

    static void click(ActivityMainFragment activity, int id) {
        // Every tap made through this helper is preceded by a 1100 ms pause, so two clicks here
        // are always at least that far apart.
        AppDriver.pause(1100);
        // A view id missing from the current layout gives null here and a NullPointerException on
        // the click.
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void j10_cardFillsAndOpensExtendAndReservationList() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        // Everything after this reads the card only once the text 12가3456 is on screen.
        waitForText(activity, "12가3456");
        String card = screen(activity);
        assertTrue(card, card.contains(activity.getString(R.string.common_personal)));
        View extend = activity.findViewById(R.id.ic_reservation_vehicle_extend_ll);
        // The view is looked up once; the lambda rereads its visibility on each poll, for up to 10
        // s.
        AppDriver.waitFor(() -> extend.getVisibility() == View.VISIBLE, 10000);
        StartApp.screenshot(activity.getWindow().getDecorView(), "smartkey_card");
        System.out.println("J10 card:\n" + card);

        click(activity, R.id.ic_reservation_vehicle_extend_ll);
        // The failure message is the current fragment's string form, so a wrong screen is named in
        // the report.
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof ExtendFragment);
        // Back returns to the smart key tab so the top image can be tapped next.
        activity.onBackPressed();
        AppDriver.idle();
        click(activity, R.id.ic_reservation_vehicle_top_img);
        assertTrue(activity.getCurrentFragment() instanceof WebViewFragment);
        // The URL is only printed, not asserted.
        System.out.println("J10 image opens " + ((WebViewFragment) activity.getCurrentFragment()).getUrl());
    }

    @Test
    public void j11_j12_commandsShowTheirBannersAndUnlockShowsTheKeypadCode() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        waitForText(activity, "12가3456");
        // Each row is {view id, string id}: the button to tap and the banner text that must appear
        // afterwards, tried in this order.
        int[][] commands = {
                {R.id.fg_smartkey_open_ll, R.string.smartkey_car_door_open},
                {R.id.fg_smartkey_lock_ll, R.string.smartkey_car_door_closed},
                {R.id.fg_smartkey_hone_ll, R.string.smartkey_car_horn},
                {R.id.fg_smartkey_blink_ll, R.string.smartkey_car_door_emergency}};
        for (int[] command : commands) {
            click(activity, command[0]);
            waitForText(activity, activity.getString(command[1]));
            System.out.println("J11 banner: " + activity.getString(command[1]));
            // A screenshot is taken only for the open command, once its banner has shown.
            if (command[0] == R.id.fg_smartkey_open_ll) {
                StartApp.screenshot(activity.getWindow().getDecorView(), "smartkey_unlocked");
            }
        }

        View otpBox = activity.findViewById(R.id.fg_smartkey_top_otp_box);
        // The box must be visible before the view inside it is tapped.
        AppDriver.waitFor(() -> otpBox.getVisibility() == View.VISIBLE, 10000);
        // The code is computed with the same arguments before and after the tap, so a code that
        // changes between the two calls still matches one of them.
        String before = OTPGenerator.generateTOTP("JBSWY3DPEHPK3PXP", false, 6, 60);
        click(activity, R.id.fg_smartkey_top_otp_view);
        AppDriver.pause(1100);
        String dialog = AppDriver.dialogTexts();
        String after = OTPGenerator.generateTOTP("JBSWY3DPEHPK3PXP", false, 6, 60);
        StartApp.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "smartkey_otp");
        System.out.println("J12 dialog:\n" + dialog);
        // Keeps the first run of six digits from 1 to 5 separated by single spaces; "3 1 4 2 5 1"
        // becomes "314251". (?s) lets .* span line breaks. With no such run, replaceAll leaves the
        // whole dialog text, and the check below fails.
        String digits = dialog.replaceAll("(?s).*?(([1-5] ){5}[1-5]).*", "$1").replace(" ", "");
        assertTrue(dialog, digits.equals(before) || digits.equals(after));
        // The dialog must also hold two digits in parentheses somewhere.
        assertTrue(dialog, dialog.matches("(?s).*\\(\\d\\d\\).*"));
        AppDriver.clickDialogButton("닫기");
        // An empty string means no dialog text is left after the 닫기 button.
        assertEquals("", AppDriver.dialogTexts());
    }

    @Test
    public void j13_callCentreCallsAndReportsAnAccident() throws Exception {
        // CALL_PHONE is granted as well, so the call button can start an ACTION_CALL intent.
        ActivityMainFragment activity = openSmartKey("driver1", Manifest.permission.CALL_PHONE);
        waitForText(activity, "12가3456");
        click(activity, R.id.fg_smartkey_call_center_ll);
        System.out.println("J13 dialog:\n" + AppDriver.dialogTexts());
        StartApp.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "smartkey_callcenter");
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_call_cell_call_center_btn).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The intent's data must equal the report_callcenter string exactly.
        assertEquals(activity.getString(R.string.report_callcenter), call.getData().toString());

        // Uses the same latest dialog; it stays the latest after the call intent, so the report
        // button is reached without reopening it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_call_cell_report_accident_btn).performClick();
        AppDriver.idle();
        assertTrue(activity.getCurrentFragment() instanceof ReportAccidentFragment);
        // The accident screen's load ends before the test leaves it.
        AppDriver.waitForLoad();
    }

    @Test
    public void j17_smartWelcomeSettingsSaveTheSwitches() throws Exception {
        ActivityMainFragment activity = openSmartKey("driver1");
        // Opens the welcome screen through the JavaScriptInterface method a page would call,
        // passed as a method reference to AppDriver.fromPage.
        AppDriver.fromPage(new JavaScriptInterface(activity)::SmartWelcomeSetting);
        assertTrue(activity.getCurrentFragment() instanceof SmartWelcomeFragment);
        CheckBox welcome = activity.findViewById(R.id.fg_smart_welcome_setting_cbsw_setting_checkbox);
        CheckBox firstPage = activity.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_first_page_checkboxc);
        boolean debug = ServiceData.getInstance().isDebug();
        // The RSSI and SSID rows are shown exactly when ServiceData reports debug, and hidden
        // otherwise.
        assertEquals(debug, activity.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_rssi_ll).isShown());
        assertEquals(debug, activity.findViewById(R.id.fg_smart_welcome_setting_cbsw_debug_ssid_ll).isShown());
        StartApp.screenshot(activity.getWindow().getDecorView(), "smartkey_welcome");
        welcome.performClick();
        firstPage.performClick();
        // A single click on each box must leave both stored preferences true; they are read from
        // ServiceData, not from the boxes.
        assertTrue(ServiceData.getInstance().getSmartWelcomPref());
        assertTrue(ServiceData.getInstance().getFirstPagePref());
        System.out.println("J17 debug rows shown: " + debug + "\n" + screen(activity));
    }
}
