package kr.co.renlavel.otoride;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import kr.co.renlavel.otoride.util.LOG;

/**
 * 앱 전역 객체.
 * 오프라인에서도 보여줄 예약 정보, OTP 키 등을 SharedPreferences 에 저장한다 (어느 스레드에서나 호출 가능).
 * removeAll() 이 이 파일 전체를 지우므로 설정("pref", ServiceData) 과는 다른 파일을 쓴다.
 */
public class GlobalApplication extends Application {
    private static final String PREF_NAME = "global_values";

    private static GlobalApplication instance;

    /** FileProvider Uri 문자열 -> 촬영한 사진 파일 경로 */
    public Map<String, String> picturePathMap = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        LOG.d(":");
        // The static helpers dereference instance. Calling them before Application.onCreate throws
        // a NullPointerException.
        instance = this;
    }

    private static SharedPreferences getPref() {
        return instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 값이 없으면 "" */
    public static String loadStringValue(String key) {
        // A missing key and a stored "" read the same.
        return getPref().getString(key, "");
    }

    public static void saveStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPref().edit().putString(key, value).apply();
    }

    /** 값이 없으면 0 */
    public static long loadLongValue(String key) {
        // A missing key and a stored 0 read the same.
        return getPref().getLong(key, 0L);
    }

    public static void saveLongValue(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public static void removeValue(String key) {
        getPref().edit().remove(key).apply();
    }

    public static void removeAll() {
        // Clears only the global_values file.
        getPref().edit().clear().apply();
    }
}
