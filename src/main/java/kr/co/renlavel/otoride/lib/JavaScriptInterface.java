/*
 * Exposes methods that page JavaScript in a WebView calls to drive the app. The reservation
 * methods parse their argument as an id and add the matching fragment through the
 * ActivityMainFragment given at construction. Alert, LoginCompleted and javascriptParamAction pass
 * message codes to the main screen through Constants.sendMsgToMain, and javascriptParamAction also
 * parses a string of key=value pairs.
 */
package kr.co.renlavel.otoride.lib;

import android.webkit.JavascriptInterface;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.fragment.ExtendFragment;
import kr.co.renlavel.otoride.fragment.MoveReservationToFragment;
import kr.co.renlavel.otoride.fragment.ReturnFragment;
import kr.co.renlavel.otoride.fragment.SmartWelcomeFragment;
import kr.co.renlavel.otoride.util.LOG;

public class JavaScriptInterface {
    public static final String TAG = JavaScriptInterface.class.getName();

    private final ActivityMainFragment activity;

    public JavaScriptInterface(ActivityMainFragment activity) {
        super();

        this.activity = activity;
    }

    /**
     * Adds a new SmartWelcomeFragment on each call; the page passes no argument.
     */
    @JavascriptInterface
    public void SmartWelcomeSetting() {
        SmartWelcomeFragment smartWelcomeFragment = new SmartWelcomeFragment();

        activity.addFragment(smartWelcomeFragment);
    }

    /**
     * param must be a decimal reservation id. "1024" opens ReturnFragment for 1024L, while null,
     * "" or "abc" makes Long.parseLong throw NumberFormatException before any fragment is added.
     */
    @JavascriptInterface
    public void VehicleReturn(String param) {
        LOG.d(":"+param);

        ReturnFragment returnFragment = new ReturnFragment().setTargetReservationId(Long.parseLong(param));

        activity.addFragment(returnFragment);
    }

    /**
     * Same parsing rule as VehicleReturn, opening ExtendFragment for the parsed id.
     */
    @JavascriptInterface
    public void VehicleExtend(String param) {
        LOG.d(":"+param);

        ExtendFragment extendFragment = new ExtendFragment().setTargetReservationId(Long.parseLong(param));

        activity.addFragment(extendFragment);
    }

    /**
     * Same parsing rule as VehicleReturn, opening MoveReservationToFragment for the parsed id.
     */
    @JavascriptInterface
    public void VehicleMoveTo(String param) {
        LOG.d(":"+param);

        MoveReservationToFragment moveReservationToFragment = new MoveReservationToFragment().setTargetReservationId(Long.parseLong(param));

        activity.addFragment(moveReservationToFragment);
    }

    @JavascriptInterface
    public void Alert(String msg) {
        LOG.d(":"+msg);
        // The alert text is shown as a notification, as for "message=" in
        // javascriptParamAction.
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, msg);
    }

    @JavascriptInterface
    public void LoginCompleted() {
        LOG.d(":");
        // Login has finished, so the main screen reads the session again.
        Constants.sendMsgToMain(Constants.MESSAGE_UPDATE_SESSION, 0, 0);
    }



    @JavascriptInterface
    public void javascriptParamAction(String paramStr) {
        /* javascriptParamAction(String paramStr) 예 -->
            javascriptParamAction(action=alertMessage&message=경고메시지)   or
            javascriptParamAction(action=procSTOP)
            javascriptParamAction(action=procSTART)
            javascriptParamAction(viewChange=1&urlChange=http://www.daum.net)
        */
        LOG.msg("WebView javascriptParamAction("+paramStr+")");

        if (paramStr != null) {
            // Pairs are split only on "&", so a message holding "&" is cut: "message=A&B" shows
            // "A", and the pair "B" matches no key and is ignored.
            String[] paramArr = paramStr.split("&");
            for (String pairStr : paramArr) {
                // Each pair is matched lowercased, so keys and values match without regard to case;
                // forwarded message text keeps its case.
                String lowerPair = pairStr.toLowerCase();
                if (lowerPair.toLowerCase().startsWith("action=")) {
                    // Actions are matched by suffix after lowercasing, so "action=procSTOP"
                    // becomes "action=procstop", which ends with "procstop" and hides the
                    // progress. alertMessage is only logged.
                    if (lowerPair.endsWith("alertMessage".toLowerCase())) {
                        LOG.msg("WebView javascriptParamAction() : alertMessage");

                    } else if (lowerPair.endsWith("procSTOP".toLowerCase())) {
                        LOG.msg("WebView javascriptParamAction() : procSTOP");
                        // procSTOP hides the progress and procSTART shows it.
                        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);

                    } else if (lowerPair.endsWith("procSTART".toLowerCase())) {
                        LOG.msg("WebView javascriptParamAction() : procSTART");
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 0, 0);
                    }

                } else if (lowerPair.startsWith("message=")) {
                    LOG.msg("WebView javascriptParamAction() : message");

                    // Only the leading key is cut off.
                    String messageValue = pairStr.substring("message=".length());
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, messageValue);

                } else if (lowerPair.startsWith("viewChange=".toLowerCase())) {
                    // This pair and urlChange below are only logged, with no further action.
                    LOG.msg("WebView javascriptParamAction() : viewChange");

                } else if (lowerPair.startsWith("urlChange=".toLowerCase())) {
                    LOG.msg("WebView javascriptParamAction() : urlChange");

                }

            }
        }
    }

    @JavascriptInterface
    public String sayHello() {
        // Returns a fixed string to the calling script.
        return "Hello World!";
    }

    @JavascriptInterface
    public void selectImage() {
    }
}
