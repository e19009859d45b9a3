/*
 * Maps the active network to a small code: 0 when ConnectivityManager is missing, no network is
 * active or it is not connected; otherwise 1 for Wi-Fi and 2 for any other type.
 */
package kr.co.renlavel.otoride.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 네트워크 연결 상태. 0: 연결 없음, 1: Wi-Fi, 2: 그 외 (모바일 등).
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
