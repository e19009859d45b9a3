/*
 * Chooses the navigation bar setup for a web page by lowercasing its URL and testing it against
 * path fragments in a fixed order; the first match builds and returns a new Theme. Theme objects
 * are configured by chaining setBackEnable and enableBackground, which return the same instance.
 * Most fragment constants are lowercased when the class loads, so they can be compared directly
 * with the lowercased URL. A Context is needed only to resolve string resources for titles. When
 * no fragment matches, the lookup returns null.
 */
package kr.co.renlavel.otoride.gateway;

import android.content.Context;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.util.LogUtil;

public class WebPageURLGateway {

    /**
     * Lowercasing here, once at class initialization, matches the lowercasing of the URL in
     * getTitleTheme, so matching ignores case.
     */
    public static final String MAIN_URL_PREFIX_STR = "/Main/Index".toLowerCase();
    public static final String MAIN_URL_PREFIX_STR_2 = "/Main".toLowerCase();

    public static final String CUSTOMER_FARE_URL_PREFIX_STR = "/Customer/Fare".toLowerCase();
    public static final String CUSTOMER_GUIDE_URL_PREFIX_STR = "/Customer/Guide".toLowerCase();
    public static final String CUSTOMER_INDEX_URL_PREFIX_STR = "/Customer/Index".toLowerCase();
    public static final String CUSTOMER_INSURANCE_URL_PREFIX_STR = "/Customer/Insurance".toLowerCase();
    public static final String CUSTOMER_NOTICE_URL_PREFIX_STR = "/Customer/Notice".toLowerCase();
    public static final String CUSTOMER_USERULE_URL_PREFIX_STR = "/Customer/Userule".toLowerCase();
    public static final String CUSTOMER_USECLAUSE_URL_PREFIX_STR = "/Customer/Useclause".toLowerCase();
    public static final String CUSTOMER_CARCLAUSE_URL_PREFIX_STR = "/Customer/Carclause".toLowerCase();

    public static final String CUSTOMER_PERSONAL_INFO_CLAUSE_URL_PREFIX_STR = "/Customer/Personalinfo".toLowerCase();
    public static final String MEMBER_FIND_ID_URL_PREFIX_STR = "/Member/FindID".toLowerCase();
    public static final String MEMBER_FIND_PWD_URL_PREFIX_STR = "/Member/FindPWD".toLowerCase();
    public static final String MEMBER_LOGIN_URL_PREFIX_STR = "/Member/Login".toLowerCase();

    /**
     * Any URL containing this fragment also contains MEMBER_LOGIN_URL_PREFIX_STR, because it is
     * that prefix plus '#'.
     */
    public static final String MEMBER_LOGIN_AFTER_URL_PREFIX_STR = "/Member/Login#".toLowerCase();

    public static final String MYPAGE_ALARM_DEL_URL_PREFIX_STR = "/MyPage/AlarmDel".toLowerCase();
    public static final String MYPAGE_ALARM_LIST_URL_PREFIX_STR = "/MyPage/AlarmList".toLowerCase();
    public static final String MYPAGE_ALARM_SETTING_URL_PREFIX_STR = "/MyPage/AlarmSetting".toLowerCase();
    public static final String MYPAGE_CHANGE_PW_URL_PREFIX_STR = "/MyPage/ChangePassword".toLowerCase();
    public static final String MYPAGE_CHANGE_HP_URL_PREFIX_STR = "/MyPage/ChangeHP".toLowerCase();
    public static final String MYPAGE_CHANGE_HP_CONFIRM_URL_PREFIX_STR = "/MyPage/ChangeHPConfirm".toLowerCase();
    /**
     * A host-and-path fragment rather than a site path; because it is matched with contains, the
     * URL scheme does not matter.
     */
    public static final String MYPAGE_CHANGE_BILLING_URL_PREFIX_STR = "inilite.inicis.com/inibill".toLowerCase();


    /**
     * Unlike the next constant, this one keeps its mixed case.
     */
    public static final String MYPAGE_INDEX_SHORT_URL_PREFIX_STR_3 = "/MyPage/";

