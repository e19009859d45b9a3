/*
 * Holds app-wide settings and shared mutable state: server addresses, request codes, UI message
 * ids, BLE UUIDs, timing values and static fields any code can read and write. Its helpers encrypt
 * and decrypt Base64 text with AES/CBC, post messages to the UI Handler, run Session work on
 * background threads, and read cookies from the WebView CookieManager. updateSession chains
 * getCookie and AESDecode to restore the Session from an encrypted login cookie, so the key and IV
 * here must match whatever produced that cookie.
 */
package kr.co.renlavel.otoride.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.util.LOG;

public class Constants {
    private static final String TAG = Constants.class.getName();
    /**
     * Since Init is declared first, ordinal() runs from 0 for Init to 4 for Blink.
     */
    public enum SmartKey{
        Init,
        Lock,
        Unlock,
        Horn,
        Blink
    }

    /**
     * Parsed once at class load; a #RRGGBB string gives a fully opaque color.
     */
    public static final int PICKER_TEXT_COLOR = Color.parseColor("#4884C6");
    /**
     * Ends in a slash, so gateway path prefixes are appended directly by getCookie, updateSession
     * and the agreement URL builders.
     */
    public static final String serverAddress = "https://web.rental-app.example/";

    public static final String serverKey = "JiM1MTIwMDsmIzQ0MTQ0OyAmIzQ4NDAwOyYjNDY5NzI7ICYjNDkzNTI7JiM1MTA4NjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7DQomIzUwNTAwOyYjNDQwMzI7ICYjNDk1NTI7JiM0NzU2MDsmIzQ1Mjg1OyAmIzQ0MjU2OyYjNDc5MzI7JiM0NDI1NjsmIzQ3OTMyOyAmIzUxMTMyOyYjNTExMzI7DQomIzQ4Mzg4OyYjNDgzNDE7JiM1MDY0MDsgJiM0NDAzMjsmIzQ1NzEyOyYjNDY5NzY7ICYjNDU1NzY7ICYjNDg1MTI7JiM0ODcwODsmIzQ3NzI4Ow0KJiM0OTM1MjsmIzQ3MTk3OyYjNDkzNTI7JiM0NzE5NzsgJiM0NDI1NjsmIzQ3Nzg1OyYjNTA2NDA7ICYjNDkzNTI7JiM0OTY5MjsgJiM0NjAyNzsmIzQ1NzE2OyYjNDU3OTY7Lg0KDQomIzUwNjcyOyYjNDYxNzk7JiM0ODczMTsgJiM0OTM1MjsgJiM1MTA2MDsmIzU0MDI4OyYjNDc1MzI7DQomIzQ1MzQ4OyYjNDQwMzI7ICYjNDgxNDg7JiM0NzE5NjsgJiM0NDA1MzsmIzUyMzg0OyYjNTEwNjA7JiM0NTc5NjsuDQomIzUwNjI4OyYjNTUxMjE7JiM1NDYyMDsgJiM0NDIwMDsmIzUwODcyOyYjNDYwMjA7ICYjNDYxNjA7JiM1MzU1MjsmIzUwODY4OyAmIzQ0NzQ5OyYjNTE2NTY7JiM0NjAyMDsNCiYjNTEyMjg7JiM1NTE5MjsmIzUxMDA0OyYjNDcxOTY7ICYjNDY3NjM7JiM1MDYzMjsmIzUxMDA0OyYjNDU3Njg7ICYjNDgzNzI7JiM0NjMwMDsmIzQ2OTcyOyYjNTA4ODA7JiM1MTAwNDsmIzQ3MTk2OyAmIzUxMDYwOyYjNDQyMjA7JiM1MTAwNDsmIzQ1NzY4Ow0KDQomIzUwMDI1OyYjNTA2MTI7JiM0NDAzMjsmIzQ1NzE2OyAmIzQ0MTYzOyYjNDYzMDg7ICYjNTMzNTY7JiM0NDE3MjsgJiM1MDAyNTsmIzUxMDA4OyAmIzUwOTQ4OyYjNTA2NDA7JiM0OTQzNjsNCiYjNDg1MTY7JiM0NTQzMjsmIzUyMzc2OyYjNDcxMDA7ICYjNDg1MjA7JiM0NTEyODsmIzQ4NTIwOyYjNDUxMjg7ICYjNDkzNTI7JiM0OTkxMzsgJiM0NjAyNzsmIzQ1NzE2OyYjNDQzOTY7JiM0NTIwODsNCiYjNDg1MTI7JiM0NjMwMDsmIzQ3MDg0OyYjNTA4Njg7ICYjNDc1NjQ7JiM1MzM3MjsgJiM0NDA1MzsmIzU0NjE2OyYjNDQyNTY7ICYjNTA2Njg7JiM0NzUzNjsgJiM0NzU2NDsmIzUzMzcyOyAmIzUwODY0OyYjNDY5ODg7JiM1NDYxNjsmIzQ0MTcyOw0KJiM1MDcyNDsgJiM0NTU3NjsmIzQ4NTEyOyYjNDk4ODg7ICYjNDQwNTM7JiM1MjM4NDsgJiM0OTM1MjsmIzUxMDg2Ow";
    /**
     * Base address for service calls; AsyncController hands it to HTTPAsync.
     */
    public static final String serviceUrl = "https://api.rental-app.example/RentalService.svc/";

