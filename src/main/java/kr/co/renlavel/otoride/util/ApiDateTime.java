package kr.co.renlavel.otoride.util;

/**
 * An API date and time taken apart into fields. month is 0-based as in Calendar and DatePicker,
 * date is the day of the month, hour runs 0-23 and minute 0-59.
 */
public class ApiDateTime {
    public int year;
    /**
     * 0-based: December is 11.
     */
    public int month;
    public int date;
    public int hour;
    public int minute;
}