    public static final String MYPAGE_INDEX_SHORT_URL_PREFIX_STR_2 = "/MyPage/".toLowerCase();
    public static final String MYPAGE_INDEX_SHORT_URL_PREFIX_STR = "/MyPage".toLowerCase();
    public static final String MYPAGE_INDEX_URL_PREFIX_STR = "/MyPage/Index".toLowerCase();
    public static final String MYPAGE_INQUIRY_LIST_URL_PREFIX_STR = "/MyPage/InquiryList".toLowerCase();
    public static final String MYPAGE_INQUIRY_WRITE_URL_PREFIX_STR = "/MyPage/InquiryWrite".toLowerCase();
    public static final String MYPAGE_LICENSE_INFO_URL_PREFIX_STR = "/MyPage/LicenseInfo".toLowerCase();
    public static final String MYPAGE_MYINFO_URL_PREFIX_STR = "/MyPage/MyInfo".toLowerCase();
    public static final String MYPAGE_MYINFO_URL_PREFIX_STR2 = "/wmypage/InquiryListeb.nicepay.co.kr/billing".toLowerCase();
    public static final String MYPAGE_MYINFO_URL_PREFIX_STR3 = "/MyPage/NiceCardEdit".toLowerCase();
    /**
     * Used with endsWith rather than contains, so it matches only URLs whose last characters are
     * "cardedit".
     */
    public static final String MYPAGE_MYINFO_URL_PREFIX_STR3_KEYWORD = "CardEdit".toLowerCase();
    public static final String MYPAGE_MYINFO_URL_PREFIX_STR3_EDIT = "/mypage/MemberCardEdit#".toLowerCase();

    public static final String RESERVEATION_CARINFO_URL_PREFIX_STR = "/Reservation/CarInfo".toLowerCase();
    /**
     * Any URL containing this fragment also contains RESERVEATION_CARINFO_URL_PREFIX_STR, which is
     * the same text without "?ckey=".
     */
    public static final String RESERVEATION_CARINFO_URL_PREFIX_STR_CKEY = "/Reservation/CarInfo?ckey=".toLowerCase();
    public static final String RESERVEATION_CURRENT_RESERVATION_URL_PREFIX_STR = "/Reservation/CurrentReservation".toLowerCase();
    public static final String RESERVEATION_NEAR_RESERVATION_URL_PREFIX_STR = "/Reservation/NearReservation".toLowerCase();
    public static final String RESERVEATION_PAST_RESERVATION_URL_PREFIX_STR = "/Reservation/PastReservation".toLowerCase();
    public static final String RESERVEATION_LIST_URL_PREFIX_STR = "/Reservation/ReservationList".toLowerCase();
    public static final String RESERVEATION_POPUP_URL_PREFIX_STR = "/Reservation/ReservationPoppup".toLowerCase();

    /**
     * One page identifier for each prefix group, plus NONE, which is the default in
     * NavigationBarTheme.
     */
    public enum URL_PAGE_ENUM {
        NONE,
        MAIN_URL_PREFIX,
        CUSTOMER_FARE_URL_PREFIX,
        CUSTOMER_GUIDE_URL_PREFIX,
        CUSTOMER_INDEX_URL_PREFIX,
        CUSTOMER_INSURANCE_URL_PREFIX,
        CUSTOMER_NOTICE_URL_PREFIX,
        CUSTOMER_USERULE_URL_PREFIX,
        CUSTOMER_USECLAUSE_URL_PREFIX,
        CUSTOMER_CARCLAUSE_URL_PREFIX,
        CUSTOMER_PERSONAL_INFO_CLAUSE_URL_PREFIX,
        MEMBER_FIND_ID_URL_PREFIX,
        MEMBER_FIND_PWD_URL_PREFIX,
        MEMBER_LOGIN_URL_PREFIX,
        MYPAGE_ALARM_DEL_URL_PREFIX,
        MYPAGE_ALARM_LIST_URL_PREFIX,
        MYPAGE_ALARM_SETTING_URL_PREFIX,
        MYPAGE_CHANGE_PW_URL_PREFIX,
        MYPAGE_INDEX_URL_PREFIX,
        MYPAGE_INQUIRY_LIST_URL_PREFIX,
        MYPAGE_INQUIRY_WRITE_URL_PREFIX,
        MYPAGE_LICENSE_INFO_URL_PREFIX,
        MYPAGE_MYINFO_URL_PREFIX,
        RESERVEATION_CARINFO_URL_PREFIX,
        RESERVEATION_CURRENT_RESERVATION_URL_PREFIX,
        RESERVEATION_NEAR_RESERVATION_URL_PREFIX,
        RESERVEATION_PAST_RESERVATION_URL_PREFIX,
        RESERVEATION_LIST_URL_PREFIX,
        RESERVEATION_POPUP_URL_PREFIX
    }

