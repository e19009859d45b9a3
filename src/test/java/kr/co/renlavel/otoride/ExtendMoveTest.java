/*
 * Drives the extend and move-earlier screens end to end through the AppDriver helpers. Each test
 * logs a driver in on one shared activity and opens the screen from the smart key card or the page
 * bridge. It checks the default pick, duration and price, changes the pickers, confirms, and reads
 * the reservation back from the server. server() polls the same global response object the app's
 * workers write, and picker() rebuilds the picked time in the yyyyMMddHHmm form the API uses. The
 * rule tests reach the private isExtendable by reflection and shift the default time zone,
 * restoring it in finally.
 */
package kr.co.renlavel.otoride;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import kr.co.renlavel.otoride.fragment.ExtendFragment;
import kr.co.renlavel.otoride.fragment.MoveReservationToFragment;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;
import kr.co.renlavel.otoride.model.ReservationInformationResponse;
import kr.co.renlavel.otoride.util.DateUtil;

import static kr.co.renlavel.otoride.AppDriver.*;
import static org.junit.Assert.*;

/** J8 (extend a reservation) and J9 (move a reservation earlier), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExtendMoveTest {

    /**
     * Created on the first open() and reused, so a second login in one test runs on the same
     * activity.
     */
    private ActivityMainFragment activity;

    @Test
    public void extendFromTheSmartKeyCardMovesTheEndOnTheServer() throws Exception {
        open("driver3");
        // Read before any change so the later asserts can show that only the end moves.
        String[] before = server(70003);
        activity.selectTab(Tabs.SMART_KEY);
        waitFor(() -> activity.findViewById(R.id.ic_reservation_vehicle_extend_ll) != null
                && activity.findViewById(R.id.ic_reservation_vehicle_extend_ll).isShown(), 15000);
        // Lets over a second of looper time pass, so the app's guard against clicks coming too
        // soon after another does not swallow this tap.
        pause(1100);
        activity.findViewById(R.id.ic_reservation_vehicle_extend_ll).performClick();
        // Waits until the screen has loaded the current end into the return picker and the first
        // quote has come back.
        waitFor(() -> activity.getCurrentFragment() instanceof ExtendFragment && before[1].equals(picker(R.id.fg_extend_return_datetime_picker))
                && text(R.id.fg_extend_add_price_result_tv).length() > 0, 15000);

        Calendar end = DateUtil.fromApiFormat(before[1]);
        assertEquals(before[1], picker(R.id.fg_extend_return_datetime_picker));
        // The extend picker starts 10 minutes after the return time, the smallest step the minute
        // wheel offers.
        end.add(Calendar.MINUTE, 10);
        assertEquals(DateUtil.toApiFormat(end), picker(R.id.fg_extend_extend_datetime_picker));
        assertEquals("10분", text(R.id.fg_extend_add_time_result_tv));
        assertEquals("3,000원", text(R.id.fg_extend_add_price_result_tv));

        // Now 60 minutes past the old end: one hour at 3,000원 per 10 minutes is 6 × 3,000 =
        // 18,000원.
        end.add(Calendar.MINUTE, 50);
        choose(R.id.fg_extend_extend_datetime_picker, end);
        assertEquals("1시간", text(R.id.fg_extend_add_time_result_tv));
        // The time text updates at once, but the price comes from a request, so the test waits for
        // it.
        waitFor(() -> "18,000원".equals(text(R.id.fg_extend_add_price_result_tv)), 10000);

        activity.findViewById(R.id.fg_extend_change_btn).performClick();
        idle();
        assertTrue(dialogTexts(), dialogTexts().contains("진행하시겠습니까?"));
        clickDialogButton("확인");
        // The long timeout covers the server round trips made before the success dialog shows.
        waitFor(() -> dialogTexts().contains("예약이 변경되었습니다."), 20000);
        StartApp.screenshot(activity.getWindow().getDecorView(), "j8-extended");
        clickDialogButton("확인");
        // Checked on the server, not the screen: the end moved by one hour and the start is
        // unchanged.
        assertEquals(DateUtil.toApiFormat(end), server(70003)[1]);
        assertEquals(before[0], server(70003)[0]);
        // After the dialog closes, the screen reloads and its return picker shows the new end.
        waitFor(() -> DateUtil.toApiFormat(end).equals(picker(R.id.fg_extend_return_datetime_picker)), 10000);
    }

    @Test
    public void moveEarlierFromThePageBridgeMovesTheStartOnTheServer() throws Exception {
        open("driver4");
        String[] before = server(70004);
        // Opens the move screen as the page's script would, through the JavaScript bridge on
        // another thread.
        bridge(b -> b.VehicleMoveTo("70004"));
        waitFor(() -> activity.getCurrentFragment() instanceof MoveReservationToFragment
                && text(R.id.fg_reservation_renew_add_price_result_tv).length() > 0, 15000);

        Calendar start = DateUtil.fromApiFormat(before[0]);
        assertEquals(before[0], picker(R.id.fg_reservation_renew_rent_datetime_picker));
        // Mirrors extend: the default new start is 10 minutes before the booked one, priced at
        // 3,000원.
        start.add(Calendar.MINUTE, -10);
        assertEquals(DateUtil.toApiFormat(start), picker(R.id.fg_reservation_renew_move_to_datetime_picker));
        assertEquals("10분", text(R.id.fg_reservation_renew_add_time_result_tv));
        assertEquals("3,000원", text(R.id.fg_reservation_renew_add_price_result_tv));

        // 60 minutes earlier in all gives 1시간 and 18,000원, the same rate as extending.
        start.add(Calendar.MINUTE, -50);
        choose(R.id.fg_reservation_renew_move_to_datetime_picker, start);
        assertEquals("1시간", text(R.id.fg_reservation_renew_add_time_result_tv));
        waitFor(() -> "18,000원".equals(text(R.id.fg_reservation_renew_add_price_result_tv)), 10000);

        activity.findViewById(R.id.fg_reservation_renew_finalization_btn).performClick();
        idle();
        clickDialogButton("확인");
        waitFor(() -> dialogTexts().contains("예약이 변경되었습니다."), 20000);
        StartApp.screenshot(activity.getWindow().getDecorView(), "j9-moved");
        clickDialogButton("확인");
        assertEquals(DateUtil.toApiFormat(start), server(70004)[0]);
        assertEquals(before[1], server(70004)[1]);
    }

    /** The terminal's answers stop coming after the request: two minutes on, polling ends with the timeout message. */
    @Test
    public void extendPollingEndsAtItsDeadlineWithoutAnswers() throws Exception {
        open("driver3");
        String end = server(70003)[1];
        bridge(b -> b.VehicleExtend("70003"));
        waitFor(() -> activity.getCurrentFragment() instanceof ExtendFragment && end.equals(picker(R.id.fg_extend_return_datetime_picker))
                && text(R.id.fg_extend_add_price_result_tv).length() > 0, 15000);
        activity.findViewById(R.id.fg_extend_change_btn).performClick();
        idle();
        // The default factory is saved so the finally block can restore it; later tests would
        // otherwise get no answers either.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            clickDialogButton("확인");
            // Swapped after the confirm click so the change request has gone out; the app's later
            // requests then get no answer.
            HttpsURLConnection.setDefaultSSLSocketFactory(noAnswers());
            assertTrue(loadingShows());
            // 130 s covers the two-minute polling deadline with ten seconds to spare.
            waitFor(() -> !loadingShows(), 130000);
            assertTrue(texts(activity.getWindow().getDecorView()).contains("차량 단말기의 응답이 없습니다."));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        // Without the terminal's answers, the end on the server stays as it was.
        assertEquals(end, server(70003)[1]);
    }

    /** The new end snaps back to the old end; isExtendable's window, read in 24-hour time. */
    @Test
    public void extendRules() throws Exception {
        open("driver3");
        String end = server(70003)[1];
        bridge(b -> b.VehicleExtend("70003"));
        waitFor(() -> activity.getCurrentFragment() instanceof ExtendFragment && end.equals(picker(R.id.fg_extend_return_datetime_picker)), 15000);
        // A day back puts the new end before the old one, so the screen snaps it back to the old
        // end with zero added time.
        day(R.id.fg_extend_extend_datetime_picker, -1);
        assertEquals(end, picker(R.id.fg_extend_extend_datetime_picker));
        assertEquals("0분", text(R.id.fg_extend_add_time_result_tv));
        // Steps of 60 minutes: the second pick is 120 minutes past the end, and 12 × 3,000 gives
        // 36,000원.
        lateQuoteKeepsTheNextOne(R.id.fg_extend_extend_datetime_picker, R.id.fg_extend_add_price_result_tv, end, 60);

        ExtendFragment fragment = (ExtendFragment) activity.getCurrentFragment();
        // isExtendable is private, so it is reached by reflection and called on the live fragment.
        Method isExtendable = ExtendFragment.class.getDeclaredMethod("isExtendable");
        isExtendable.setAccessible(true);
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now about 08:00, so today's noon lies ahead.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // If UTC is 15 h now, (8 − 15 + 36) % 24 − 12 = 5 − 12 = −7, and GMT−07:00 gives 08 h
            // local. The +36 keeps the % operand positive, and −12 keeps the offset within
            // −12..+11.
            int offset = (8 - utcHour + 36) % 24 - 12;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            // Started yesterday at 12:10 and ends today at 12:30; with local time near 08:00, the
            // rental is running and not yet over.
            assertEquals(true, window(fragment, isExtendable, -1, 10, 0, 30, null));
            // A start of today 12:10 is still ahead of 08:00, so the rental has not started.
            assertEquals(false, window(fragment, isExtendable, 0, 10, 0, 50, "아직 대여가 시작되지 않았습니다."));
            // The end of yesterday 12:50 is already past.
            assertEquals(false, window(fragment, isExtendable, -1, 10, -1, 50, "반납 시간이 지나 연장할 수 없습니다."));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The new start snaps to 10 minutes before the booked start, or to about 20 minutes from now. */
    @Test
    public void moveEarlierRules() throws Exception {
        open("driver4");
        bridge(b -> b.VehicleMoveTo("70004"));
        waitFor(() -> activity.getCurrentFragment() instanceof MoveReservationToFragment
                && text(R.id.fg_reservation_renew_add_time_result_tv).length() > 0, 15000);
        // The booked start comes from the global response filled when the screen loaded.
        Calendar start = DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime);
        // Steps of −60: quotes for 60 and then 120 minutes earlier, and the second must read
        // 36,000원.
        lateQuoteKeepsTheNextOne(R.id.fg_reservation_renew_move_to_datetime_picker, R.id.fg_reservation_renew_add_price_result_tv,
                DateUtil.toApiFormat(start), -60);
        // A day later is not earlier at all, so the picker snaps back to 10 minutes before the
        // booked start.
        day(R.id.fg_reservation_renew_move_to_datetime_picker, 1);
        start.add(Calendar.MINUTE, -10);
        assertEquals(DateUtil.toApiFormat(start), picker(R.id.fg_reservation_renew_move_to_datetime_picker));

        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 20);
        // A day back can land before now, so the picker snaps to about 20 minutes from now. Only
        // yyyyMMddHHm is compared, and now is read both before and after the turn in case a
        // ten-minute boundary passes in between.
        String from = DateUtil.toApiFormat(soon).substring(0, 11);
        day(R.id.fg_reservation_renew_move_to_datetime_picker, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.MINUTE, 20);
        String picked = picker(R.id.fg_reservation_renew_move_to_datetime_picker).substring(0, 11);
        assertTrue(picked, picked.equals(from) || picked.equals(DateUtil.toApiFormat(to).substring(0, 11)));

        // driver9's reservation 70008 starts 10 minutes after the server's start slot.
        Object first = activity.getCurrentFragment();
        open("driver9");
        bridge(b -> b.VehicleMoveTo("70008"));
        // Waits for a new fragment instance, since the previous move screen is also a
        // MoveReservationToFragment.
        waitFor(() -> activity.getCurrentFragment() instanceof MoveReservationToFragment && activity.getCurrentFragment() != first, 15000);
        activity.getCurrentFragment().getView().findViewById(R.id.fg_reservation_renew_finalization_btn).performClick();
        // The refusal shows as text on the screen, and the assert below checks that no dialog
        // opened.
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("대여 시작 20분 전까지만 앞당길 수 있습니다."), 2000);
        assertEquals("", dialogTexts());

        // A reservation the server can't find for driver9 (it is driver4's): a tap on finalize does nothing.
        Object second = activity.getCurrentFragment();
        bridge(b -> b.VehicleMoveTo("70004"));
        waitFor(() -> activity.getCurrentFragment() instanceof MoveReservationToFragment && activity.getCurrentFragment() != second
                && activity.getCurrentFragment().getView() != null, 15000);
        // Checked as the disabled state, so no request can start from this screen.
        assertFalse(activity.getCurrentFragment().getView().findViewById(R.id.fg_reservation_renew_finalization_btn).isEnabled());
    }

    /**
     * Picks from plus step minutes, and once its quote is on its way back, from plus twice step: the
     * late quote must not stop the second one (car 3 costs 3,000원 a 10 minutes).
     */
    private void lateQuoteKeepsTheNextOne(int picker, int price, String from, int step) throws Exception {
        Calendar first = DateUtil.fromApiFormat(from);
        first.add(Calendar.MINUTE, step);
        choose(picker, first);
        // Lets a worker post the first quote's answer to the main looper without running it, so
        // the second pick happens while that answer is still pending.
        waitForAPost();
        first.add(Calendar.MINUTE, step);
        choose(picker, first);
        // Only the second pick's price, at twice the step, may end up shown.
        waitFor(() -> "36,000원".equals(text(price)), 5000);
    }

    private Boolean window(ExtendFragment fragment, Method isExtendable, int startDays, int startMinute,
                           int endDays, int endMinute, String warning) throws Exception {
        // isExtendable reads these shared request fields, so they are set just before each
        // reflective call.
        GlobalData.beforeExtendReservationRequest.StartDateTime = noon(startDays, startMinute);
        GlobalData.beforeExtendReservationRequest.EndDateTime = noon(endDays, endMinute);
        Boolean result = (Boolean) isExtendable.invoke(fragment);
        if (warning != null) {
            // A refusal also puts a warning on screen; waiting for it makes sure the shown text
            // belongs to this case.
            waitFor(() -> texts(activity.getWindow().getDecorView()).contains(warning), 2000);
        }
        return result;
    }

    /** 12:minute of today plus days, in the default zone. */
    private static String noon(int days, int minute) {
        // Built in the default zone at call time, so the zone set in extendRules applies.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("yyyyMMddHHmm").format(c.getTime());
    }

    private void open(String user) throws Exception {
        // The activity is started only once; later calls reuse it.
        if (activity == null) {
            activity = start();
        }
        // Each call logs in again, so a test can switch drivers on the same activity.
        login(activity, user);
    }

    private void bridge(Consumer<JavaScriptInterface> call) throws Exception {
        // Each call gets a new bridge object bound to the activity, as the page's script reaches
        // it.
        fromPage(() -> call.accept(new JavaScriptInterface(activity)));
    }

    /** The reservation's start and end as the server has them now. */
    private static String[] server(long id) throws Exception {
        // The app's own workers fill the same shared response: ask again until this one's answer is read.
        String[][] times = new String[1][];
        // The query runs on the test thread. A response counts only when it has this id and an end
        // time, because the app's own requests may have filled the shared field with another
        // reservation.
        waitFor(() -> {
            boolean ok = HTTPController.DPCSA_InquireReservationInfo(id);
            ReservationInformationResponse response = GlobalData.reservationInformationResponse;
            if (ok && response != null && response.ReservationID == id && response.EndDateTime != null) {
                times[0] = new String[]{response.StartDateTime, response.EndDateTime};
            }
            return times[0] != null;
        }, 10000);
        return times[0];
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String picker(int host) {
        View root = activity.findViewById(host);
        DatePicker date = root.findViewById(R.id.ic_datetime_picker_date_picker);
        TimePicker time = root.findViewById(R.id.ic_datetime_picker_time_picker);
        // The minute wheel counts ten-minute steps, so its value times 10 gives the minute; wheel
        // value 3 is :30.
        return String.format("%04d%02d%02d%02d%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth(),
                time.getHour(), time.getMinute() * 10);
    }

    private void choose(int host, Calendar c) {
        pick(activity.getWindow().getDecorView(), host, c);
    }

    /** Turns the picker's day wheel by days. */
    private void day(int host, int days) {
        DatePicker date = activity.findViewById(host).findViewById(R.id.ic_datetime_picker_date_picker);
        Calendar c = Calendar.getInstance();
        // Moving the date through Calendar makes month and year boundaries roll over; for example,
        // Jan 31 plus 1 gives Feb 1.
        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        c.add(Calendar.DATE, days);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        idle();
    }
}
