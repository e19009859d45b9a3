package kr.co.renlavel.otoride.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kr.co.renlavel.otoride.viewholder.DateTimePickerViewHolder;

/**
 * Date and time conversions between the API text (yyyyMMddHHmm, 24-hour, local time), pickers,
 * calendars and the Korean display texts.
 */
public class DateUtil {

    /**
     * For example, "201812121430" is 12 Dec 2018, 14:30.
     */
    private static final String API_FORMAT = "yyyyMMddHHmm";
    private static final long MINUTE_MILLIS = 60 * 1000L;

    public static String toApiFormat(Calendar calendar) {
        return format(API_FORMAT, calendar);
    }

    /**
     * The picker's date and time; the time picker's minute is an index of 10-minute steps.
     */
    public static String toApiFormat(DateTimePickerViewHolder holder) {
        return toApiFormat(toCalendar(holder));
    }

    /**
     * null or "" (no value from the server) or an unreadable text gives null.
     */
    public static Calendar fromApiFormat(String apiDateTime) {
        if (TextUtils.isEmpty(apiDateTime)) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Locale.US fixes the digits whatever the device locale is. The text is read in the
            // device's time zone. The parser is lenient, so month 13 rolls into January of the
            // next year, and text after the pattern is ignored.
            calendar.setTime(new SimpleDateFormat(API_FORMAT, Locale.US).parse(apiDateTime));
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills out from the API text; out is left as it is when the text gives no date.
     */
    public static Calendar fromApiFormat(String apiDateTime, ApiDateTime out) {
        // out keeps its old values when the text is empty or unreadable.
        Calendar calendar = fromApiFormat(apiDateTime);
        if (calendar != null) {
            out.year = calendar.get(Calendar.YEAR);
            out.month = calendar.get(Calendar.MONTH);
            out.date = calendar.get(Calendar.DAY_OF_MONTH);
            out.hour = calendar.get(Calendar.HOUR_OF_DAY);
            out.minute = calendar.get(Calendar.MINUTE);
        }
        return calendar;
    }

    public static Calendar fromApiDateTime(ApiDateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        // clear() sets the milliseconds to 0, so the result holds exactly the given minute.
        calendar.clear();
        // month is 0-based. Out-of-range fields roll over: minute 60 becomes the next hour.
        calendar.set(dateTime.year, dateTime.month, dateTime.date, dateTime.hour, dateTime.minute, 0);
        return calendar;
    }

    /** 예: "12월 12일 (토요일)" */
    public static String toMonthDateLongWeekDay(Calendar calendar) {
        // Locale.KOREAN spells out the full weekday, for example 토요일.
        return format("M월 d일 (EEEE)", calendar);
    }

    public static String toMonthDateLongWeekDay(DateTimePickerViewHolder holder) {
        return toMonthDateLongWeekDay(toCalendar(holder));
    }

    /** 예: "14:30" */
    public static String toHourMinute(Calendar calendar) {
        return format("HH:mm", calendar);
    }

    public static String toHourMinute(DateTimePickerViewHolder holder) {
        return toHourMinute(toCalendar(holder));
    }

    /** 예: "2018년 12월 12일 (토요일) 14:30" */
    public static String toYearMonthDateLongWeekDayHourMinute(Calendar calendar) {
        return format("yyyy년 M월 d일 (EEEE) HH:mm", calendar);
    }

    public static String toYearMonthDateLongWeekDayHourMinute(DateTimePickerViewHolder holder) {
        return toYearMonthDateLongWeekDayHourMinute(toCalendar(holder));
    }

    /**
     * The span from from to to, e.g. "1일 2시간 30분", "30분", "0분". Rounded to the minute, since
     * calendars made with Calendar.set keep the milliseconds of their creation.
     */
    public static String toDisplayDifference(Context context, Calendar from, Calendar to) {
        // 89,999 ms is 1.49999 minutes and rounds to 1. 90,000 ms rounds to 2. Math.round takes
        // -90,000 ms (-1.5 minutes) to -1.
        return toDisplayMinutes(Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (double) MINUTE_MILLIS));
    }

    /**
     * The same text as toDisplayDifference, with the minutes counted in BigDecimal (half up).
     */
    public static String toDisplayDifferenceBigDecimal(Context context, Calendar from, Calendar to) {
        BigDecimal millis = BigDecimal.valueOf(to.getTimeInMillis() - from.getTimeInMillis());
        // HALF_UP rounds away from zero, so -90,000 ms gives -2 minutes and 90,000 ms gives 2.
        return toDisplayMinutes(millis.divide(BigDecimal.valueOf(MINUTE_MILLIS), 0, RoundingMode.HALF_UP).longValue());
    }

    private static String toDisplayMinutes(long minutes) {
        StringBuilder sb = new StringBuilder();
        // The sign is written once, and the parts below are computed from the magnitude.
        if (minutes < 0) {
            sb.append('-');
            minutes = -minutes;
        }
        // For example, 1590 minutes gives 1 day, 2 hours and 30 minutes, written "1일 2시간 30분".
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        long rest = minutes % 60;
        if (days > 0) {
            sb.append(days).append("일 ");
        }
        if (hours > 0) {
            sb.append(hours).append("시간 ");
        }
        // Zero parts are left out, except that 0 is written as "0분" so the text is never empty.
        if (rest > 0 || (days == 0 && hours == 0)) {
            sb.append(rest).append("분");
        }
        // Removes the trailing space left when the minutes are omitted, for example "1일 1시간".
        return sb.toString().trim();
    }

    private static Calendar toCalendar(DateTimePickerViewHolder holder) {
        int hour;
        int minuteIndex;
        // getHour and getMinute exist from API 23. Older versions need the deprecated getters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hour = holder.timePicker.getCurrentHour();
            minuteIndex = holder.timePicker.getCurrentMinute();
        } else {
            hour = holder.timePicker.getHour();
            minuteIndex = holder.timePicker.getMinute();
        }
        Calendar calendar = Calendar.getInstance();
        // clear() sets the milliseconds to 0, so picker times compare and format exactly.
        calendar.clear();
        calendar.set(holder.datePicker.getYear(), holder.datePicker.getMonth(), holder.datePicker.getDayOfMonth(),
                hour, minuteIndex * 10, 0);
        return calendar;
    }

    private static String format(String pattern, Calendar calendar) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.KOREAN);
        // Formats in the calendar's own zone, so the text matches the calendar's get() fields.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