    /**
     * Bar styles for NavigationBarTheme, which defaults to NO_TITLE_NAVIGATION_STYLE.
     */
    public enum NAVIGATION_BAR_THEME_ENUM {
        MAIN_NAVIGATION_STYLE,
        SUB_NAVIGATION_STYLE,
        NO_TITLE_NAVIGATION_STYLE
    }


    /**
     * These are static but not final, so they can be reassigned at runtime; enableBackground reads
     * the value current at the time of the call.
     */
    public static int MAIN_BG_IMAGE_RES_ID = R.drawable.home_title;
    public static int SUB_BG_IMAGE_RES_ID = R.drawable.home_title_02;

    /**
     * Result of getTitleTheme. backResId 0 means no background was set and isBackEnable starts
     * true; title and tabs are fixed at construction, and the other two fields are changed by the
     * chainable setters.
     */
    public static class Theme {
        public final String title;
        public int backResId = 0;
        public final Tabs tabs;
        public boolean isBackEnable = true;
    
        /**
         * For ordinary sub-pages, which have no tab selected.
         */
        public Theme(String title) {
            this(title, Tabs.NONE);
        }
    
        public Theme(String title, Tabs tabs) {
            this.title = title;
            this.tabs = tabs;
        }
    
        /**
         * Copies the current MAIN_BG_IMAGE_RES_ID into this instance and returns it, so it can end
         * a construction chain.
         */
        public Theme enableBackground() {
            this.backResId = MAIN_BG_IMAGE_RES_ID;
            return this;
        }
    
        public Theme setBackEnable(boolean isBackEnable) {
            this.isBackEnable = isBackEnable;
            return this;
        }
    }

