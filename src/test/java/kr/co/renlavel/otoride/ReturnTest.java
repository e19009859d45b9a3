/*
 * Drives the app under Robolectric through returning the car of reservation 70005 and checks both
 * the screens and a live test server. JUnit runs the tests in name order, so the three b... branch
 * tests, which leave the reservation in place, run before the r... test, which ends it. The b...
 * tests reach the return screen through openFromPage, while the return test opens it from the
 * smart key screen. Server side effects are read in two ways: post and send make service calls
 * directly over HTTPS, and log and logCount count lines in the server's log file, so a test can
 * prove a call was or wasn't made.
 */
package kr.co.renlavel.otoride;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import kr.co.renlavel.otoride.fragment.ReservationFragment;
import kr.co.renlavel.otoride.fragment.ReturnFragment;
import kr.co.renlavel.otoride.fragment.SmartKeyFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J14, return the car, as driver5 (reservation 70005 on car 2, 34나5678, running). All tests share
 * one server: the branch tests (b...) leave the reservation in place and run before the return
 * itself (r...), which ends it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReturnTest {
    /**
     * Set by openFromPage or by the return test. JUnit 4 gives each test a new instance, so this
     * field starts null in every test.
     */
    private ActivityMainFragment activity;

    @Test
    public void returnFromSmartKeyEndsTheReservationAndOpensReserve() throws Exception {
        activity = AppDriver.start();
        AppDriver.login(activity, "driver5");
        activity.selectTab(Tabs.SMART_KEY);
        AppDriver.waitFor(() -> AppDriver.texts(screen()).contains("34나5678"), 10000);
        // The saved reservation id must already be 70005, so the return below acts on that
        // reservation.
        assertEquals(70005L, GlobalApplication.loadLongValue("ReservationID"));
        AppDriver.pause(1100);
        ((SmartKeyFragment) activity.getCurrentFragment()).getView().findViewById(R.id.fg_smartkey_return_ll).performClick();
        // The return screen counts as ready once it is the current fragment and its floor list
        // shows B2. B1, B3 and D confirm that the other floor and zone choices loaded too.
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof ReturnFragment && AppDriver.texts(screen()).contains("B2"), 10000);
        String shown = AppDriver.texts(screen());
        assertTrue(shown, shown.contains("34나5678") && shown.contains("B1") && shown.contains("B3") && shown.contains("D"));

        // The last assertion checks that the server parked car 2 at exactly this floor and zone.
        choose("B2", "C");
        StartApp.screenshot(activity.getWindow().getDecorView(), "return");
        click(R.id.fg_smartkey_return_return_btn);
        // The loading text is checked right after the click, before the server has answered.
        assertTrue(AppDriver.dialogTexts().contains(str(R.string.msg_loading_3)));
        // The success message appears only after the app's polling ends. By then the saved car
        // number is cleared and the saved reservation id is no longer positive.
        AppDriver.waitFor(() -> AppDriver.dialogTexts().contains(str(R.string.return_msg_001)), 15000);
        assertEquals("", GlobalApplication.loadStringValue("txtCarNum"));
        assertTrue(GlobalApplication.loadLongValue("ReservationID") <= 0);

        AppDriver.clickDialogButton(str(R.string.common_confirm));
        // Confirming the dialog moves to the reservation screen and resets the session's
        // reservation id to 0.
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof ReservationFragment, 5000);
        assertEquals(0L, Constants.session.getReservationId());
        // The server has no reservation left for driver5 and parks car 2 where it was returned.
        assertEquals(301, post("RequestReservationID", "{}").getAsJsonObject("Common").get("ResponseCode").getAsInt());
        // Asks for free cars in a one-hour slot starting two whole hours after the current hour.
        // For example, at 14:25 it asks for 16:00 to 17:00, both formatted as yyyyMMddHHmm.
        LocalDateTime from = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).plusHours(2);
        DateTimeFormatter api = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
        // Item 1 of the reply's List is taken as car 2. Its JSON text is matched against the keys
        // spelled VechicleFloor and VechicleZone.
        String car2 = post("InquireAvailableVehicle", "{\"ResType\":\"B\",\"StartDateTime\":\"" + api.format(from)
                + "\",\"EndDateTime\":\"" + api.format(from.plusHours(1)) + "\"}").getAsJsonArray("List").get(1).toString();
        assertTrue(car2, car2.contains("\"VechicleFloor\":\"B2\"") && car2.contains("\"VechicleZone\":\"C\""));
    }

    @Test
    public void branchesMissingFloorOrZoneAndCancel() throws Exception {
        openFromPage();
        // Taken before the clicks, so the final assertEquals proves that none of the three
        // attempts reached ReturnVehicle on the server.
        long returns = logCount("ReturnVehicle ->");
        click(R.id.fg_smartkey_return_return_btn);
        assertTrue(AppDriver.texts(screen()).contains(str(R.string.return_select_parking)));
        choose("B1", null);
        click(R.id.fg_smartkey_return_return_btn);
        assertTrue(AppDriver.texts(screen()).contains(str(R.string.return_select_parking)));
        // Reopens the return screen before choosing only zone A.
        openFromPage();
        choose(null, "A");
        click(R.id.fg_smartkey_return_return_btn);
        assertTrue(AppDriver.texts(screen()).contains(str(R.string.return_select_parking)));
        assertEquals(returns, logCount("ReturnVehicle ->"));

        // Cancel goes back to the smart key screen.
        click(R.id.fg_smartkey_return_cancel_btn);
        assertTrue(activity.getCurrentFragment() instanceof SmartKeyFragment);
    }

    @Test
    public void branchesTerminalCodesShowTheirMessageAndKeepTheReservation() throws Exception {
        openFromPage();
        // codes[i] pairs with texts[i]; for example, 9100003 must show return_not_door_close.
        int[] codes = {9100001, 9100002, 9100003, 9100004, 9100005, 9100099};
        int[] texts = {R.string.return_vehicle_return, R.string.return_acc_on, R.string.return_not_door_close,
                R.string.return_door_open, R.string.return_light_on, R.string.return_device_error};
        choose("B3", "D");
        for (int i = 0; i < codes.length; i++) {
            long checks = logCount("CheckReturnVehicle ->");
            // Sets the result the server gives for the next return. The unchanged
            // CheckReturnVehicle count below shows the app stops on that answer without polling.
            send("stand-in/next-result", String.valueOf(codes[i]));
            click(R.id.fg_smartkey_return_return_btn);
            // Copied into a final local because the lambda can't capture the changing loop index.
            final int text = texts[i];
            AppDriver.waitFor(() -> AppDriver.dialogTexts().contains(str(text)), 10000);
            assertEquals(checks, logCount("CheckReturnVehicle ->"));
            AppDriver.clickDialogButton(str(R.string.common_confirm));
            // After confirming, no loading dialog may remain before the next code is tried.
            assertFalse(AppDriver.loadingShows());
        }
        // Even after all six codes the server still holds reservation 70005 for driver5.
        assertEquals(70005, post("RequestReservationID", "{}").get("ReservationID").getAsLong());
    }

    @Test
    public void branchesRefusedOrInvalidCheckStopsPolling() throws Exception {
        openFromPage();
        choose("B1", "A");
        // Refused: a floor key the server doesn't know.
        long checks = logCount("CheckReturnVehicle ->");
        click(R.id.fg_smartkey_return_return_btn);
        // Set after the click, so it changes the request that the later check sends.
        GlobalData.vehicleReturnCheckRequest.FloorKey = 99;
        AppDriver.waitFor(() -> logCount("CheckReturnVehicle ->") > checks, 10000);
        // Waits 4 s past the first check, then requires exactly one more log line. This shows the
        // refused answer ended the polling instead of repeating it.
        Thread.sleep(4000);
        AppDriver.idle();
        assertEquals(checks + 1, logCount("CheckReturnVehicle ->"));
        assertFalse(AppDriver.loadingShows());
        // The select-parking prompt, matched by its literal text.
        assertTrue(AppDriver.texts(screen()).contains("주차한 층과 구역을 선택해 주세요."));

        // Not valid: another device restarted the return, so the app's command is no longer the one
        // the server waits for.
        long checks2 = logCount("CheckReturnVehicle ->");
        click(R.id.fg_smartkey_return_return_btn);
        post("ReturnVehicle", "{}");
        AppDriver.waitFor(() -> logCount("CheckReturnVehicle ->") > checks2, 10000);
        Thread.sleep(4000);
        AppDriver.idle();
        assertEquals(checks2 + 1, logCount("CheckReturnVehicle ->"));
        List<String> answers = log("CheckReturnVehicle ->");
        // The last logged answer must end with IsValid false.
        assertTrue(answers.get(answers.size() - 1).endsWith("\"IsValid\":false}"));
        assertFalse(AppDriver.loadingShows());
        assertEquals(70005, post("RequestReservationID", "{}").get("ReservationID").getAsLong());
    }

    /** Starts the app as driver5 and opens the return screen as the page's script does, from another thread. */
    private void openFromPage() throws Exception {
        // Starts and logs in only once per test. A second call within the same test reuses the
        // activity and just reopens the return screen.
        if (activity == null) {
            activity = AppDriver.start();
            AppDriver.login(activity, "driver5");
            activity.selectTab(Tabs.SMART_KEY);
            AppDriver.waitFor(() -> AppDriver.texts(screen()).contains("34나5678"), 10000);
        }
        // The bridge method takes the reservation id as a string.
        AppDriver.fromPage(() -> new JavaScriptInterface(activity).VehicleReturn("70005"));
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof ReturnFragment && AppDriver.texts(screen()).contains("B2"), 10000);
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Idles the main looper after the click, so the click's handlers finish before the caller
     * asserts.
     */
    private void click(int id) {
        activity.getCurrentFragment().getView().findViewById(id).performClick();
        AppDriver.idle();
    }

    /**
     * Clicks the view showing each non-null text, floor first and then zone. A null skips that
     * choice, which the branch tests use to leave one out.
     */
    private void choose(String floor, String zone) {
        for (String text : new String[]{floor, zone}) {
            if (text != null) {
                AppDriver.find(activity.getCurrentFragment().getView(), text).performClick();
                AppDriver.idle();
            }
        }
    }

    /** The server's log lines that start with the prefix (it logs each service call with its answer). */
    private static List<String> log(String prefix) throws Exception {
        // Rereads the whole log file, as UTF-8, on each call. A count taken before an action and
        // one taken after it therefore show how many calls the action added.
        return Files.readAllLines(Paths.get("target/stubs/server.log"), StandardCharsets.UTF_8).stream()
                .filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
    }

    private static long logCount(String prefix) throws Exception {
        return log(prefix).size();
    }

    /** A service call as driver5 (USER_SEQ 1006) from outside the app, e.g. another device. */
    private static JsonObject post(String op, String json) throws Exception {
        // Puts the Common header first. "{}" becomes {"Common":{"UserKey":1006},} and the replace
        // drops the trailing comma, giving {"Common":{"UserKey":1006}}. A non-empty body keeps
        // that comma before its own first member.
        String body = json.replaceFirst("\\{", "{\"Common\":{\"UserKey\":1006},").replace(",}", "}");
        return JsonParser.parseString(send("RentalService.svc/DPCSA_" + op, body)).getAsJsonObject();
    }

    private static String send(String path, String body) throws Exception {
        // Posts the body to Constants.serverAddress plus the path and returns the whole reply as a
        // string. The connection is disconnected whether reading succeeds or throws.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(Constants.serverAddress + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