    /**
     * Decodes the login cookie in updateSession. Its UTF-8 bytes must number 16, 24 or 32, or
     * cipher init throws InvalidKeyException.
     */
    private static final String AES_ENCRYPTION_KEY = "REPLACE_WITH_32_BYTE_AES_KEY____";

    public static final int PERMISSIONS_REQUEST_ENABLE_BLUETOOTH    = 99;
    public static final int PERMISSIONS_REQUEST_CAPTURE_TOP         = 100;
    public static final int PERMISSIONS_REQUEST_CAPTURE_LEFT        = 200;
    public static final int PERMISSIONS_REQUEST_CAPTURE_RIGHT       = 300;
    public static final int PERMISSIONS_REQUEST_CAPTURE_BOTTOM      = 400;
    public static final int PERMISSIONS_REQUEST_CALL_CENTER         = 500;

    public static final int PERMISSIONS_REQUEST_CAPTURE_ACCIDENT1   = 500;
    public static final int PERMISSIONS_REQUEST_CAPTURE_ACCIDENT2   = 600;
    public static final int PERMISSIONS_REQUEST_CAPTURE_ACCIDENT3   = 700;
    public static final int PERMISSIONS_REQUEST_CAPTURE_ACCIDENT4   = 800;
    /**
     * These values arrive as Message.what on uiHandler through sendMsgToMain; CameraController
     * sends MESSAGE_SHOW_NOTIFICATION with the error text as obj.
     */
    public static final int MESSAGE_SHOW_NOTIFICATION               = 1;
    public static final int MESSAGE_HIDE_NOTIFICATION               = 2;
    public static final int MESSAGE_SHOW_PROGRESS                   = 3;
    public static final int MESSAGE_HIDE_PROGRESS                   = 4;
    public static final int MESSAGE_UPDATE_SESSION                  = 7;
    public static final int MESSAGE_CAMERA                          = 8;
    public static final int MESSAGE_LOGIN                           = 9;
    public static final int MESSAGE_SHOW_PROGRESS_MSG               = 10;
    /**
     * These are BLE UUIDs in the 128-bit Bluetooth base form, with the 16-bit short id in the
     * first group. The characteristic and RX entries are equal, and 00002902, the standard Client
     * Characteristic Configuration descriptor, appears twice.
     */
    public static final String BLE_GATT_SERVICE_UUID                = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_GATT_SERVICE_UUID1               = "0000ffb1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_GATT_CHARACTERISTIC_UUID         = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static final String BLE_GATT_CHARACTERISTIC_UUID_RX      = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static final String BLE_GATT_HEART_UUID                  = "00002902-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_SERVICE_UUID                    = "0000180d-0000-1000-8000-00805f9b34fb"; //Heart Rate
    public static final String CLIENT_CHARACTERISTIC_CONFIG         = "00002902-0000-1000-8000-00805f9b34fb";
    public static String DEVICE_INFORMATION_SERVICE_UUID            = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT               = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final int PUSH_NOTIFICATION_DEFAULT_MSECONDS      = 3000;
    public static final long BLE_SCAN_TIME_MSECONDS                 = 500;

