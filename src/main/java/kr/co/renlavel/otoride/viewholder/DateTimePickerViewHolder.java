/*
 * Wires one collapsible date-and-time picker block found inside a given root view. Construction
 * stores the owner and an optional minute offset, then initWithRootView looks up the views,
 * collapses the picker area, and seeds both pickers and the two header texts from one Calendar.
 * Tapping the header toggles the picker area unless setDisabled(true) was called. Each date or
 * time change calls back owner.updateRentalDateTimePeriod().
 */
package kr.co.renlavel.otoride.viewholder;

import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.RentalDateTimePeriodUpdater;
import kr.co.renlavel.otoride.ui.DatePickerUtil;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;

public class DateTimePickerViewHolder {

    public WeakReference<View> rootView;
    public LinearLayout titleContentContainer;
    public TextView titleTV;
    public TextView selectedDateTitleTV;
    public TextView selectedTimeTitleTV;
    public FrameLayout datetimePickerContainer;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * Extra minutes added on top of the rounded start time; it stays 0 with the two-argument
     * constructor.
     */
    private int plusMinute;

    private RentalDateTimePeriodUpdater owner;

    /**
     * owner is assigned before initWithRootView because the listeners installed there call it.
     */
    public DateTimePickerViewHolder(View rootView, RentalDateTimePeriodUpdater owner) {
        this.owner = owner;
        initWithRootView(rootView);
    }

    /**
     * plusMinute must be set before initWithRootView, which reads it while computing the start
     * time.
     */
    public DateTimePickerViewHolder(View rootView, RentalDateTimePeriodUpdater owner, int plusMinute) {
        this.owner = owner;
        this.plusMinute = plusMinute;
        initWithRootView(rootView);
    }

    /**
     * Blocks only the header tap toggle; the pickers stay editable and keep notifying the owner.
     */
    private boolean disabled = false;

    private void findViews(View rootView) {

        titleContentContainer = rootView.findViewById(R.id.ic_datetime_picker_title_ll);
        titleTV = rootView.findViewById(R.id.ic_datetime_picker_title_tv);
        selectedDateTitleTV = rootView.findViewById(R.id.ic_datetime_picker_selected_date_tv);
        selectedTimeTitleTV = rootView.findViewById(R.id.ic_datetime_picker_selected_tile_tv);
        datetimePickerContainer = rootView.findViewById(R.id.ic_datetime_picker_tileset_fl);
        datePicker = rootView.findViewById(R.id.ic_datetime_picker_date_picker);
        timePicker = rootView.findViewById(R.id.ic_datetime_picker_time_picker);

        titleContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!disabled) {
                    if (datetimePickerContainer.getVisibility() == View.GONE) {
                        showDatePiker();
                    } else {
                        hideDatePiker();
                    }
                }
            }
        });

        DatePickerUtil.setTextColor(Constants.PICKER_TEXT_COLOR, 20f, datePicker);
        // DatePicker months are zero-based, so this is 1 February 2016; initWithRootView replaces
        // it right after findViews returns.
        datePicker.updateDate(2016, 1, 1);
        datePicker.invalidate();
        // Walks the platform's internal picker layout, casting children to LinearLayout and
        // NumberPicker, and recognises each column by its resource entry name.
        for (int i = 0; i < datePicker.getChildCount(); i++) {
            LinearLayout datePickPart = (LinearLayout) datePicker.getChildAt(i);

            LinearLayout day = (LinearLayout) datePickPart.getChildAt(i);
            if (day != null) {
                for (int j = 0; j < day.getChildCount(); j++) {
                    final NumberPicker numberPicker = (NumberPicker) day.getChildAt(j);
                    // With clipping and divider padding turned off, column content may draw past
                    // the column bounds.
                    numberPicker.setClipChildren(false);
                    numberPicker.setClipToPadding(false);
                    numberPicker.setDividerPadding(0);
                    String resource = numberPicker.getResources().getResourceEntryName(numberPicker.getId());

                    // only the year column is hidden
                    if (resource.contains("year")) {
                        numberPicker.setVisibility(View.GONE);
                    } else if (resource.contains("month")) {
                    } else if (resource.contains("day")) {
                    }
                }
            }
        }
        DatePickerUtil.setTimePickerTextColor(timePicker, Constants.PICKER_TEXT_COLOR, 20f);
        // In 24-hour mode the HOUR_OF_DAY values set later (0 to 23) need no AM/PM split.
        timePicker.setIs24HourView(true);

    }

    public void setFont(Typeface font) {
        titleTV.setTypeface(font);
        selectedDateTitleTV.setTypeface(font);
        selectedTimeTitleTV.setTypeface(font);
    }

    public void showDatePiker() {
        datetimePickerContainer.setVisibility(View.VISIBLE);
    }

    public void hideDatePiker() {
        datetimePickerContainer.setVisibility(View.GONE);
    }

    public void initWithRootView(View rootView) {
        this.rootView = new WeakReference<View>(rootView);
        findViews(rootView);
        hideDatePiker();


        // initialize with now, rounded up to the next 10 minutes plus 10 more
        final Calendar calendar = Calendar.getInstance();
        // Example: at minute 37, mm is 7 and 10 - 7 + 10 = 13 minutes are added, giving minute 50;
        // at minute 40 twenty are added, giving the next hour's :00. The result is a multiple of
        // ten between 11 and 20 minutes ahead, and add() carries into the hour and day.
        int mm = calendar.get(Calendar.MINUTE) % 10;
        int calculatedTime = 10 - mm + 10;
        calendar.add(Calendar.MINUTE, calculatedTime);

        if(this.plusMinute != 0) calendar.add(Calendar.MINUTE, plusMinute);

        // Calendar.MONTH is zero-based like DatePicker, so the value passes through unchanged.
        datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                        // A change reporting year 1900 returns early without notifying the owner.
                        if (year == 1900) {
                            return;
                        }
                        owner.updateRentalDateTimePeriod();
                    }
                }
        );

        LOG.d(":" + datePicker.getDayOfMonth());
        LOG.d(":" +  datePicker.getMonth() );
        LOG.d(":" +  datePicker.getYear());


        // setHour and setMinute exist only from API 23 (M); older devices use the deprecated
        // setCurrent pair with the same values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            // The minute is passed divided by ten, e.g. minute 50 becomes 5.
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / 10);
        } else {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE) / 10);
        }

        // On the first init this is registered after the hour and minute are set, so those setter
        // calls run before the listener exists.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                LOG.msg("onTimeChanged()");
                owner.updateRentalDateTimePeriod();
            }
        });

        // Both header texts are formatted from the calendar rather than read back from the
        // pickers, and nothing here refreshes them when a picker changes.
        selectedDateTitleTV.setText(
                DateUtil.toMonthDateLongWeekDay(calendar));
        LOG.d(":" + DateUtil.toMonthDateLongWeekDay(calendar));
        selectedTimeTitleTV.setText(
                DateUtil.toHourMinute(calendar));

    }

    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }
}
