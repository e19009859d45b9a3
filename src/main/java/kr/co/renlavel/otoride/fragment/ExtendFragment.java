/*
 * Lets the user move a running reservation's return time later: it loads the reservation by the
 * static ID, shows the current return time in a disabled picker and a later one in an editable
 * picker, and asks the server for the price of the added span each time the pick changes. The
 * shared request and response objects in GlobalData carry data between steps, so updateInfos must
 * fill the before-extend request before updatePrice or commit read it. Confirming runs commit,
 * which sends the before-extend request. It then polls the terminal callback on a timer and
 * finishes with the complete-extend request.
 */
package kr.co.renlavel.otoride.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.RentalDateTimePeriodUpdater;
import kr.co.renlavel.otoride.model.CommonResponse;
import kr.co.renlavel.otoride.util.ApiDateTime;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.viewholder.DateTimePickerViewHolder;

public class ExtendFragment extends BaseFragment implements View.OnClickListener, RentalDateTimePeriodUpdater {
    /***************************************** Static field *****************************************/
    private static long targetReservationId;

    /**
     * Current return time from the reservation; it is the lower bound for the extension picker and
     * the start of the displayed added time.
     */
    private Calendar calendarFrom;

    /***************************************** Private field ****************************************/
    private View view;
    /**
     * Holds the current return time for display only, since onCreateView disables it.
     */
    private DateTimePickerViewHolder returnDateTimePickerVH;
    /**
     * Holds the new return time the user picks; its value feeds both the price request and
     * ModifyEndDateTime.
     */
    private DateTimePickerViewHolder extentDateTimePickerVH;
    private TextView titleRentPrice;
    private TextView txtAddTimeResult;
    private TextView titleAddPrice;
    private TextView txtAddPriceResult;
    private Button BtnChange;

    /**************************************** Utility field *****************************************/
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /******************************************* Timer ********************************************/
    private Timer priceTimer;
    /**
     * Task of the current price timer; each updatePrice call replaces it along with priceTimer.
     */
    private TimerTask priceTask;

