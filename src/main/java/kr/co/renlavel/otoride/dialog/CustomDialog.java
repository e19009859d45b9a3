/*
 * Wraps AlertDialog.Builder so every dialog built through it can be closed. Each button setter
 * records that a button exists, and create adds a plain confirm button when none was set. show is
 * create followed by Dialog.show, and it returns the dialog so the caller can dismiss it later.
 */
package kr.co.renlavel.otoride.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import kr.co.renlavel.otoride.R;

/**
 * 앱 공통 알림/선택 다이얼로그.
 * 버튼은 누르면 다이얼로그를 닫고 리스너를 부른다. 버튼을 하나도 지정하지 않으면 닫기용 확인 버튼이 붙는다.
 */
public class CustomDialog {

    public static class Builder {
        private final Context context;
        private final AlertDialog.Builder builder;
        /**
         * Set by either button setter; create reads it to decide whether the fallback button is
         * needed.
         */
        private boolean hasButton = false;

        public Builder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            hasButton = true;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            hasButton = true;
            return this;
        }

        /**
         * The fallback button gets a null listener, since AlertDialog buttons close the dialog by
         * themselves after any listener runs.
         */
        public Dialog create() {
            if (!hasButton) {
                // 버튼이 없으면 (취소 불가 다이얼로그도) 닫을 수 있도록 확인 버튼을 붙인다.
                builder.setPositiveButton(context.getString(R.string.common_confirm), null);
            }
            return builder.create();
        }

        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
