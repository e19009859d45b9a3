/*
 * Shows an offline notice whose only control is a refresh button; pressing it tells a delegate and
 * closes the dialog. The view inflates its own layout, and show() wraps it in an AlertDialog that
 * back presses and outside touches cannot cancel. showOfflineDialog sets the delegate before
 * showing, so a tap always finds it in place.
 */
package kr.co.renlavel.otoride.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import kr.co.renlavel.otoride.R;

public class OfflineDialog extends FrameLayout implements View.OnClickListener {

    private Button refreshBtn;
    /**
     * Held weakly so the dialog does not keep its listener alive; if the listener has been
     * collected, the refresh callback is skipped.
     */
    WeakReference<OfflineDialogDelegate> delegate;
    AlertDialog alert;

    public interface OfflineDialogDelegate {
        void offlineDialogRefreshBtnDidSelected(OfflineDialog offlineDialog);
    }

    public OfflineDialog(Activity activity) {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.dialog_offline_layout, this, true);
        this.findViews();
    }

    private void findViews() {
        this.refreshBtn = this.findViewById(R.id.refreshBtn);
        this.refreshBtn.setOnClickListener(this);
    }


    public static void showOfflineDialog(Activity activity, OfflineDialogDelegate delegate ){

        OfflineDialog dialog = new OfflineDialog(activity);
        dialog.setDelegate(delegate);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view == this.refreshBtn) {
            // setDelegate wraps even a null delegate, so both the reference and its target are
            // checked.
            if (this.delegate != null && this.delegate.get() != null) {
                this.delegate.get().offlineDialogRefreshBtnDidSelected(this);
            }

            // alert is null until show() runs, so the guard avoids dismissing a dialog that was
            // never created.
            if (alert != null) {
                alert.dismiss();
            }
        }
    }

    public void setDelegate(OfflineDialogDelegate delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    public void show() {
        alert = new AlertDialog.Builder(getContext()).create();
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.setView(this);
        // With both cancel paths disabled, refresh is the only way the user can close this dialog.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }
}