    /**
     * Returns a new Theme for the first fragment found in url, or null when none is found. A null
     * url throws NullPointerException already in the log statement.
     */
    public static Theme getTitleTheme(Context context, String url) {
        LOG.d(":" + url + " // toLowerCase() : " + url.toLowerCase());

        // "/Customer/FARE?x=1" becomes "/customer/fare?x=1", which matches
        // CUSTOMER_FARE_URL_PREFIX_STR below.
        url = url.toLowerCase();
        // The checks are order-sensitive because the first hit returns, so a more specific
        // fragment must be tested before any shorter fragment it contains.
        if (url.contains(CUSTOMER_FARE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_price_info));
        }
        if (url.contains(CUSTOMER_GUIDE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_service_guide));
        }
        if (url.contains(CUSTOMER_INDEX_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_service_center));
        }
        if (url.contains(CUSTOMER_INSURANCE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_insurance_guide));
        }
        if (url.contains(CUSTOMER_NOTICE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_notice));
        }
        if (url.contains(CUSTOMER_USERULE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_rules));
        }
        if (url.contains(CUSTOMER_USECLAUSE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_tems));
        }
        if (url.contains(CUSTOMER_CARCLAUSE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_rental_terms));
        }
        if (url.contains(CUSTOMER_PERSONAL_INFO_CLAUSE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_personal_info));
        }
        if (url.contains(MEMBER_FIND_ID_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_find_id));
        }
        if (url.contains(MEMBER_FIND_PWD_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_find_password));
        }
        if (url.contains(MYPAGE_ALARM_DEL_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_delete_notification));
        }
        if (url.contains(MYPAGE_ALARM_LIST_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_notification));
        }
        if (url.contains(MYPAGE_ALARM_SETTING_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_notification_setting));
        }
        if (url.contains(MYPAGE_CHANGE_PW_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_change_password));
        }

        // the confirm page URL also contains the change-phone prefix, so it is checked first
        if (url.contains(MYPAGE_CHANGE_HP_CONFIRM_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_phone_number_authentication));
        }
        if (url.contains(MYPAGE_CHANGE_HP_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_change_password_phone));
        }
        // Matches the external billing host anywhere in the URL, whatever path follows it.
        if (url.contains(MYPAGE_CHANGE_BILLING_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_modify_payment_info));
        }
        if (url.contains(MYPAGE_INQUIRY_LIST_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_inquiry_details));
        }
        if (url.contains(MYPAGE_INQUIRY_WRITE_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_1_1));
        }
        if (url.contains(MYPAGE_LICENSE_INFO_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_drive_license));
        }
        // Three different fragments lead to the same privacy title; a URL containing
        // "/mypage/nicecardedit" is caught at the third check before the endsWith test.
        if (url.contains(MYPAGE_MYINFO_URL_PREFIX_STR)) {
            // 개인정보
            return new Theme(context.getString(R.string.title_privacy));
        }
        if (url.contains(MYPAGE_MYINFO_URL_PREFIX_STR2)) {
            // 개인정보
            return new Theme(context.getString(R.string.title_privacy));
        }
        if (url.contains(MYPAGE_MYINFO_URL_PREFIX_STR3)) {
            // 개인정보
            return new Theme(context.getString(R.string.title_privacy));
        }
        // For example, "/mypage/membercardedit" contains none of the three fragments above but
        // ends with "cardedit", so it gets the payment-info title.
        if (url.endsWith(MYPAGE_MYINFO_URL_PREFIX_STR3_KEYWORD)) {
            return new Theme(context.getString(R.string.title_modify_payment_info));
        }

        // Also catches "/reservation/carinfo?ckey=…" URLs, since contains ignores the query that
        // follows.
        if (url.contains(RESERVEATION_CARINFO_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_car_info));
        }
        if (url.contains(RESERVEATION_CURRENT_RESERVATION_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_car_operation));
        }
        if (url.contains(RESERVEATION_NEAR_RESERVATION_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_car_reserved));
        }
        if (url.contains(RESERVEATION_PAST_RESERVATION_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_car_previously));
        }
        if (url.contains(RESERVEATION_LIST_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_reservation_history));
        }
        if (url.contains(RESERVEATION_POPUP_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.title_reservation_completed_popup));
        }

        // The main and login checks come after the specific pages because "/main" is short and
        // could appear inside longer paths.
        if (url.contains(MAIN_URL_PREFIX_STR)) {
            // 메인
            return new Theme("", Tabs.HOME).setBackEnable(false).enableBackground();
        }
        // Covers "/main" URLs without "/index", for example "/main?tab=1"; every URL matched at
        // the previous check would also match here.
        if (url.contains(MAIN_URL_PREFIX_STR_2)) {
            // 메인
            return new Theme("", Tabs.HOME).setBackEnable(false).enableBackground();
        }
        // Includes "/member/login#…" URLs; the find-id and find-password pages never reach here
        // because they returned earlier.
        if (url.contains(MEMBER_LOGIN_URL_PREFIX_STR)) {
            // 메인
            return new Theme("", Tabs.HOME).setBackEnable(false).enableBackground();
        }
        if (url.endsWith(MYPAGE_INDEX_SHORT_URL_PREFIX_STR)) {
            // 마이페이지
            return new Theme(context.getString(R.string.main_mypage), Tabs.MY_PAGE).setBackEnable(false);
        }

        // My Page tab with its title and no back button, for the index URL and for any "/mypage/"
        // sub-page that no earlier check caught.
        if (url.contains(MYPAGE_INDEX_URL_PREFIX_STR)) {
            return new Theme(context.getString(R.string.main_mypage), Tabs.MY_PAGE).setBackEnable(false);
        }
        // Catch-all for "/mypage/" URLs, for example "/mypage/other", which gets the My Page
        // title.
        if (url.contains(MYPAGE_INDEX_SHORT_URL_PREFIX_STR_2)) {
            return new Theme(context.getString(R.string.main_mypage), Tabs.MY_PAGE).setBackEnable(false);
        }

        // Logs the unmatched URL; callers receive null and must handle it.
        LogUtil.d("devuser url : " + url + " // MAIN_URL_PREFIX_STR : " + MAIN_URL_PREFIX_STR);
        return null;
    }

}
