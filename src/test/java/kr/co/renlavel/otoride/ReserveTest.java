/*
 * Exercises the reservation flow under Robolectric. Each test logs in, opens the reserve tab, sets
 * the rent and return pickers, searches vehicles, opens a car's confirm screen and finalizes.
 * Other tests check the vehicle cell's time graph and DateUtil's formats directly. The LastWebView
 * shadow, registered in @Config, records the WebView that loaded last, so a test can reach a popup
 * page that no fragment exposes and drive its WebViewClient by hand. The helpers chain: reserveTab
 * starts and logs in, search returns the list, cell finds a row by plate, and confirmScreen opens
 * the confirm fragment.
 */
package kr.co.renlavel.otoride;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kr.co.renlavel.otoride.fragment.MyPageFragment;
import kr.co.renlavel.otoride.fragment.ReservationConfirmFragment;
import kr.co.renlavel.otoride.fragment.ReservationFragment;
import kr.co.renlavel.otoride.fragment.VehicleDetailViewFragment;
import kr.co.renlavel.otoride.fragment.VehicleSelectionFragment;
import kr.co.renlavel.otoride.fragment.WebViewFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.HTTPRequester;
import kr.co.renlavel.otoride.model.ReservedDateTimeBlock;
import kr.co.renlavel.otoride.model.VehicleItem;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.viewholder.VehicleCellViewHolder;

import static kr.co.renlavel.otoride.AppDriver.idle;
import static kr.co.renlavel.otoride.AppDriver.pick;
import static kr.co.renlavel.otoride.AppDriver.texts;
import static kr.co.renlavel.otoride.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 reserve a car and J7 the vehicle detail page, as driver2 (RES_TYPE A); nolicense / nocard for the gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ReserveTest.LastWebView.class)
public class ReserveTest {

