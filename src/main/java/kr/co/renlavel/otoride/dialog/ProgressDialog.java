/*
 * A loading dialog built in code: an indeterminate spinner beside a message view that stays hidden
 * until setMessage gets non-empty text. Outside touches are off, so only the back button cancels
 * it. Cancelling sets the shared isLoadingCanceled flag, while a plain dismiss leaves the flag
 * untouched, so the flag marks user cancels only. BaseActivity.showLoding clears the flag each
 * time the dialog is newly shown.
 */
package kr.co.renlavel.otoride.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.renlavel.otoride.util.LOG;

/**
 * 로딩 표시 다이얼로그 (레이아웃 없이 코드로 구성).
 * 사용자가 취소(뒤로 버튼)하면 isLoadingCanceled 가 true 가 되어, 이를 보는 폴링 타이머들이 멈춘다.
 */
public class ProgressDialog extends Dialog {

    /** 로딩이 사용자 취소 또는 코드 102 로 중단되었음. 타이머 스레드에서 읽는다. */
    public static volatile boolean isLoadingCanceled = false;

    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 20dp in pixels for the current density, e.g. 60px at density 3.0; the int cast drops any
        // fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setVisibility(View.GONE);
        layout.addView(messageView);

        setContentView(layout);
        // A transparent window background leaves only the white layout visible, not the theme's
        // dialog frame.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LOG.d(":loading canceled");
                isLoadingCanceled = true;
            }
        });
    }

    /** 메시지가 비어 있으면 진행 표시만 보인다. */
    public void setMessage(String message) {
        // Text is set even when empty, so an old message never lingers behind the hidden view.
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
