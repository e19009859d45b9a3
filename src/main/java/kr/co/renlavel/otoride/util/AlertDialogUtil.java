/*
 * Builds a notice dialog entirely in code: a black vertical layout holding a bold white title,
 * white body text and a confirm button that dismisses it. The window background is black too, and
 * the padding is 20dp converted for the screen density.
 */
package kr.co.renlavel.otoride.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.renlavel.otoride.R;

public class AlertDialogUtil {

    /**
     * 검은 바탕에 흰 글씨로 제목과 내용을 보여주는 알림창 (푸시 수신). 확인 버튼으로 닫는다.
     */
    public static void showCustomBlackAlertView(Context context, String title, String body) {
        // Final so the button's click listener can dismiss this same dialog. The dialog keeps
        // Dialog's default cancelability, so the back button also closes it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For example, at density 3.0 this is 60px, and the body then gets 30px above it and 60px
        // below it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);

        TextView bodyView = new TextView(context);
        bodyView.setText(body);
        bodyView.setTextColor(Color.WHITE);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bodyView.setPadding(0, padding / 2, 0, padding);
        layout.addView(bodyView);

        Button confirm = new Button(context);
        confirm.setText(R.string.common_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(confirm);

        dialog.setContentView(layout);
        // The window background matches the layout, so no other theme colour shows around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.show();
    }
}