    /** The engine's part: remembers the web view that loaded last, so a run can call its client. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        /**
         * Static and set on each two-argument loadUrl. Tests set it to null before the step they
         * wait on, so a view from an earlier load cannot satisfy the wait.
         */
        static WebView last;
        /**
         * The real WebView behind this shadow, filled in by Robolectric.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // The shadow's own handling runs first, so getLastLoadedUrl still reports this load.
            super.loadUrl(url, headers);
            last = real;
        }
    }

    /**
     * Returns one day ahead at hour:00. Seconds and milliseconds are kept from now, so two calls
     * match to the minute but not always to the millisecond.
     */
    private static Calendar tomorrow(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    private static String screen(ActivityMainFragment activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Starts the app, logs in as user and selects the reserve tab. It asserts that the reservation
     * fragment is current before returning.
     */
    private static ActivityMainFragment reserveTab(String user) throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        AppDriver.login(activity, user);
        activity.selectTab(Tabs.RESERVE);
        idle();
        assertTrue(activity.getCurrentFragment() instanceof ReservationFragment);
        return activity;
    }

    /** Searches with the pickers as they stand (from, to: null keeps them) and waits for the vehicle list. */
    private static ListView search(ActivityMainFragment activity, Calendar from, Calendar to) throws Exception {
        View view = activity.getCurrentFragment().getView();
        // to is read only when from is non-null, so callers pass both dates or neither.
        if (from != null) {
            pick(view, R.id.fg_reservation_rent_datetime_picker, from);
            pick(view, R.id.fg_reservation_return_datetime_picker, to);
        }
        view.findViewById(R.id.fg_reservation_vehicle_selection_btn).performClick();
        // Waits only until the selection fragment has a list adapter; a caller that needs laid-out
        // rows waits again.
        waitFor(() -> activity.getCurrentFragment() instanceof VehicleSelectionFragment
                && ((ListView) activity.findViewById(R.id.fg_reservation_vehicle_lv)).getAdapter() != null, 10000);
        return activity.findViewById(R.id.fg_reservation_vehicle_lv);
    }

    /**
     * Builds each row afresh through getView with no convertView, so the returned view is not the
     * one on screen. It throws an AssertionError naming the plate when no row contains it.
     */
    private static View cell(ListView list, String number) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, list);
            if (texts(cell).contains(number)) {
                return cell;
            }
        }
        throw new AssertionError("no vehicle " + number);
    }

    /**
     * Taps the row's reserve image, pauses 100 ms, then waits up to 10 s for the confirm fragment
     * and returns its view.
     */
    private static View confirmScreen(ActivityMainFragment activity, View cell) throws Exception {
        cell.findViewById(R.id.view_holder_vehicle_cell_reserve_img).performClick();
        AppDriver.pause(100);
        waitFor(() -> activity.getCurrentFragment() instanceof ReservationConfirmFragment, 10000);
        return activity.getCurrentFragment().getView();
    }

    @Test
    public void driver2ReservesACarAndSeesTheReservationList() throws Exception {
        ActivityMainFragment activity = reserveTab("driver2");
        View reserve = activity.getCurrentFragment().getView();
        assertTrue(screen(activity).contains("업무용")); // RES_TYPE A: a label instead of the purpose radios
        assertEquals(View.GONE, reserve.findViewById(R.id.fg_reservation_radio_group).getVisibility());

        Calendar from = tomorrow(10), to = tomorrow(12);
        pick(reserve, R.id.fg_reservation_rent_datetime_picker, from);
        pick(reserve, R.id.fg_reservation_return_datetime_picker, to);
        // From 10:00 to 12:00 the period text reads 2시간.
        assertEquals("2시간", ((TextView) reserve.findViewById(R.id.fg_reservation_rental_period_tv)).getText().toString());
        ListView list = search(activity, null, null);
        waitFor(() -> list.getChildCount() > 0, 5000);
        StartApp.screenshot(activity.getWindow().getDecorView(), "reserve_vehicle_list");

        // This span offers four vehicles.
        assertEquals(4, list.getAdapter().getCount());
        String car = texts(cell(list, "12가3456"));
        // The row for the plate must show the model, parking spot, rental price and per-km price.
        assertTrue(car, car.contains("아반떼") && car.contains("B2층A구역") && car.contains("24,000원") && car.contains("150원/km"));

        View confirm = confirmScreen(activity, cell(list, "12가3456"));
        String shown = screen(activity);
        assertTrue(shown, shown.contains("업무용 예약 확인") && shown.contains("24,000원") && shown.contains("2,400원"));
        assertFalse(shown, shown.contains("반납 연장")); // the card's extend button is the smart key's only
        ((EditText) confirm.findViewById(R.id.fg_reservation_confirm_et)).setText("거래처 방문");
        ((EditText) confirm.findViewById(R.id.fg_reservation_confirm_copeople_et)).setText("driver1");
        ((CheckBox) confirm.findViewById(R.id.fg_reservation_confirm_agreement_checkbox)).setChecked(true);
        // After purpose, co-driver and agreement are filled, the finalize button shows as
        // selected.
        assertTrue(confirm.findViewById(R.id.fg_reservation_confirm_reservation_finalization_btn).isSelected());
        StartApp.screenshot(activity.getWindow().getDecorView(), "reserve_confirm");
        confirm.findViewById(R.id.fg_reservation_confirm_reservation_finalization_btn).performClick();
        idle();
        // Cleared just before the confirming tap, so the wait below sees only web views loaded
        // after it.
        LastWebView.last = null;
        AppDriver.clickDialogButton("확인"); // 진행하시겠습니까?

        // Before, CallbackTerminal polls (pending, then 0), Complete, then the result popup's page.
        waitFor(() -> LastWebView.last != null && shadowOf(LastWebView.last).getLastLoadedUrl().contains("ReservationPoppup?num="), 20000);
        WebView popup = LastWebView.last;
        String url = shadowOf(popup).getLastLoadedUrl();
        // The id is everything after "num=". For example, ".../ReservationPoppup?num=123" gives
        // 123; any further parameter would make parseLong throw.
        long id = Long.parseLong(url.substring(url.indexOf("num=") + 4));
        assertEquals(id, Constants.session.getReservationId());
        System.out.println("reserved " + id + " " + DateUtil.toApiFormat(from) + "-" + DateUtil.toApiFormat(to));
        // No engine loads the page, so the page start is reported to the client by hand, and the
        // client shows the result dialog.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, url, null);
        idle();
        // The page redirects, so it starts once more: the same dialog stays.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, url + "&redirected=1", null);
        idle();
        // Confirming the result dialog leads to a web view fragment that opens the reservation
        // list page.
        AppDriver.clickDialogButton("확인");
        assertTrue(activity.getCurrentFragment() instanceof WebViewFragment);
        WebView page = activity.getCurrentFragment().getView().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/Reservation/ReservationList"));

        // The span is taken now: the same search offers car 1 no more.
        activity.selectTab(Tabs.RESERVE);
        idle();
        View taken = cell(search(activity, from, to), "12가3456");
        // The taken car is still listed, but its reserve button is disabled.
        assertFalse(taken.findViewById(R.id.view_holder_vehicle_cell_reserve_img).isEnabled());
    }

    @Test
    public void reserveTapLeavesTheScreenFreeWhileTheServerIsAsked() throws Exception {
        // While another thread holds the HTTPRequester class lock for 3 s, tapping reserve must
        // return within 1.5 s. The confirm screen must still appear within 10 s.
        ActivityMainFragment activity = reserveTab("driver2");
        View car = cell(search(activity, tomorrow(18), tomorrow(20)), "34나5678");
        // A slow server: another request holds the line for 3 s.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (HTTPRequester.class) {
                held.countDown();
                // An interrupt ends the sleep early and releases the lock.
                try { Thread.sleep(3000); } catch (InterruptedException e) { }
            }
        }).start();
        // The latch makes sure the lock is held before the tap, not taken after it.
        held.await();
        long tapped = System.currentTimeMillis();
        car.findViewById(R.id.view_holder_vehicle_cell_reserve_img).performClick();
        AppDriver.pause(100);
        assertTrue(System.currentTimeMillis() - tapped < 1500);
        waitFor(() -> activity.getCurrentFragment() instanceof ReservationConfirmFragment, 10000);
    }

    /**
     * Takes API-format start and end strings in pairs. An even count is required: three strings
     * size the array to 1 and then index 1 at i = 2. No arguments give an empty array with
     * IsReservation still "Y".
     */
    private static VehicleItem vehicle(String... spans) {
        VehicleItem item = new VehicleItem();
        item.IsReservation = "Y";
        item.ReservationInfo = new ReservedDateTimeBlock[spans.length / 2];
        for (int i = 0; i < spans.length; i += 2) {
            item.ReservationInfo[i / 2] = new ReservedDateTimeBlock();
            item.ReservationInfo[i / 2].StartDateTime = spans[i];
            item.ReservationInfo[i / 2].EndDateTime = spans[i + 1];
        }
        return item;
    }

    /** The time of the last date button the graph shows: its axis's right edge. */
    private static long axisEnd(View cell) {
        long end = 0;
        for (int id : new int[]{R.id.date0Btn, R.id.date1Btn, R.id.date2Btn, R.id.date3Btn, R.id.date4Btn, R.id.date5Btn}) {
            View button = cell.findViewById(id);
            // Each button's tag holds a Long time in milliseconds. Hidden buttons are skipped, and
            // with none visible the result is 0.
            end = button.getVisibility() == View.VISIBLE ? Math.max(end, (Long) button.getTag()) : end;
        }
        return end;
    }

    @Test
    public void timeGraphFollowsEachNewRequest() throws Exception {
        // The view holder is built directly on a started activity, with no list around it. bind is
        // given the vehicle and the requested start and end in API format.
        VehicleCellViewHolder cell = new VehicleCellViewHolder(AppDriver.start());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        TextView first = cell.view.findViewById(R.id.date0Btn);
        // A reservation from 00:00 marks the first button, 00:00.
        cell.bind(vehicle("202501010000", "202501010100"), "202501010800", "202501010900");
        cell.reservationStatusBar.draw(canvas);
        // Compound drawable index 1 is the top drawable, the mark on a date button.
        assertTrue(first.getCompoundDrawables()[1] != null);

        // Another car, 20:00 to 02:00: the graph is drawn again, 00:00 loses its mark, the axis reaches 02:00.
        shadowOf(cell.reservationStatusBar).clearWasInvalidated();
        cell.bind(vehicle(), "202501012000", "202501020200");
        assertTrue(shadowOf(cell.reservationStatusBar).wasInvalidated());
        cell.reservationStatusBar.draw(canvas);
        assertNull(first.getCompoundDrawables()[1]);
        // Checked with >= because the axis may run past the requested end.
        assertTrue(axisEnd(cell.view) >= DateUtil.fromApiFormat("202501020200").getTimeInMillis());

        // Six days: the axis reaches the end.
        cell.bind(vehicle(), "202501011000", "202501071000");
        assertTrue(axisEnd(cell.view) >= DateUtil.fromApiFormat("202501071000").getTimeInMillis());
    }

    @Test
    public void vehicleImageOpensTheDetailPage() throws Exception {
        ActivityMainFragment activity = reserveTab("driver2");
        ListView list = search(activity, null, null);
        cell(list, "34나5678").findViewById(R.id.ic_vehicle_cell_top_img).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof VehicleDetailViewFragment);
        WebView page = activity.getCurrentFragment().getView().findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.toLowerCase().contains("/reservation/carinfo?ckey=2"));
        shadowOf(page).getWebViewClient().onPageFinished(page, url); // the engine's part: the title follows the page
        idle();
        assertTrue(screen(activity).contains("차량 정보"));
        StartApp.screenshot(activity.getWindow().getDecorView(), "vehicle_detail");
    }

    @Test
    public void dateUtilSpeaksTheApiFormatAndDisplayTexts() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the millisecond round trip through the API
        // format compares equal.
        c.clear();
        c.set(2026, Calendar.DECEMBER, 13, 9, 50);
        assertEquals("202612130950", DateUtil.toApiFormat(c));
        assertEquals(c.getTimeInMillis(), DateUtil.fromApiFormat("202612130950").getTimeInMillis());
        Calendar midnight = DateUtil.fromApiFormat("202612130000");
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        assertNull(DateUtil.fromApiFormat(""));
        // An empty or null string gives null rather than throwing.
        assertNull(DateUtil.fromApiFormat(null));

        assertEquals("12월 13일 (일요일)", DateUtil.toMonthDateLongWeekDay(c));
        assertEquals("09:50", DateUtil.toHourMinute(c));
        assertEquals("2026년 12월 13일 (일요일) 09:50", DateUtil.toYearMonthDateLongWeekDayHourMinute(c));
        Calendar later = (Calendar) c.clone();
        // Equal instants read "0분".
        assertEquals("0분", DateUtil.toDisplayDifference(null, c, later));
        later.add(Calendar.MINUTE, 30);
        assertEquals("30분", DateUtil.toDisplayDifference(null, c, later));
        // The added minutes are 30 + 1440 + 120 = 1590 in all, which is 1 day, 2 hours and 30
        // minutes.
        later.add(Calendar.MINUTE, 24 * 60 + 120);
        assertEquals("1일 2시간 30분", DateUtil.toDisplayDifference(null, c, later));
        // The BigDecimal variant must give the same text as the plain one.
        assertEquals("1일 2시간 30분", DateUtil.toDisplayDifferenceBigDecimal(null, c, later));
    }

    @Test
    public void pickersSnapToTenMinutesAndKeepThirtyMinutesAndARefusedTimeStays() throws Exception {
        ActivityMainFragment activity = reserveTab("driver2");
        View reserve = activity.getCurrentFragment().getView();
        View rentHost = reserve.findViewById(R.id.fg_reservation_rent_datetime_picker);
        TimePicker rentTime = rentHost.findViewById(R.id.ic_datetime_picker_time_picker);
        // The TimePicker's minute column is found by its platform id. Six displayed values mean
        // the column's value is a step index, not minutes.
        NumberPicker minute = rentTime.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
        assertEquals(Arrays.asList("00", "10", "20", "30", "40", "50"), Arrays.asList(minute.getDisplayedValues()));

        // A rent time in the past is set back to the earliest one: 6..15 minutes ahead, on a 10-minute step.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        long now = System.currentTimeMillis();
        DatePicker rentDate = rentHost.findViewById(R.id.ic_datetime_picker_date_picker);
        // updateDate goes through the date listener, which resets the rent to the earliest allowed
        // time.
        rentDate.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        idle();
        Calendar rent = DateUtil.fromApiFormat(apiOf(rentHost));
        long ahead = rent.getTimeInMillis() - now;
        // The check accepts 5 to 16 minutes ahead, one minute wider on each side than the stated 6
        // to 15.
        assertTrue(ahead + " ms", ahead >= 5 * 60000 && ahead <= 16 * 60000);
        assertEquals(0, rent.get(Calendar.MINUTE) % 10);

        // A return less than 30 minutes after the rent is set to rent + 30.
        pick(reserve, R.id.fg_reservation_rent_datetime_picker, tomorrow(9));
        pick(reserve, R.id.fg_reservation_return_datetime_picker, tomorrow(9));
        // With rent and return both tomorrow at 09:00, the return reads as that date's 8 digits
        // followed by 0930.
        assertEquals(DateUtil.toApiFormat(tomorrow(9)).substring(0, 8) + "0930", apiOf(reserve.findViewById(R.id.fg_reservation_return_datetime_picker)));
        assertEquals("30분", ((TextView) reserve.findViewById(R.id.fg_reservation_rental_period_tv)).getText().toString());

        // A time the server refuses (set without the picker's listener) gives reservation_msg_000 and no list.
        rentDate.init(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), null);
        // init with a null listener leaves yesterday in the picker with no reset, so the search
        // sends a past rent time.
        reserve.findViewById(R.id.fg_reservation_vehicle_selection_btn).performClick();
        waitFor(() -> screen(activity).contains("예약 시간이 올바르지 않습니다"), 10000);
        // The refusal keeps the reservation fragment in place; no vehicle list opens.
        assertTrue(activity.getCurrentFragment() instanceof ReservationFragment);
    }

    private static String apiOf(View host) {
        DatePicker d = host.findViewById(R.id.ic_datetime_picker_date_picker);
        TimePicker t = host.findViewById(R.id.ic_datetime_picker_time_picker);
        // DatePicker months start at 0, so 1 is added. The minute value is a step index that is
        // multiplied by 10, so index 3 gives "30".
        return String.format("%04d%02d%02d%02d%02d", d.getYear(), d.getMonth() + 1, d.getDayOfMonth(), t.getHour(), t.getMinute() * 10);
    }

    @Test
    public void withoutLicenseOrCardTheSearchSendsToMyPage() throws Exception {
        // Each pair holds a user and the dialog text expected for that user's missing record.
        for (String[] user : new String[][]{{"nolicense", "운전면허 정보가 등록되지 않았습니다"}, {"nocard", "결제 카드가 등록되지 않았습니다"}}) {
            ActivityMainFragment activity = reserveTab(user[0]);
            activity.getCurrentFragment().getView().findViewById(R.id.fg_reservation_vehicle_selection_btn).performClick();
            idle();
            assertTrue(AppDriver.dialogTexts(), AppDriver.dialogTexts().contains(user[1]));
            AppDriver.clickDialogButton("확인");
            assertTrue(activity.getCurrentFragment() instanceof MyPageFragment);
            // Confirming the dialog opens MyPageFragment and moves the tab bar to position 3.
            assertEquals(3, ((TabLayout) activity.findViewById(R.id.fg_main_tabs)).getSelectedTabPosition());
        }
    }

    @Test
    public void confirmChecksCoDriverAgreementPurposePriceAndServerRefusal() throws Exception {
        ActivityMainFragment activity = reserveTab("driver2");
        View confirm = confirmScreen(activity, cell(search(activity, tomorrow(16), tomorrow(17)), "12가3456"));
        EditText coDriver = confirm.findViewById(R.id.fg_reservation_confirm_copeople_et);
        View register = confirm.findViewById(R.id.fg_reservation_confirm_driver_register_btn);
        View finalize = confirm.findViewById(R.id.fg_reservation_confirm_reservation_finalization_btn);

        coDriver.setText("driver2");
        register.performClick();
        idle();
        assertTrue(screen(activity).contains("본인은 동반 운전자로 등록할 수 없습니다."));
        // Entering one's own id is refused, and the field is cleared.
        assertEquals("", coDriver.getText().toString());
        coDriver.setText("nobody");
        // The keyboard's search action on the field checks the id the same way the register button
        // does.
        coDriver.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(screen(activity).contains("등록되지 않은 아이디입니다."));
        assertEquals("", coDriver.getText().toString());
        coDriver.setText("driver1");
        register.performClick();
        idle();
        assertTrue(screen(activity).contains("driver1님이 동반 운전자로 등록되었습니다."));
        // A known id is accepted and kept in the field.
        assertEquals("driver1", coDriver.getText().toString());

        finalize.performClick();
        idle();
        // Agreement is checked before purpose: with neither set, the agreement message comes
        // first.
        assertTrue(screen(activity).contains("약관에 동의해 주세요."));
        ((CheckBox) confirm.findViewById(R.id.fg_reservation_confirm_agreement_checkbox)).setChecked(true);
        finalize.performClick();
        idle();
        assertTrue(screen(activity).contains("운행 목적을 입력해 주세요."));
        ((EditText) confirm.findViewById(R.id.fg_reservation_confirm_et)).setText("출장");

        // The price follows a time change (1 h → 2 h on car 1 at 2,000원 per 10 minutes), also when
        // the quote of a choice in between comes back after the next choice.
        Calendar between = tomorrow(17);
        between.add(Calendar.MINUTE, 30);
        pick(confirm, R.id.fg_reservation_confirm_return_datetime_picker, between);
        // The 17:30 quote is sent before 18:00 is picked, so the final price must match 18:00
        // whatever order the replies arrive in.
        AppDriver.waitForAPost();
        pick(confirm, R.id.fg_reservation_confirm_return_datetime_picker, tomorrow(18));
        waitFor(() -> screen(activity).contains("24,000원") && screen(activity).contains("2,400원"), 10000);

        // A span car 1 already has today (driver1's reservation): the server refuses with its detail.
        Calendar soon = Calendar.getInstance();
        pick(confirm, R.id.fg_reservation_confirm_datetime_picker, soon);
        soon.add(Calendar.MINUTE, 40);
        // Rent now and return 40 minutes later, a span the comment above says car 1 already holds.
        pick(confirm, R.id.fg_reservation_confirm_return_datetime_picker, soon);
        finalize.performClick();
        idle();
        // The first confirm answers the proceed question; the server's refusal then arrives as a
        // second dialog.
        AppDriver.clickDialogButton("확인");
        waitFor(() -> AppDriver.dialogTexts().contains("선택한 시간에 이미 예약이 있습니다."), 10000);
        AppDriver.clickDialogButton("확인");

        // A tap on a link of the terms text opens that agreement page in the app.
        TextView terms = confirm.findViewById(R.id.fg_reservation_confirm_agreement_tv);
        // The offset is 2 characters into the link text, so the touch lands inside its span rather
        // than on its edge.
        int at = terms.getText().toString().indexOf("자동차 대여 약관") + 2;
        float x = terms.getTotalPaddingLeft() + terms.getLayout().getPrimaryHorizontal(at);
        // y is 2 pixels below the top of the line that holds the offset, so the point falls on
        // that line of text.
        float y = terms.getTotalPaddingTop() + terms.getLayout().getLineTop(terms.getLayout().getLineForOffset(at)) + 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point make one tap on the text view.
            terms.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
        assertTrue(activity.getCurrentFragment() instanceof WebViewFragment);
        WebView page = activity.getCurrentFragment().getView().findViewById(R.id.webview);
        // The tapped link opens the rental terms page in an in-app web view.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/customer/carclause"));
    }
}
