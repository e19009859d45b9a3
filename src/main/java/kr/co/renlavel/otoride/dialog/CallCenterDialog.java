/*
 * Shows a full-screen dialog that offers a call to the call center or an accident report. The
 * class is a FrameLayout that inflates its own layout, and show() places it inside an AlertDialog.
 * showCallCenterDialog builds the view and calls show(). onClick dismisses through the alert field
 * that show() creates, so the view must be shown before clicks arrive. The call button asks for
 * CALL_PHONE before it starts a direct call; the report button checks connectivity and the
 * session's reservation id before it adds ReportAccidentFragment to the main activity.
 */
package kr.co.renlavel.otoride.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.fragment.ReportAccidentFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.util.NetworkUtil;

public class CallCenterDialog extends FrameLayout implements View.OnClickListener {

    private LinearLayout callCenterBtn;
    private LinearLayout reportAccidentBtn;
    private ImageButton closeBtn;
    private RelativeLayout backdropLayout;

    /**
     * Created by show(); every dismiss in onClick goes through it, and each show() replaces it
     * with a new dialog.
     */
    AlertDialog alert;

    public CallCenterDialog(Activity activity) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Attaching to this makes the inflated children part of this FrameLayout, so findViews can
        // look them up on this instead of on the returned view.
        View view = inflater.inflate(R.layout.dialog_call_center_layout, this, true);
        this.findViews(view);
    }


    private void findViews( View view ){
        this.closeBtn = this.findViewById(R.id.dlg_call_cell_close_btn);
        this.reportAccidentBtn = this.findViewById(R.id.dlg_call_cell_report_accident_btn);
        this.callCenterBtn = this.findViewById(R.id.dlg_call_cell_call_center_btn);
        this.backdropLayout = this.findViewById(R.id.dlg_call_cell_rl);

        this.closeBtn.setOnClickListener(this);
        this.reportAccidentBtn.setOnClickListener(this);
        this.callCenterBtn.setOnClickListener(this);
        // The backdrop also gets this listener, so a tap outside the content reaches the final
        // branch of onClick and closes the dialog.
        this.backdropLayout.setOnClickListener(this);
    }


    public static void showCallCenterDialog(Activity activity){

        CallCenterDialog callCenterDialog = new CallCenterDialog(activity);
        callCenterDialog.show();
    }

    @Override
    public void onClick(final View v) {

        // Views are matched by identity. Close dismisses at once, call keeps the dialog open,
        // report dismisses only on success, and the backdrop falls through to the shared dismiss.
        if( v == this.closeBtn ){

            this.alert.dismiss();

            return;

        }else if( v == this.callCenterBtn ){

            // TedPermission shows the msg_per_002 rationale and requests CALL_PHONE if it is
            // missing; the call starts only in the granted callback.
            TedPermission.with(this.getContext())
                    .setRationaleMessage(v.getContext().getString(R.string.msg_per_002))
                    .setPermissions(new String[]{Manifest.permission.CALL_PHONE})
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {

                            // ACTION_CALL dials the number from report_callcenter directly; a
                            // SecurityException is caught and ignored, so nothing is shown to the
                            // user.
                            try {

                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(v.getContext().getString(R.string.report_callcenter)));
                                CallCenterDialog.this.getContext().startActivity(callIntent);

                            }catch (SecurityException e){}

                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        }
                    })
                    .check();

            // Returns without dismissing, so the dialog stays up while the permission check and
            // the call run.
            return;

        }else if( v == this.reportAccidentBtn ){

            // A status of 0 from NetworkUtil stops the report with a centered toast and leaves the
            // dialog open so the user can retry.
            if( NetworkUtil.getConnectivityStatus(this.getContext()) == 0 ){

                Toast toast = Toast.makeText(this.getContext(), this.getContext().getString(R.string.msg_network_002), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return;
            }

            // With a reservation id below 1, a notification message goes to the main screen
            // through Constants and the dialog closes without opening the report.
            if( Constants.session.getReservationId() < 1 ){

                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, v.getContext().getString(R.string.msg_reservation_000));
                this.alert.dismiss();

                return;
            }

            // Adds the report screen to the main activity found through its static accessor, then
            // falls through to the dismiss below.
            ReportAccidentFragment fragment = new ReportAccidentFragment();
            ActivityMainFragment activity = ActivityMainFragment.getActivityMainFragment();
            activity.addFragment(fragment);

        }else if( v != this.backdropLayout ){

            // Clicks from any other view are ignored and leave the dialog open.
            return;
        }

        this.alert.dismiss();
    }

    public void show(){

        // Window settings are applied before show(): a heavy 0.8 dim, no title, a transparent
        // background and a full-screen layout that lets the backdrop view cover the screen.
        this.alert = new AlertDialog.Builder(getContext(), R.style.gcs_dialog_bg_style).create();
        WindowManager.LayoutParams params = this.alert.getWindow().getAttributes();
        params.dimAmount = 0.8f;
        this.alert.getWindow().setAttributes(params);
        this.alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.alert.setView(this);
        // Touches outside the window also cancel the dialog, in addition to the backdrop handler.
        this.alert.setCanceledOnTouchOutside(true);
        this.alert.show();

    }
}
