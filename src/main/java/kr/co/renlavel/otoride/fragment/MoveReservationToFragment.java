/*
 * Lets a user move an existing reservation to an earlier start time and confirms the change with
 * the server. onViewCreated loads the reservation by the static id, copies its vehicle, type and
 * period into GlobalData.beforeMoveUpReservationRequest, fixes the first picker on the original
 * start and sets the second one ten minutes before it. Each change of the second picker runs
 * updateRentalDateTimePeriod, which keeps the choice between the rounded current time and the
 * original start, shows the time gained and asks for the price after a delay. The button checks a
 * 19-minute margin and asks for confirmation, then commit sends the request, polls the terminal
 * callback on a timer and completes the move.
 */
package kr.co.renlavel.otoride.fragment;

import android.content.DialogInterface;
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
import java.util.Calendar;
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

public class MoveReservationToFragment extends BaseFragment implements View.OnClickListener, RentalDateTimePeriodUpdater {

    /**
     * Shared by every instance because it is static. setTargetReservationId must run before
     * onViewCreated, which sends this id in the reservation inquiry.
     */
    private static long targetReservationId;
    private DateTimePickerViewHolder rentDateTimePickerVH;
    private DateTimePickerViewHolder moveToDateTimePickerVH;
    private TextView titleTimeTV;
    private TextView txtTimeResult;
    private TextView titleAddPrice;
    private TextView txtAddPriceResult;
    private Button buttonReservationRenewFinalization;
    /**
     * Original start of the reservation. It ends the span of time gained and is checked against
     * now on confirm. It stays null when the inquiry fails.
     */
    private Calendar calendarTo;
    /**
     * Holds the parsed original start at first, then is overwritten with that start minus 10
     * minutes to set up the second picker.
     */
    private ApiDateTime newDateTime;
    /**
     * Timer for the pending price request; updatePrice replaces it on each picker change.
     */
    private Timer priceTimer;
    private TimerTask priceTask;
    View view;
    /**
     * Formats the fee with the default locale's digit grouping before the currency text is
     * appended.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_reservation_renew_layout, null);

        // Both holders receive this fragment as their RentalDateTimePeriodUpdater.
        rentDateTimePickerVH = new DateTimePickerViewHolder(
                view.findViewById(R.id.fg_reservation_renew_rent_datetime_picker),
                this);
        rentDateTimePickerVH.titleTV.setText(getString(R.string.reservation_rental_time));

        moveToDateTimePickerVH = new DateTimePickerViewHolder(
                view.findViewById(R.id.fg_reservation_renew_move_to_datetime_picker),
                this, -10);
        moveToDateTimePickerVH.titleTV.setText(getString(R.string.reservation_time_ahead));



        titleTimeTV = view.findViewById(R.id.fg_reservation_renew_title_rent_price_tv);
        txtTimeResult = view.findViewById(R.id.fg_reservation_renew_add_time_result_tv);

        titleAddPrice = view.findViewById(R.id.fg_reservation_renew_title_add_pirce_tv);
        txtAddPriceResult = view.findViewById(R.id.fg_reservation_renew_add_price_result_tv);

        buttonReservationRenewFinalization = view.findViewById(R.id.fg_reservation_renew_finalization_btn);
        buttonReservationRenewFinalization.setOnClickListener(this);


        // The original-start picker only displays the time; only the second picker can be changed.
        rentDateTimePickerVH.setDisabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.reservation_title)));

        // The inquiry fills GlobalData.reservationInformationResponse synchronously; on failure
        // nothing below runs and calendarTo stays null, so the finalize button is turned off.
        if (!HTTPController.DPCSA_InquireReservationInfo(targetReservationId)) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
            buttonReservationRenewFinalization.setEnabled(false);
            return;
        }

        // commit and the price request both reuse these five fields, so they must be filled before
        // either runs.
        GlobalData.beforeMoveUpReservationRequest.VehicleID = GlobalData.reservationInformationResponse.VehicleID;
        GlobalData.beforeMoveUpReservationRequest.ReservationID = GlobalData.reservationInformationResponse.ReservationID;
        GlobalData.beforeMoveUpReservationRequest.ResType = GlobalData.reservationInformationResponse.ResType;
        GlobalData.beforeMoveUpReservationRequest.StartDateTime = GlobalData.reservationInformationResponse.StartDateTime;
        GlobalData.beforeMoveUpReservationRequest.EndDateTime = GlobalData.reservationInformationResponse.EndDateTime;

        // 원래 예약 시간 (미리 시간 기준이 됨)
        ApiDateTime rentStart = new ApiDateTime();
        newDateTime = new ApiDateTime();
        // The start is parsed twice: rentStart keeps the original start, while newDateTime is
        // adjusted below.
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, rentStart);
        calendarTo = DateUtil.fromApiDateTime(rentStart);

        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, newDateTime);

        rentDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(calendarTo));
        rentDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(calendarTo));


        // 원래 예약 날짜로 고정
        rentDateTimePickerVH.datePicker.init(rentStart.year, rentStart.month, rentStart.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });

        // 원래 예약 시간으로 고정 (분 단위는 10분 간격)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rentDateTimePickerVH.timePicker.setCurrentHour(rentStart.hour);
            rentDateTimePickerVH.timePicker.setCurrentMinute(rentStart.minute / 10);
        } else {
            rentDateTimePickerVH.timePicker.setHour(rentStart.hour);
            rentDateTimePickerVH.timePicker.setMinute(rentStart.minute / 10);
        }

        // The default choice is ten minutes before the original start. For a 15:00 start the
        // second picker shows 14:50, and Calendar carries a 00:05 start back into the previous
        // day.
        Calendar tmpCal = DateUtil.fromApiDateTime(rentStart);
        tmpCal.add(Calendar.MINUTE, -10); // 미리 10분 전에 타야 함.
        newDateTime.year = tmpCal.get(Calendar.YEAR);
        newDateTime.month = tmpCal.get(Calendar.MONTH);
        newDateTime.date = tmpCal.get(Calendar.DATE);
        newDateTime.hour = tmpCal.get(Calendar.HOUR_OF_DAY);
        newDateTime.minute = tmpCal.get(Calendar.MINUTE);

        DateUtil.fromApiDateTime(newDateTime);
        LOG.msg("updateRentalDateTimePeriod 반납피커 초기화 : " + newDateTime.year + "," + newDateTime.month + "," + newDateTime.date + "," + newDateTime.hour + "," + newDateTime.minute);
        // Date changes on this picker re-run the range check and the price update.
        moveToDateTimePickerVH.datePicker.init(newDateTime.year, newDateTime.month, newDateTime.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateRentalDateTimePeriod();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            moveToDateTimePickerVH.timePicker.setCurrentHour(newDateTime.hour);
            moveToDateTimePickerVH.timePicker.setCurrentMinute(newDateTime.minute / 10);
        } else {
            moveToDateTimePickerVH.timePicker.setHour(newDateTime.hour);
            moveToDateTimePickerVH.timePicker.setMinute(newDateTime.minute / 10);
        }

        // Shows the default gain from tmpCal to the original start, which is ten minutes.
        txtTimeResult.setText(DateUtil.toDisplayDifferenceBigDecimal(getContext(), tmpCal, calendarTo));
    }

    /**
     * Returns this so the id can be set in the same expression that creates the fragment.
     */
    public MoveReservationToFragment setTargetReservationId(long _targetReservationId) {
        targetReservationId = _targetReservationId;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == buttonReservationRenewFinalization) {

            Calendar calendarFrom = Calendar.getInstance();
            // Confirming needs the original start to be more than 19 minutes after now. At 13:00,
            // a start at 13:19 or earlier is refused with a message.
            calendarFrom.add(Calendar.MINUTE, 19); // 원래 예약 시간이 지금부터 19분 이후여야 함.
            if(calendarTo.compareTo(calendarFrom) <= 0) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, getString(R.string.msg_reservation_004));
                return;
            }

            // Only the positive choice calls commit; the negative one just closes the dialog.
            showChoiceDialog(
                    getString(R.string.reservation_confirm_013),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );

        }
    }

    private void commit() {
        // The new start is read from the second picker at commit time, so it is whatever the
        // picker shows after any snapping.
        GlobalData.beforeMoveUpReservationRequest.ModifyStartDateTime = DateUtil.toApiFormat(moveToDateTimePickerVH);
        // This is a blocking call. On failure the server's detail is shown and no polling starts.
        if (!HTTPController.DPCSA_BeforeMoveUpReservation()) {
            LOG.d("FAILURE: HTTPController.DPCSA_BeforeMoveUpReservation():" + GlobalData.beforeMoveUpReservationResponse.Common.ResponseDetail);
            LOG.msg("DPCSA_BeforeMoveUpReservation fail : " + GlobalData.beforeMoveUpReservationRequest.ModifyStartDateTime);
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, GlobalData.beforeMoveUpReservationResponse.Common.ResponseDetail);
            return;
        }
        LOG.d("SUCCESS: HTTPController.DPCSA_BeforeMoveUpReservation():" + GlobalData.beforeMoveUpReservationResponse.Common.ResponseDetail);

        // 요기서부터 콜백
        GlobalData.completeMoveUpReservationRequest.VehicleID = GlobalData.beforeMoveUpReservationRequest.VehicleID;
        GlobalData.completeMoveUpReservationRequest.ReservationID = GlobalData.beforeMoveUpReservationRequest.ReservationID;
        GlobalData.completeMoveUpReservationRequest.ResType = GlobalData.beforeMoveUpReservationRequest.ResType;
        GlobalData.completeMoveUpReservationRequest.StartDateTime = GlobalData.beforeMoveUpReservationRequest.StartDateTime;
        GlobalData.completeMoveUpReservationRequest.EndDateTime = GlobalData.beforeMoveUpReservationRequest.EndDateTime;
        GlobalData.completeMoveUpReservationRequest.ModifyStartDateTime = GlobalData.beforeMoveUpReservationRequest.ModifyStartDateTime;





        // Deadline for polling the terminal callback, counted from the moment commit runs.
        final Calendar maxTime = Calendar.getInstance();
        maxTime.add(Calendar.MINUTE, Constants.CALLBACK_RETRY_LIMIT_MINUTES); // 2분 뒤 체크

        // A non-daemon Timer runs all ticks on one thread, so polls never overlap; each poll
        // blocks on its HTTP call.
        final Timer moveTimer = new Timer(false);
        final TimerTask finalMoveTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, and the HTTP context is set on every tick before the
                // call.
                HTTPController.setContext(activity);
                // A failed callback request retries next tick until the deadline, then ends the
                // polling with the timeout message.
                if (!HTTPController.DPCSA_CallbackTerminal(GlobalData.beforeMoveUpReservationResponse.SMSIndex, GlobalData.beforeMoveUpReservationResponse.TerminalNum)) {
                    LOG.d("FAILURE: HTTPController.DPCSA_CallbackTerminal():" + CommonResponse.detail(GlobalData.callbackTerminalResponse));
                    if (Calendar.getInstance().compareTo(maxTime) >= 0) {
                        moveTimer.cancel();
                        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0); // dismiss progress dialog
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, activity.getString(R.string.msg_center_000));
                    }
                    return;
                }

                LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():" + GlobalData.callbackTerminalResponse.Common.ResponseDetail);

                // 1. 현재 시간 지났는지 체크.
                // Past the deadline the polling ends with a timeout message even if this last
                // response succeeded.
                if (Calendar.getInstance().compareTo(maxTime) >= 0) {
                    moveTimer.cancel();
                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0); // dismiss progress dialog
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, getString(R.string.msg_center_000));
                    return;
                }
                // 2. 성공했는지 체크
                if (GlobalData.callbackTerminalResponse.Result < 0) {
                    if (ProgressDialog.isLoadingCanceled) moveTimer.cancel();
                    return; // 취소되지 않았으면 다음 주기에 재시도
                }

                // 3. 성공
                moveTimer.cancel();

                // 4. 콜백 통신
                Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0); // dismiss progress dialog

                // The complete request runs once on the Timer thread, after polling has stopped. A
                // failure or an invalid reply is shown but not retried.
                if (!HTTPController.DPCSA_CompleteMoveUpReservation()) {
                    LOG.d("FAILURE: HTTPController.DPCSA_CompleteMoveUpReservation():" + GlobalData.completeMoveUpReservationResponse.Common.ResponseDetail);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, GlobalData.completeMoveUpReservationResponse.Common.ResponseDetail);
                    return;
                }

                // 5. 응답 처리
                if(!GlobalData.completeMoveUpReservationResponse.IsValid) {
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION,0,0, getString(R.string.msg_center_002));
                    return;
                }

                LOG.d("SUCCESS: HTTPController.DPCSA_CompleteMoveUpReservation():" + GlobalData.completeMoveUpReservationResponse.Common.ResponseDetail);

                // 예약 정보가 바뀌었으므로 Session 을 갱신해줘야 합니다.
                Constants.session.setLatestReservationInformation();

                // Dialogs must be built on the main thread, so the success dialog is posted to the
                // main looper; its OK button reloads this fragment.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(
                                getString(R.string.msg_reservation_001),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        refreshFragment();
                                    }
                                }
                        );
                    }
                }, 0);
            }
        };

        // Loading dialog is shown before the first poll; every exit path that ends polling
        // dismisses it with MESSAGE_HIDE_PROGRESS.
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS_MSG, 1, 0, getString(R.string.msg_loading_3));
        // Scheduling with a period uses fixed delay: the first poll runs at once, and each later
        // poll starts one interval after the previous one returns.
        moveTimer.schedule(finalMoveTimerTask, 0, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS); // 1.5초마다 시도, 2분동안
    }

    @Override
    public void updateRentalDateTimePeriod() {

        LOG.msg("updateRentalDateTimePeriod()");
        LOG.msg("updateRentalDateTimePeriod()  StartDateTime : " + GlobalData.beforeMoveUpReservationRequest.StartDateTime);
        int rentFromYear = 0;
        int rentFromMonth = 0;
        int rentFromDate = 0;
        int rentFromHour = 0;
        int rentFromMinute = 0;

        Calendar calendarFrom = Calendar.getInstance();
        // clear() zeroes the milliseconds so the comparison with the start uses whole minutes.
        calendarFrom.clear();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            rentFromYear = moveToDateTimePickerVH.datePicker.getYear();
            rentFromMonth = moveToDateTimePickerVH.datePicker.getMonth();
            rentFromDate = moveToDateTimePickerVH.datePicker.getDayOfMonth();
            rentFromHour = moveToDateTimePickerVH.timePicker.getCurrentHour();
            rentFromMinute = moveToDateTimePickerVH.timePicker.getCurrentMinute();
        } else {
            rentFromYear = moveToDateTimePickerVH.datePicker.getYear();
            rentFromMonth = moveToDateTimePickerVH.datePicker.getMonth();
            rentFromDate = moveToDateTimePickerVH.datePicker.getDayOfMonth();
            rentFromHour = moveToDateTimePickerVH.timePicker.getHour();
            rentFromMinute = moveToDateTimePickerVH.timePicker.getMinute();
        }
        // The picker's minute is a step index, so it is multiplied by 10; index 4 at hour 9 gives
        // 09:40.
        calendarFrom.set(rentFromYear, rentFromMonth, rentFromDate, rentFromHour, rentFromMinute * 10, 0);

        ApiDateTime rentStart = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, rentStart);
        Calendar startTime = DateUtil.fromApiDateTime(rentStart); // 원래 예약시간 (미리타기때문에 기준 됨)
        LOG.msg("updateRentalDateTimePeriod startTime : " + startTime);
        // A choice at or after the original start does not move it earlier. It is replaced by the
        // start minus 10 minutes, so for a 15:00 start a choice of 15:00 or 15:20 becomes 14:50.
        if (startTime.getTimeInMillis() <= calendarFrom.getTimeInMillis()) {
            LOG.msg("updateRentalDateTimePeriod 시작시간 보다 같거나 미래 임");
            calendarFrom = DateUtil.fromApiDateTime(rentStart);
            calendarFrom.add(Calendar.MINUTE, -10); // 미리 10분 전에 타야 함.
            // Calling init again also re-attaches the listener that calls back into this method.
            moveToDateTimePickerVH.datePicker.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    updateRentalDateTimePeriod();
                }
            });

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                moveToDateTimePickerVH.timePicker.setCurrentHour(calendarFrom.get(Calendar.HOUR_OF_DAY));
                moveToDateTimePickerVH.timePicker.setCurrentMinute(calendarFrom.get(Calendar.MINUTE) / 10);
            } else {
                moveToDateTimePickerVH.timePicker.setHour(calendarFrom.get(Calendar.HOUR_OF_DAY));
                moveToDateTimePickerVH.timePicker.setMinute(calendarFrom.get(Calendar.MINUTE) / 10);
            }
        } else {
            LOG.msg("updateRentalDateTimePeriod 시작시간 보다 과거 임");
            Calendar calendarNow = Calendar.getInstance();
            LOG.msg("updateRentalDateTimePeriod calendarNow 현재 : " + calendarNow.getTime());
            int minutes = calendarNow.get(Calendar.MINUTE);
            int modMinutes = minutes % 10;
            // Adds 20 minutes less the minutes past the last 10-minute mark, so the time lands on
            // a 10-minute mark, for example 13:37 becomes 13:50.
            minutes = 10 + (10 - modMinutes);
            LOG.msg("updateRentalDateTimePeriod 현재 minute : " + calendarNow.get(Calendar.MINUTE) + " 채우기 : " + minutes);
            calendarNow.add(Calendar.MINUTE, minutes);
            LOG.msg("updateRentalDateTimePeriod 조정한 현재시간 : " + calendarNow.getTime());

            // A choice earlier than that adjusted now is replaced by it; both picker and
            // calendarFrom are reset. Not when that is already at or past the start: the two snaps
            // would call each other through the picker without end.
            if (calendarFrom.compareTo(calendarNow) == -1 && calendarNow.before(startTime)) {
                LOG.msg("updateRentalDateTimePeriod 현재 시간보다 작음 : 현재로 돌려야 함");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    moveToDateTimePickerVH.timePicker.setCurrentHour(calendarNow.get(Calendar.HOUR_OF_DAY));
                    moveToDateTimePickerVH.timePicker.setCurrentMinute(calendarNow.get(Calendar.MINUTE) / 10);
                } else {
                    moveToDateTimePickerVH.timePicker.setHour(calendarNow.get(Calendar.HOUR_OF_DAY));
                    moveToDateTimePickerVH.timePicker.setMinute(calendarNow.get(Calendar.MINUTE) / 10);
                }

                moveToDateTimePickerVH.datePicker.init(calendarNow.get(Calendar.YEAR), calendarNow.get(Calendar.MONTH), calendarNow.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        updateRentalDateTimePeriod();
                    }
                });

                calendarFrom = calendarNow;
            }
        }

        // The labels are read from the picker, so they show the value after any snap above.
        moveToDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(moveToDateTimePickerVH));
        moveToDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(moveToDateTimePickerVH));


        // The gain runs from the final choice to the original start; 14:20 against a 15:00 start
        // covers forty minutes.
        txtTimeResult.setText(DateUtil.toDisplayDifferenceBigDecimal(getContext(), calendarFrom, calendarTo));

        updatePrice();

    }//updateRentalDateTimePeriod

    /**
     * Cancelling the previous timer drops a request still waiting out its first delay, so quick
     * picker changes end in one request for the last value. A request that is already running
     * still finishes.
     */
    private synchronized void updatePrice() {
        if(priceTimer != null) {
            priceTimer.cancel();
            priceTimer = null;
        }
        // Each task stops only its own timer: a late reply must not stop a newer request.
        final Timer timer = priceTimer = new Timer(false);

        priceTask = new TimerTask() {
            @Override
            public void run() {
                // The fee is requested for the added span only: from the picked new start to the
                // original start, for the same vehicle and type.
                GlobalData.rentalFeeRequest.VehicleID = GlobalData.beforeMoveUpReservationRequest.VehicleID;
                GlobalData.rentalFeeRequest.ResType = GlobalData.beforeMoveUpReservationRequest.ResType;
                GlobalData.rentalFeeRequest.StartDateTime = DateUtil.toApiFormat(moveToDateTimePickerVH);
                GlobalData.rentalFeeRequest.EndDateTime = GlobalData.beforeMoveUpReservationRequest.StartDateTime;

                // This is a blocking call on the Timer thread. On failure it shows the detail and
                // stops this timer.
                if (!HTTPController.DPCSA_CalculateRentalPrice()) {
                    LOG.d("FAILURE: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    timer.cancel();
                    return;
                }

                LOG.d("SUCCESS: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);


                // The fee is read on the Timer thread and captured for the UI step.
                final long extendedPrice = GlobalData.rentalFeeResponse.RentPrice;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getContext() is null once the fragment is detached, so the label is set
                        // only while it is attached.
                        if (getContext() != null) {
                            txtAddPriceResult.setText(numberFormat.format(extendedPrice) + getString(R.string.common_money));
                        }

                        // The timer stops only after a reply is shown, which ends the repeats set
                        // by the period.
                        timer.cancel();
                    }
                });
            }
        };

        if (priceTimer != null) {
            // The first run waits one interval, and the same value is the repeat period until the
            // task cancels its timer.
            priceTimer.schedule(priceTask, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS);
        }
    }//updatePrice

}
