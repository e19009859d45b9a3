/*
 * Displays a time-based one-time code in a full-screen dialog and updates it every second with the
 * seconds left in its window. The current code, the countdown and the dialog reference are static
 * fields shared by all calls, so dismissOTPAlertView acts on the most recently created dialog.
 * showOTPAlertView gets the first code, aligns the countdown to the clock, and starts a Timer
 * whose task posts text updates to the UI thread. The dialog's dismiss listener cancels that
 * timer. getOTP turns the generator's 6-digit code into spaced digits and returns an empty string
 * on any failure.
 */
package kr.co.renlavel.otoride.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.lib.OTPGenerator;
import kr.co.renlavel.otoride.util.LOG;

public class OTPAlertDialog {

    private static String show_otp = "";
    /**
     * Window length in seconds; it is passed to generateTOTP and is also the value the countdown
     * restarts from.
     */
    private static int MAX_COUNT = 60;
    /**
     * Seconds left in the current window; the timer cycles it from MAX_COUNT down to 1 and then
     * resets it.
     */
    private static int SHOW_COUNT = MAX_COUNT;
    /**
     * Holds only the latest dialog; a second showOTPAlertView call overwrites it.
     */
    private static Dialog alert = null;

    public static void dismissOTPAlertView(){

        // The reference is cleared only when the dialog is still showing; the close button's
        // dismiss leaves it set.
        if(alert!=null  &&  alert.isShowing()){
            alert.dismiss();
            alert = null;
        }
    }

    private static String getOTP(){

        try {
            String OTP_KEY = OTPGenerator.getOTPKEY();

            // With no key there is no code to show, so the display text is just the countdown.
            if( "".equals(OTP_KEY) ){
                return "";
            }

            // Keys longer than 20 characters turn on the checksum flag passed to the generator.
            boolean addCheckSum = 20 < OTP_KEY.length();
            String nOTP = OTPGenerator.generateTOTP(OTP_KEY, addCheckSum, 6, MAX_COUNT);

            StringBuilder output = new StringBuilder();
            // Puts a single space between digits, so "123456" becomes "1 2 3 4 5 6"; an exception
            // anywhere yields "".
            for(int i=0; i<nOTP.length(); i++){

                if( output.length() > 0 ){
                    output.append(" ");
                }

                output.append(nOTP.substring(i,i+1));
            }

            return  output.toString();

        }catch (Exception e){
            return "";
        }
    }

    public static void showOTPAlertView(Activity activity){

        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(R.layout.otp_alert_dialog_layout, null);

        final Button close_btn = customView.findViewById(R.id.alert_dialog_layout_close);
        final TextView bodyTV = customView.findViewById(R.id.alert_dialog_layout_msg_tv);
        final TextView tv = customView.findViewById(R.id.alert_dialog_layout_otp_tv);

        // The code of the current window, counted down from the seconds left in that window, so
        // each new code is fetched when its window starts.
        show_otp = getOTP();
        // At a clock second of 125, 125 % 60 = 5, so SHOW_COUNT starts at 55; the result runs from
        // 60 down to 1 and is never 0.
        SHOW_COUNT = MAX_COUNT - (int) (System.currentTimeMillis() / 1000 % MAX_COUNT);

        final Timer mTimer = new Timer();
        final TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the TextView is changed only from a
                // Runnable posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A new code is fetched only when the count equals MAX_COUNT; otherwise
                        // the cached code is redrawn. Counts below 10 are zero-padded, so 7 shows
                        // "(07)".
                        if( MAX_COUNT == SHOW_COUNT ){
                            show_otp = getOTP();
                            tv.setText(show_otp + "   (" + SHOW_COUNT + ")");

                        }else if( 10 > SHOW_COUNT ){
                            tv.setText(show_otp + "   (0" + SHOW_COUNT + ")");

                        }else{
                            tv.setText(show_otp + "   (" + SHOW_COUNT + ")");
                        }

                        SHOW_COUNT--;

                        // After the tick that shows 1, the count goes back to MAX_COUNT, so the
                        // next tick fetches the next window's code.
                        if( SHOW_COUNT == 0 ){
                            SHOW_COUNT = MAX_COUNT;
                        }
                    }
                });
            }
        };

        alert =  new Dialog(activity, R.style.gcs_dialog_bg_style);

        bodyTV.setText(activity.getString(R.string.msg_otp_002) + "\n\n" + activity.getString(R.string.msg_otp_003) );
        bodyTV.setMovementMethod(ScrollingMovementMethod.getInstance());

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the listener registered below, which stops the timer.
                alert.dismiss();
            }
        });

        WindowManager.LayoutParams params = alert.getWindow().getAttributes();
        params.dimAmount = 0.1f;
        alert.getWindow().setAttributes(params);
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if( Build.VERSION.SDK_INT >= 21 ){
            alert.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimary));
        }

        alert.setContentView(customView);
        // Back and outside touches are disabled, so the dialog closes only through the close
        // button or dismissOTPAlertView.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

                // Cancelling both the task and the timer stops the updates and ends the Timer
                // thread once the dialog is gone.
                mTask.cancel();
                mTimer.cancel();

            }
        });

        alert.show();


        // First tick at delay 0 fills the code immediately, then every 1000 ms at a fixed rate, so
        // the count keeps to the clock's seconds.
        mTimer.scheduleAtFixedRate(mTask, 0, 1000);

        LOG.msg("OTP 팝업 다이얼로그 show()");

    }
}
