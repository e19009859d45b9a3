/*
 * Whenever a callback is set, sends every delete request to it on the three paths a delete can
 * take: key events from the soft keyboard's input connection, single-character
 * deleteSurroundingText calls, and hardware key presses in onKeyDown. Each path returns true, so
 * the text itself stays unchanged. With no callback, every path falls back to normal behaviour.
 */
package kr.co.renlavel.otoride.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that hands the Delete key, soft or hard, to a SoftKeyDeleteCallback instead of
 * deleting. Without a callback it deletes as usual.
 */
public class CustomEditText extends AppCompatEditText {

    public interface SoftKeyDeleteCallback {
        void onDeleteKeyPressed(EditText editText);
    }

    private SoftKeyDeleteCallback softKeyDeleteCallback;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSoftKeyDeleteCallback(SoftKeyDeleteCallback callback) {
        softKeyDeleteCallback = callback;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        // The wrapper is mutable (second argument true) and reads softKeyDeleteCallback on each
        // call, so a callback set later still takes effect on an open connection.
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (softKeyDeleteCallback != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // Both down and up are consumed, but only down calls back, so one press gives
                    // one call.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        softKeyDeleteCallback.onDeleteKeyPressed(CustomEditText.this);
                    }
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            // Many soft keyboards delete by text instead of sending the key.
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a one-character backspace is taken over. Any other pair of lengths, e.g.
                // (3, 0) or (0, 1), goes through as normal.
                if (softKeyDeleteCallback != null && beforeLength == 1 && afterLength == 0) {
                    softKeyDeleteCallback.onDeleteKeyPressed(CustomEditText.this);
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware path: this fires on every key down, auto-repeats included.
        if (softKeyDeleteCallback != null && keyCode == KeyEvent.KEYCODE_DEL) {
            softKeyDeleteCallback.onDeleteKeyPressed(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
