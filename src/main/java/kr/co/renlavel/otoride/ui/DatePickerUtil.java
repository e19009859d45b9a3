/*
 * Restyles the NumberPicker spinners inside a DatePicker or TimePicker. It walks the view tree and
 * sets the text color and size on every NumberPicker it finds. On Android 10 and later it uses the
 * public setters; before that it uses the selector wheel's private Paint plus the picker's
 * EditText children. For a time picker it first turns the minute spinner into six 10-minute steps,
 * whose index DateUtil.toCalendar later multiplies by 10.
 */
package kr.co.renlavel.otoride.ui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * Styles the spinners of the date and time pickers.
 */
public class DatePickerUtil {

    /** The time pickers count minutes in 10-minute steps: index 0-5. */
    private static final String[] MINUTE_STEPS = {"00", "10", "20", "30", "40", "50"};

    /**
     * size is in sp.
     */
    public static void setTextColor(int color, float size, DatePicker datePicker) {
        setNumberPickersTextColor(datePicker, color, size);
    }

    /**
     * Also turns the minute spinner into 10-minute steps: its value is the index 0-5, shown as
     * 00, 10, ..., 50.
     */
    public static void setTimePickerTextColor(TimePicker timePicker, int color, float size) {
        // The minute spinner is found by the platform's internal id name. getIdentifier returns 0
        // for an unknown name, and the spinner is then left as it is.
        int minuteId = Resources.getSystem().getIdentifier("minute", "id", "android");
        View minute = minuteId == 0 ? null : timePicker.findViewById(minuteId);
        if (minute instanceof NumberPicker) {
            NumberPicker minutePicker = (NumberPicker) minute;
            // Displayed values are cleared before the range changes, so the old labels are never
            // paired with the new range; afterwards index 0-5 shows as 00 to 50.
            minutePicker.setDisplayedValues(null);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(MINUTE_STEPS.length - 1);
            minutePicker.setDisplayedValues(MINUTE_STEPS);
        }
        setNumberPickersTextColor(timePicker, color, size);
    }

    private static void setNumberPickersTextColor(ViewGroup group, int color, float size) {
        // Recursion reaches spinners nested in inner layouts at any depth.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                setNumberPickerTextColor((NumberPicker) child, color, size);
            } else if (child instanceof ViewGroup) {
                setNumberPickersTextColor((ViewGroup) child, color, size);
            }
        }
    }

    private static void setNumberPickerTextColor(NumberPicker picker, int color, float size) {
        // Converts sp to px with the display's text scaling, e.g. 16sp becomes 48px at a scaled
        // density of 3.0; every setter below takes pixels.
        float sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, picker.getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(color);
            picker.setTextSize(sizePx);
        } else {
            // Before Android 10 the wheel's paint is reachable only by its field.
            try {
                Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                field.setAccessible(true);
                Paint paint = (Paint) field.get(picker);
                paint.setColor(color);
                paint.setTextSize(sizePx);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < picker.getChildCount(); i++) {
                if (picker.getChildAt(i) instanceof EditText) {
                    EditText input = (EditText) picker.getChildAt(i);
                    input.setTextColor(color);
                    input.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
                }
            }
        }
        picker.invalidate();
    }
}
