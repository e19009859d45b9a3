package kr.co.renlavel.otoride;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.renlavel.otoride.manager.KeyManager;
import kr.co.renlavel.otoride.util.LOG;

/**
 * 앱 설정 값 (스마트 웰컴, 첫 페이지, 디버그 옵션).
 * 설정은 SharedPreferences("pref") 에 저장되어 재시작 후에도 유지된다.
 */
public class ServiceData {
    private static ServiceData instance;

    private Context context;

    /** 디버그용 RSSI 표시 (저장하지 않음) */
    public boolean bDebugRSSI = false;
    /** 디버그용: true 이면 스마트키 명령을 EventBus 로 보낸다 (저장하지 않음) */
    public boolean bDebugSSID = false;

    /**
     * Synchronized lazy singleton.
     */
    public static synchronized ServiceData getInstance() {
        if (instance == null) {
            instance = new ServiceData();
        }
        return instance;
    }

    private ServiceData() {
    }

    public void setContext(Context context) {
        // Keeps the application context, so an activity passed in is not held after it is
        // destroyed.
        this.context = context.getApplicationContext();
    }

    /**
     * setContext must have been called first, or context is null and this throws.
     */
    private SharedPreferences getPref() {
        return context.getSharedPreferences(KeyManager.KEY_SHARED, Context.MODE_PRIVATE);
    }

    /** 스마트 웰컴 사용 여부 */
    public boolean getSmartWelcomPref() {
        // False until the user has saved a choice.
        return getPref().getBoolean(KeyManager.KEY_SMART_WELCOM, false);
    }

    public void setSmartWelcomPref(boolean enable) {
        LOG.d(":" + enable);
        getPref().edit().putBoolean(KeyManager.KEY_SMART_WELCOM, enable).apply();
    }

    /** 로그인 후 첫 페이지 설정 */
    public boolean getFirstPagePref() {
        // False until the user has saved a choice.
        return getPref().getBoolean(KeyManager.KEY_FIRSTPAGE_SETTING, false);
    }

    public void setFirtPagePref(boolean enable) {
        LOG.d(":" + enable);
        getPref().edit().putBoolean(KeyManager.KEY_FIRSTPAGE_SETTING, enable).apply();
    }

    /** 디버그 빌드(매니페스트 debuggable) 여부 */
    public boolean isDebug() {
        return LOG.isDebuggable(context);
    }
}