    public static final int CHECK_ID_FIRST_INTERVAL_MSECONDS        = 1700;
    public static final int CHECK_ID_INTERVAL_MSECONDS              = 5000;

    public static final int CALLBACK_RETRY_INTERVAL_MSECONDS        = 1500;
    public static final int CALLBACK_RETRY_LIMIT_SECOND             = 3;
    public static final int CALLBACK_RETRY_LIMIT_MINUTES            = 2;
    public static final int PHOTO_UPLOAD_INTERVAL_MSECONDS          = 1000;
    public static final int PHOTO_UPLOAD_LIMIT_MINUTES              = 3;
    public static final int PRICE_CALCULATION_INTERVAL_MSECONDS     = 1000;

    /**
     * Obtained once at class initialization and shared by getCookie and updateSession.
     */
    private static CookieManager mCookieManager                     = CookieManager.getInstance();

    // Use uiHandler.obtainMessage().sendToTarget() to post jobs to UI Activity
    public static Handler uiHandler;
    /**
     * The reference is final, but the Session's contents change through updateSession and the
     * background calls below.
     */
    public final static Session session = new Session();

    /**
     * Mutable globals, not constants. Nothing here synchronizes access, so writes from different
     * threads aren't coordinated.
     */
    public static int resVid = 0;
    public static long resId = 0;
    public static String stime;
    public static String etime;
    public static String tnum;

    public static long smsIndex = 0;
    public final static int VIEW_HOME                   = 0;
    public final static int VIEW_SMART_KEY              = 2;

    public static int sHour, sMin, eHour, eMin;
    public static String purpose;
    public static int RentalPrice;

