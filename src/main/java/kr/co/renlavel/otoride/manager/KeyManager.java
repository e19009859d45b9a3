package kr.co.renlavel.otoride.manager;

/**
 * <p>
 * StringKey값들을 모아놓은 클래스
 * </p>
 */
public interface KeyManager {
    /** SharedPreferences key */
    public final static String KEY_SHARED = "pref";
    /** 스마트키 변수에 대한 키 값 */
    public final static String SMARTKEY = "SMARTKEY";
    /** PUSH로 받았음을 의미하는 키값 */
    public final static String SMARTKEY_CODE_PUSH = "PUSH";
    /** SMS로 받았음을 의미하는 키값 */
    public final static String SMARTKEY_CODE_SMS = "SMS";
    /** 스마트키 코드 102 */
    public final static String SMARTKEY_CODE_102 = "102";
    /** 예약진행을 의미 */
    public final static String YES_RESERVATION = "307";
    /** 스마트웰컴을 의미하는 값 */
    public final static String WILLSMART_KO = "WillSmart";
    /**
     * Same value as WILLSMART_KO, so both constants match identical input; changing one does not
     * change the other.
     */
    public final static String WILLSMART = "WillSmart";
    /** AJ렌트카를 의미하는 값 */
    public final static String AJRENTACAR_KO = "AJ 렌터카법인카셰어링";
    /**
     * Unlike the WillSmart pair, the _KO and English values differ, so a comparison must check
     * whichever form the data actually carries.
     */
    public final static String AJRENTACAR = "AJ Rentacar Corporate car sharing";
    /** 카플랫을 의미하는 값 */
    public final static String CARPLAT_KO = "카플랫-enterprise";
    /**
     * Differs from CARPLAT_KO, so code matching either form needs both constants.
     */
    public final static String CARPLAT = "CARPLAT-enterprise";
    /** 디지파츠를 의미하는 값 */
    public final static String RENLAVEL = "OTORIDE";
    /** RESPONSE_CODE 값이 0일 경우 정상이다. */
    public final static String RESPONSE_CODE = "0";
    /**
     * Integer twin of RESPONSE_CODE; CommonResponse.isOk compares against the literal 0, not this
     * constant, so both must change together.
     */
    public final static int RESPONSE_CODE_INT = 0;
    /** synchronous를 위한 파일이름 */
    public final static String FILENAME = "SET";
    /** 개인 */
    public final static String PERSONAL = "B";
    /** 법인 */
    public final static String BUSINESS = "A";
    /** HTTPS */
    public final static String HTTPS = "https";
    /** TLS */
    public final static String TLS = "TLS";
    /** KEY_BEGIN */
    public final static String KEY_BEGIN = "KEY_CLASSNAME_BEGIN";
    /** 스마트 웰컴 */
    public final static String KEY_SMART_WELCOM = "gcs_smartwelcom_setting";
    /** 스마트 웰컴 상태 */
    public final static String KEY_SMART_WELCOM_STATUS = "smartwelcom_status";
    /** Market */
    public final static String KEY_MARKET = "market://details?id=";
    /** Intent */
    public final static String KEY_INTENT = "intent://";
    /** UTF-8 */
    public final static String UTF_8 = "UTF-8";
    /** 서버 통신 Post KEY */
    public final static String POST = "POST";
    /** 서버 통신 GET KEY */
    public final static String GET = "GET";
    /** 첫 페이지 설정 키 */
    public final static String KEY_FIRSTPAGE_SETTING = "gcs_firstpage_setting";
    /** 첫 페이지 설정 상태 키 */
    public final static String KEY_FIRSTPAGE_SETTING_STATUS = "firstpage_status";
}
