package kr.co.renlavel.otoride;

import android.content.Context;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;


import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.HTTPRequester;
import kr.co.renlavel.otoride.lib.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the web jobs rest on: page titles, the session text, the login cookie and the server requests. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    /**
     * The Robolectric application supplies both the string resources for the expected titles and
     * the context given to the gateway and the controller.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the theme's title, or null when getTitleTheme finds no theme, so that unknown pages
     * can be checked with assertNull.
     */
    private String title(String path) {
        WebPageURLGateway.Theme theme = WebPageURLGateway.getTitleTheme(context, Constants.serverAddress + path);
        return theme == null ? null : theme.title;
    }

    @Test
    public void pageUrlsMapToTitleThemes() {
        assertEquals(context.getString(R.string.title_notice), title("/Customer/Notice"));
        assertEquals(context.getString(R.string.title_phone_number_authentication), title("/mypage/changehpconfirm"));
        assertEquals(context.getString(R.string.title_change_password_phone), title("/mypage/changehp"));
        assertEquals(context.getString(R.string.title_privacy), title("/mypage/nicecardedit"));
        assertEquals(context.getString(R.string.title_modify_payment_info), title("/mypage/membercardedit"));
        assertEquals(context.getString(R.string.title_reservation_history), title("/reservation/reservationlist"));
        // A path that no rule matches must give no theme, not a default one.
        assertNull(title("/unknown/page"));

        // The query string ckey=3 must not stop the car-info page from being matched.
        WebPageURLGateway.Theme car = WebPageURLGateway.getTitleTheme(context, Constants.serverAddress + "/reservation/carinfo?ckey=3");
        assertEquals(context.getString(R.string.title_car_info), car.title);
        assertEquals(Tabs.NONE, car.tabs);
        assertTrue(car.isBackEnable);
        assertEquals(0, car.backResId);

        // The home rule must also match a bare /main with a query and a login address that ends in
        // '#': all three give the home tabs, no back button and the home title image.
        for (String home : new String[]{"/main/index", "/main?x=1", "/member/login#"}) {
            WebPageURLGateway.Theme theme = WebPageURLGateway.getTitleTheme(context, Constants.serverAddress + home);
            assertEquals(home, Tabs.HOME, theme.tabs);
            assertFalse(home, theme.isBackEnable);
            assertEquals(home, R.drawable.home_title, theme.backResId);
        }
        // A bare /mypage and any page below it share the My Page title and tabs.
        for (String myPage : new String[]{"/mypage", "/mypage/index", "/mypage/coupon"}) {
            WebPageURLGateway.Theme theme = WebPageURLGateway.getTitleTheme(context, Constants.serverAddress + myPage);
            assertEquals(myPage, context.getString(R.string.main_mypage), theme.title);
            assertEquals(myPage, Tabs.MY_PAGE, theme.tabs);
        }
    }

    @Test
    public void sessionTextFillsTheSessionAndNullClearsIt() {
        Session session = new Session();
        // COMPLEX_STATE "TRUE" is expected to read as false and COMPANY_STATE "true" as true.
        // LISENCE_STATE and CARD_STATE are strings in the text but come back as ints.
        session.setBasicInformation("{\"USER_SEQ\":\"1001\",\"USER_ID\":\"driver1\",\"NAME\":\"김하늘\",\"COMPLEX_STATE\":\"TRUE\","
                + "\"COMPANY_STATE\":\"true\",\"LISENCE_STATE\":\"0\",\"CARD_STATE\":\"1\",\"RES_TYPE\":\"A\",\"TOKEN\":\"t1\"}");
        assertEquals(1001, session.getUserSeq());
        assertEquals("driver1", session.getUserId());
        assertEquals("김하늘", session.getUserName());
        assertFalse(session.isComplexState());
        assertTrue(session.isCompanyState());
        assertEquals(0, session.getLicenseState());
        assertEquals(1, session.getCardState());
        assertEquals("A", session.getUserType());
        assertEquals("t1", session.getToken());

        // Null input must clear the fields: the id goes back to null and the seq to 0.
        session.setBasicInformation(null);
        assertNull(session.getUserId());
        assertEquals(0, session.getUserSeq());
    }

    @Test
    public void sessionTextWithAnEmptyValueOrNullNumberIsReadToTheEnd() {
        Session session = new Session();
        // An empty TEL value and a JSON null RF_STATE sit before USER_ID. The id after them must
        // still be read, and the null number must come back as 0.
        session.setBasicInformation("{\"USER_SEQ\":\"1001\",\"TEL\":\"\",\"RF_STATE\":null,\"USER_ID\":\"driver1\"}");
        assertEquals("", session.getTelNumber());
        assertEquals(0, session.getRfState());
        assertEquals("driver1", session.getUserId());
    }

    /** A GET with no payload goes as a GET: the login page answers with its form, not a failed sign-in. */
    @Test
    public void getWithNoPayloadIsSentAsAGet() throws Exception {
        StandInServerProcess.start();
        String page = HTTPRequester.requestHTTP(Constants.serverAddress + "member/login", HTTPRequester.HTR_GET, null, null);
        assertTrue(page, page.contains("<form"));
        assertFalse(page, page.contains("일치하지 않습니다"));
    }

    @Test
    public void loginCookieIsDecodedFromAmongOthersAndABadOneLogsOut() throws Exception {
        StandInServerProcess.start();
        AppDriver.useThisTestsCookieManager();
        CookieManager cookies = CookieManager.getInstance();
        String page = Constants.serverAddress + "member/login";
        // A lang cookie is set first, so the login cookie has to be picked out from among other
        // cookies.
        cookies.setCookie(page, "lang=ko");
        cookies.setCookie(page, AppDriver.loginCookie("nolicense", "pass1234"));
        Constants.updateSession();
        assertEquals("nolicense", Constants.session.getUserId());
        // Both numbers come from the fields the server put into nolicense's encrypted cookie.
        assertEquals(1003, Constants.session.getUserSeq());
        assertEquals(0, Constants.session.getLicenseState());

        // A login cookie that does not decode must leave the session with no user.
        cookies.setCookie(page, "GCS_MOBILE_USER=bm90IGEgY29va2ll");
        Constants.updateSession();
        assertNull(Constants.session.getUserId());

        cookies.setCookie(page, "GCS_MOBILE_USER=");
        Constants.updateSession();
        assertNull(Constants.session.getUserId());
        // An empty login cookie must also remove every cookie for the login page, lang included.
        assertNull(cookies.getCookie(page));
    }

    /** The smart key's worker and the return screen ask at the same time: each must read its own answer. */
    @Test
    public void twoRequestsAtOnceEachGetTheirOwnAnswer() throws Exception {
        StandInServerProcess.start();
        AppDriver.useThisTestsCookieManager();
        CookieManager.getInstance().setCookie(Constants.serverAddress + "member/login", AppDriver.loginCookie("driver1", "pass1234"));
        Constants.updateSession();
        // The controller's static requests need a context before the threads call them.
        HTTPController.setContext(context);
        // The pair is repeated 20 times so that the two requests are likely to overlap at least
        // once.
        for (int pair = 0; pair < 20; pair++) {
            // Each thread stores its result in an AtomicBoolean, and the main thread reads it
            // after join.
            AtomicBoolean parking = new AtomicBoolean(), reservation = new AtomicBoolean();
            Thread returnScreen = new Thread(() -> parking.set(HTTPController.DPCSA_InquireParkingInfo() && GlobalData.parkingInfoResponse.PFList != null));
            // Each check reads a different GlobalData response, so if one thread got the other's
            // answer, its field would be missing or wrong. 70001 is the id this test expects for
            // driver1's current reservation.
            Thread smartKey = new Thread(() -> reservation.set(HTTPController.DPCSA_RequestReservationID() && GlobalData.reservationIdResponse.ReservationID == 70001L));
            returnScreen.start();
            smartKey.start();
            returnScreen.join();
            smartKey.join();
            assertTrue("pair " + pair + ": parking info", parking.get());
            assertTrue("pair " + pair + ": reservation id", reservation.get());
        }
    }
}