    public static int sdIndex = 0;
    public static int edIndex;
    //------- AES Encoding --------//
    public static byte[] ivBytes    = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00 };
    /**
     * Encrypts the UTF-8 bytes of str with AES/CBC/PKCS5Padding using ivBytes, then Base64-encodes
     * the result. For example, a 20-byte input pads to 32 bytes, which becomes 44 Base64
     * characters, and Base64.DEFAULT adds a trailing newline.
     */
    public static String AES_Encode(String str, String key) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] textBytes = str.getBytes("UTF-8");
        // ivBytes is a public mutable array, so changing it affects both directions; decoding
        // needs the same IV that encoding used.
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
    }

    /**
     * Reverses AES_Encode. Base64.DEFAULT decoding accepts the encoder's line breaks, then the
     * text is decrypted with the same key and ivBytes. A wrong key or damaged text usually
     * surfaces as BadPaddingException, and a key of the wrong length as InvalidKeyException.
     */
    public static String AESDecode(String encoded, String key)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte [] textBytes = Base64.decode(encoded, Base64.DEFAULT);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
        // The bytes are read back as UTF-8, matching how AES_Encode converted the plaintext.
        return new String(cipher.doFinal(textBytes), "UTF-8");
    }
    //----------------------------//

    public static void sendMsgToMain(int msgId, int arg1, int arg2) {
        // When uiHandler has not been set, the message is dropped without any error.
        if(uiHandler == null) {
            return;
        }
        // obtainMessage takes a pooled Message aimed at uiHandler, and sendToTarget queues it on
        // that handler's thread, so callers may be on any thread.
        uiHandler.obtainMessage(msgId, arg1, arg2).sendToTarget();
        LOG.d(":" + msgId);
    }

    public static void sendMsgToMain(int msgId, int arg1, int arg2, Object obj) {
        if(uiHandler == null) {
            return;
        }
        // obj travels in Message.obj. It must not be null, because the log line below calls
        // toString on it after the message is already queued.
        uiHandler.obtainMessage(msgId, arg1, arg2, obj).sendToTarget();
        LOG.d(":" + msgId + "|" + obj.toString());
    }

    public static void sendFCMToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call starts a new thread and returns at once, so the caller gets no result
                // or error, and repeated calls can overlap.
                session.setFcmToken(false);
            }
        }).start();
    }

    public static void setLatestReservationInformation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Like sendFCMToken, this runs on its own new thread with nothing reported back to
                // the caller.
                session.setLatestReservationInformation();
            }
        }).start();
    }

    /**
     * Restores login data from the GCS_MOBILE_USER cookie. A missing or empty cookie clears the
     * session info and deletes every cookie. A present cookie is decrypted and passed to the
     * session. Any exception, such as bad Base64, a wrong key or bad padding, sets the session
     * info to null but leaves the cookies in place.
     */
    public static void updateSession() {
        try {
            // getCookie ignores its first argument, so the site passed here does not affect which
            // cookies are read.
            String encrypted    = Constants.getCookie(Constants.serverAddress +
                    WebPageURLGateway.MAIN_URL_PREFIX_STR, "GCS_MOBILE_USER");
            if(encrypted == null || encrypted.isEmpty()) {
                Constants.session.setBasicInformation(null);
                mCookieManager.removeAllCookie();
                return;
            }
            String decrypted    = Constants.AESDecode(encrypted, Constants.AES_ENCRYPTION_KEY);
            Constants.session.setBasicInformation(decrypted);
        } catch (Exception e) {
            Constants.session.setBasicInformation(null);
            e.printStackTrace();
        }
        LOG.d("4:");
    }

    public static void showDialog(Context context, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);

        // The title comes from the app_name string resource; setCancelable(false) is handed to
        // CustomDialog's builder.
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the value from the last cookie pair whose text contains CookieName, reading the
     * cookies for serverAddress plus the main page prefix; siteName is not used. Matching is by
     * substring, so a longer name containing CookieName also matches. For example, "a=1;
     * GCS_MOBILE_USER=xyz" splits into "a=1" and " GCS_MOBILE_USER=xyz", and the second gives
     * "xyz". Returns null when there are no cookies, no match, or no '=' in the match.
     */
    public static String getCookie(String siteName,String CookieName){
        String CookieValue = null;

        String cookies = mCookieManager.getCookie(serverAddress + WebPageURLGateway.MAIN_URL_PREFIX_STR);
        if(cookies != null && cookies.isEmpty() == false) {
            String[] pairs = cookies.split(";");
            for (String pair : pairs) {
                if (pair.contains(CookieName)) {
                    String[] nameAndValue = pair.split("=");
                    CookieValue = nameAndValue.length > 1? nameAndValue[1] : null;
                }
            }
        }
        return CookieValue;
    }

    public static void SlideUp(View v, Context context){
        // The animation resource is loaded again on every call. A view animation only changes
        // drawing, not v's visibility or layout.
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        v.startAnimation(a);
    }
    public static void SlideDown(View v, Context context){
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        v.startAnimation(a);
    }
    public static String getPrivateInfoAgreementURLString() {
        // Each agreement URL joins the web base with a fixed gateway path prefix and is rebuilt on
        // every call.
        return serverAddress + WebPageURLGateway.CUSTOMER_PERSONAL_INFO_CLAUSE_URL_PREFIX_STR;
    }
    public static String getCarAgreementURLString() {
        return serverAddress + WebPageURLGateway.CUSTOMER_CARCLAUSE_URL_PREFIX_STR;
    }

    public static String getServiceAgreementURLString() {
        return serverAddress + WebPageURLGateway.CUSTOMER_USECLAUSE_URL_PREFIX_STR;
    }

}
