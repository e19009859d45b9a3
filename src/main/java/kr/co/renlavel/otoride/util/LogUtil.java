package kr.co.renlavel.otoride.util;

import android.util.Log;

/**
 * Plain debug log under the app's log tag, switched by the same flag as LOG.
 */
public class LogUtil {

    public static void d(String message) {
        // When LOG.isDebug is off the message is dropped.
        if (LOG.isDebug) {
            Log.d(LOG.TAG, message);
        }
    }
}