    /********************************** Private Method Section **********************************************/
    /** 예약 연장 요청 후 단말 응답을 주기적으로 확인하여 연장 완료 */
    private void commit() {
        // The picker value is read at confirm time, so the server gets exactly what is shown at
        // that moment.
        GlobalData.beforeExtendReservationRequest.ModifyEndDateTime = DateUtil.toApiFormat(extentDateTimePickerVH);
        // Returns false on failure, and the server's detail text is then shown as a notification.
        if (!HTTPController.DPCSA_BeforeExtendReservation()) {
            LOG.d("FAILURE: HTTPController.DPCSA_BeforeExtendReservation():" + GlobalData.beforeExtendReservationResponse.Common.ResponseDetail);
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                    GlobalData.beforeExtendReservationResponse.Common.ResponseDetail);
        } else {
            LOG.d("SUCCESS: HTTPController.DPCSA_BeforeExtendReservation():" + GlobalData.beforeExtendReservationResponse.Common.ResponseDetail);
            // Copies the fields the before-extend step used, so the complete step names the same
            // reservation and times.
            GlobalData.completeExtendReservationRequest.VehicleID = GlobalData.beforeExtendReservationRequest.VehicleID;
            GlobalData.completeExtendReservationRequest.ReservationID = GlobalData.beforeExtendReservationRequest.ReservationID;
            GlobalData.completeExtendReservationRequest.ResType = GlobalData.beforeExtendReservationRequest.ResType;
            GlobalData.completeExtendReservationRequest.StartDateTime = GlobalData.beforeExtendReservationRequest.StartDateTime;
            GlobalData.completeExtendReservationRequest.EndDateTime = GlobalData.beforeExtendReservationRequest.EndDateTime;
            GlobalData.completeExtendReservationRequest.ModifyEndDateTime = GlobalData.beforeExtendReservationRequest.ModifyEndDateTime;
            // Deadline for the polling: now plus CALLBACK_RETRY_LIMIT_MINUTES, checked on every
            // tick.
            final Calendar limit = Calendar.getInstance();
            limit.add(Calendar.MINUTE, Constants.CALLBACK_RETRY_LIMIT_MINUTES);
            // Non-daemon timer whose task runs off the main thread, so UI work goes through
            // sendMsgToMain or a main-looper Handler.
            final Timer timer = new Timer(false);
            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Sets the context on each tick, before the callback request is sent.
                    HTTPController.setContext(activity);
                    if (!HTTPController.DPCSA_CallbackTerminal(GlobalData.beforeExtendReservationResponse.SMSIndex,
                            GlobalData.beforeExtendReservationResponse.TerminalNum)) {
                        LOG.d("FAILURE: HTTPController.DPCSA_CallbackTerminal():" + CommonResponse.detail(GlobalData.callbackTerminalResponse));
                        // Failing calls retry until the deadline, then end with the timeout message.
                        if (Calendar.getInstance().compareTo(limit) >= 0) {
                            timer.cancel();
                            Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                                    activity.getString(R.string.msg_center_000));
                        }
                    } else {
                        LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():" +
                                GlobalData.callbackTerminalResponse.Common.ResponseDetail);
                        // The deadline is checked before the result, so a successful call after
                        // the limit still ends with the timeout message.
                        if (Calendar.getInstance().compareTo(limit) >= 0) {
                            timer.cancel();
                            Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                                    getString(R.string.msg_center_000));
                        } else if (GlobalData.callbackTerminalResponse.Result < 0) {
                            // A negative result means the terminal has not answered yet; polling
                            // goes on unless the user cancelled the loading dialog.
                            if (ProgressDialog.isLoadingCanceled) {
                                timer.cancel();
                            }
                        } else {
                            // A non-negative result ends polling before the complete-extend
                            // request, so that request is sent only once.
                            timer.cancel();
                            Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                            // On failure the server detail is shown; on success IsValid decides
                            // between the done dialog and a generic error message.
                            if (!HTTPController.DPCSA_CompleteExtendReservation()) {
                                LOG.d("FAILURE: HTTPController.DPCSA_CompleteExtendReservation():"
                                        + GlobalData.completeExtendReservationResponse.Common.ResponseDetail);
                                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                                        GlobalData.completeExtendReservationResponse.Common.ResponseDetail);
                            } else {
                                if (GlobalData.completeExtendReservationResponse.IsValid) {
                                    LOG.d("SUCCESS: HTTPController.DPCSA_CompleteExtendReservation():" +
                                            GlobalData.completeExtendReservationResponse.Common.ResponseDetail);
                                    // Reloads the session's reservation data so the extended
                                    // return time is used after this point.
                                    Constants.session.setLatestReservationInformation();
                                    // Posts to the main looper because the dialog must be shown
                                    // from the UI thread, not the timer thread.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                                            showDialog(getString(R.string.msg_reservation_001), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Refreshes the fragment only after the user
                                                    // dismisses the confirmation dialog.
                                                    refreshFragment();
                                                }
                                            });
                                        }
                                    }, 0L);
                                } else Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.msg_center_001));
                            }
                        }
                    }
                }
            };
            // The progress message is sent before scheduling, so the hide messages from the first
            // tick always come after it.
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS_MSG, 1, 0,
                    getString(R.string.msg_loading_3));
            // First tick runs at once, then every CALLBACK_RETRY_INTERVAL_MSECONDS until a branch
            // cancels the timer.
            timer.schedule(timerTask, 0L, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);
        }

    }

    /**
     * 예약 시작 전이거나 반납 시간이 지난 경우 연장 불가. true: 연장가능 false: 연장불가능
     */
    private boolean isExtendable() {
        // Reads the times copied by updateInfos, so it depends on that method having run.
        String startDateTime = GlobalData.beforeExtendReservationRequest.StartDateTime;
        String endDateTime = GlobalData.beforeExtendReservationRequest.EndDateTime;
        // The API's times are 24-hour (HH), so 12:xx is noon.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

        Date startDate, endDate, nowDate;
        try {
            // Both strings must match yyyyMMddHHmm; for example 1830 as the last four digits
            // parses as 18:30.
            startDate = sdf.parse(startDateTime);
            endDate = sdf.parse(endDateTime);
            nowDate = new Date(System.currentTimeMillis());

            // A reservation that has not started yet cannot be extended; the user is told why.
            if (startDate.getTime() > nowDate.getTime()) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.msg_reservation_002));
                return false;
            }

            // Once the return time is past, extension is refused with a separate message.
            if (endDate.getTime() < nowDate.getTime()) {
                //you cannot extend reservation after complete rental!
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.msg_reservation_003));
                return false;
            }
            return true;
        } catch (ParseException e) {
            // When either time fails to parse, no message is shown and the method falls through to
            // return true.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * update initial infos
     */
    private void updateInfos() {
        //update parameters for beforeExtend API
        GlobalData.beforeExtendReservationRequest.VehicleID = GlobalData.reservationInformationResponse.VehicleID;
        GlobalData.beforeExtendReservationRequest.ReservationID = GlobalData.reservationInformationResponse.ReservationID;
        GlobalData.beforeExtendReservationRequest.ResType = GlobalData.reservationInformationResponse.ResType;
        GlobalData.beforeExtendReservationRequest.StartDateTime = GlobalData.reservationInformationResponse.StartDateTime;
        GlobalData.beforeExtendReservationRequest.EndDateTime = GlobalData.reservationInformationResponse.EndDateTime;

        // The end time is parsed twice: into fields for picker setup and into calendarFrom for
        // comparisons and display.
        ApiDateTime fromApiDateTime = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.EndDateTime, fromApiDateTime);
        calendarFrom = DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.EndDateTime);
        returnDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(calendarFrom));
        returnDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(calendarFrom));
        returnDateTimePickerVH.datePicker.init(fromApiDateTime.year, fromApiDateTime.month, fromApiDateTime.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateRentalDateTimePeriod();
            }
        });
        // Below API 23 only the setCurrentHour/setCurrentMinute setters are called; the same split
        // recurs in every picker update.
        if (Build.VERSION.SDK_INT < 23) {
            returnDateTimePickerVH.timePicker.setCurrentHour(fromApiDateTime.hour);
            // The picker's minute field holds tens of minutes, as min * 10 in
            // updateRentalDateTimePeriod reads it back: an end at 14:35 sets 3, which reads back
            // as 14:30.
            returnDateTimePickerVH.timePicker.setCurrentMinute(fromApiDateTime.minute / 10);
        } else {
            returnDateTimePickerVH.timePicker.setHour(fromApiDateTime.hour);
            returnDateTimePickerVH.timePicker.setMinute(fromApiDateTime.minute / 10);
        }
        Calendar datetime = (Calendar) calendarFrom.clone();
        // The extension picker starts ten minutes past the current end, for example 18:00 becomes
        // 18:10, and 23:55 rolls to 00:05 on the next day through Calendar.
        datetime.add(Calendar.MINUTE, 10);
        ApiDateTime limit = new ApiDateTime();
        limit.year = datetime.get(Calendar.YEAR);
        limit.month = datetime.get(Calendar.MONTH);
        limit.date = datetime.get(Calendar.DAY_OF_MONTH);
        limit.hour = datetime.get(Calendar.HOUR_OF_DAY);
        limit.minute = datetime.get(Calendar.MINUTE);
        extentDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(datetime));
        extentDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(datetime));
        extentDateTimePickerVH.datePicker.init(limit.year, limit.month, limit.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateRentalDateTimePeriod();
            }
        });
        if (Build.VERSION.SDK_INT < 23) {
            extentDateTimePickerVH.timePicker.setCurrentHour(limit.hour);
            extentDateTimePickerVH.timePicker.setCurrentMinute(limit.minute / 10);
        } else {
            extentDateTimePickerVH.timePicker.setHour(limit.hour);
            extentDateTimePickerVH.timePicker.setMinute(limit.minute / 10);
        }
        // Called here only for its notification, so the user learns on opening that extension is
        // not possible; the result is ignored.
        isExtendable();
    }

    /** 요금적용 표시 */
    private synchronized void updatePrice() {
        // Cancelling the older timer before its delay runs out means rapid picker changes send one
        // request for the last value.
        if (priceTimer != null) {
            priceTimer.cancel();
            priceTimer = null;
        }
        // Each task stops only its own timer: a late reply must not stop a newer request.
        final Timer timer = priceTimer = new Timer(false);
        // The task first runs after one PRICE_CALCULATION_INTERVAL_MSECONDS delay and repeats at
        // that interval until a reply cancels its timer.
        priceTask = new TimerTask() {
            @Override
            public void run() {
                //update parameters for HTTP Client for rentalFee API(calc price)
                GlobalData.rentalFeeRequest.VehicleID = GlobalData.beforeExtendReservationRequest.VehicleID;
                GlobalData.rentalFeeRequest.ResType = GlobalData.beforeExtendReservationRequest.ResType;
                // Prices only the added span: it starts at the current end and ends at the picked
                // time.
                GlobalData.rentalFeeRequest.StartDateTime = GlobalData.beforeExtendReservationRequest.EndDateTime;
                // The picker is read when the task runs, not when updatePrice was called.
                GlobalData.rentalFeeRequest.EndDateTime = DateUtil.toApiFormat(extentDateTimePickerVH);
                //Request to server
                if (!HTTPController.DPCSA_CalculateRentalPrice()) {
                    //error
                    LOG.d("FAILURE: HTTPController.DPCSA_CalculateRentalPrice():" +
                            GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                            GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    // Failure stops this timer at once, so the error notification is not repeated
                    // each interval.
                    timer.cancel();
                } else {
                    LOG.d("SUCCESS: HTTPController.DPCSA_CalculateRentalPrice():" +
                            GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    final long extendedPrice = GlobalData.rentalFeeResponse.RentPrice;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the text update when the fragment has no context, but still
                            // cancels the timer.
                            if (getContext() != null) {
                                txtAddPriceResult.setText(
                                        numberFormat.format(extendedPrice) +
                                                getString(R.string.common_money));
                            }
                            timer.cancel();
                        }
                    });
                }
            }
        };
        // Schedules the task on the timer just created above.
        if (priceTimer != null) priceTimer.schedule(priceTask, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS);
    }

    /********************************** Override Method Section **********************************************/
    @Override
    public void onClick(View v) {
        if (v == BtnChange) {
            // Asks for confirmation first; commit runs only after the user agrees and isExtendable
            // passes again with the current time.
            showChoiceDialog(getString(R.string.reservation_confirm_013), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isExtendable()) commit();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both picker holders receive this fragment as their RentalDateTimePeriodUpdater.
        view = inflater.inflate(R.layout.fragment_extend_layout, null);
        //반납시간 설정
        returnDateTimePickerVH
                = new DateTimePickerViewHolder(view.findViewById(R.id.fg_extend_return_datetime_picker), this);
        returnDateTimePickerVH.titleTV.setText(getString(R.string.extend_return_time));

        //연장시간 설정
        extentDateTimePickerVH
                = new DateTimePickerViewHolder(view.findViewById(R.id.fg_extend_extend_datetime_picker), this);
        extentDateTimePickerVH.titleTV.setText(getString(R.string.extend_extra_time));

        titleRentPrice = view.findViewById(R.id.fg_extend_title_rent_price_tv);
        txtAddTimeResult = view.findViewById(R.id.fg_extend_add_time_result_tv);
        titleAddPrice = view.findViewById(R.id.fg_extend_title_add_price_tv);
        txtAddPriceResult = view.findViewById(R.id.fg_extend_add_price_result_tv);

        BtnChange = view.findViewById(R.id.fg_extend_change_btn);
        // This fragment is the click listener; onClick reacts only to this button.
        BtnChange.setOnClickListener(this);

        // Disabled so the current return time can be seen but not edited.
        returnDateTimePickerVH.setDisabled(true);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //타이틀
        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.extend_title)));

        // The lookup runs in the background and updateInfos runs in onPostExecute on the UI
        // thread, since it touches views.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // On failure the server detail is shown and the pickers stay unfilled.
                if (!HTTPController.DPCSA_InquireReservationInfo(targetReservationId)) {
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                            GlobalData.reservationInformationResponse.Common.ResponseDetail);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) updateInfos();
            }
        }.execute();
    }

    /**
     * @param targetReservationId 예약 ID
     * @return 인스턴스
     */
    public ExtendFragment setTargetReservationId(long targetReservationId) {
        // Writes the static field and returns this, so the call can be chained where the fragment
        // is built.
        ExtendFragment.targetReservationId = targetReservationId;
        return this;
    }

    /**
     * 연장시간 갱신. 반납시간 이전으로는 선택할 수 없으며, 분은 10 단위로 한다.
     */
    @Override
    public void updateRentalDateTimePeriod() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        int remainder = minute % 10;
        if (remainder == 0)
            now.add(Calendar.MINUTE, 10);
        else if (remainder < 5)
            now.add(Calendar.MINUTE, (10 - remainder));
        else if (remainder >= 5) {
            now.add(Calendar.MINUTE, (20 - remainder));
        }

        // Holds the picked time from the extension picker, with minutes rebuilt from the
        // ten-minute field.
        Calendar changedCalendar = Calendar.getInstance();
        int year, month, day, hour, min;
        if (Build.VERSION.SDK_INT < 23) {
            year = extentDateTimePickerVH.datePicker.getYear();
            month = extentDateTimePickerVH.datePicker.getMonth();
            day = extentDateTimePickerVH.datePicker.getDayOfMonth();
            hour = extentDateTimePickerVH.timePicker.getCurrentHour();
            min = extentDateTimePickerVH.timePicker.getCurrentMinute();
        } else {
            year = extentDateTimePickerVH.datePicker.getYear();
            month = extentDateTimePickerVH.datePicker.getMonth();
            day = extentDateTimePickerVH.datePicker.getDayOfMonth();
            hour = extentDateTimePickerVH.timePicker.getHour();
            min = extentDateTimePickerVH.timePicker.getMinute();
        }
        // Seconds are zeroed so the pick sits on a whole minute; picker minute 4 at hour 19 gives
        // 19:40.
        changedCalendar.set(year, month, day, hour, min * 10, 0);
        // A pick at or before the current end snaps back to it and resets both pickers, so the
        // added time shown becomes zero.
        if (changedCalendar.compareTo(calendarFrom) <= 0) {
            changedCalendar = calendarFrom;
            // Re-initialising the date picker also attaches a fresh listener that routes later
            // changes back into this method.
            extentDateTimePickerVH.datePicker.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH),
                    calendarFrom.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            updateRentalDateTimePeriod();
                        }
                    });
            if (Build.VERSION.SDK_INT < 23) {
                extentDateTimePickerVH.timePicker.setCurrentHour(calendarFrom.get(Calendar.HOUR_OF_DAY));
                extentDateTimePickerVH.timePicker.setCurrentMinute(calendarFrom.get(Calendar.MINUTE) / 10);
            } else {
                extentDateTimePickerVH.timePicker.setHour(calendarFrom.get(Calendar.HOUR_OF_DAY));
                extentDateTimePickerVH.timePicker.setMinute(calendarFrom.get(Calendar.MINUTE) / 10);
            }
        }
        // Titles are built from the picker values, which after snapping equal calendarFrom.
        extentDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(extentDateTimePickerVH));
        extentDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(extentDateTimePickerVH));
        // Added time is the gap from the current end to the picked time; an end of 18:00 and a
        // pick of 20:30 gives two hours thirty minutes.
        txtAddTimeResult.setText(DateUtil.toDisplayDifference(getContext(), calendarFrom, changedCalendar));
        // Every accepted change restarts the price request, which replaces any pending one.
        updatePrice();
    }
}
