/*
 * Shows the final booking screen for a vehicle chosen earlier. Here the user can adjust the rental
 * and return times, enter a co-driver ID and a driving purpose, and then book the reservation over
 * the network. Vehicle details, the starting period and the starting prices come from shared
 * GlobalData responses that must be filled before this screen is built. Date picker changes run
 * updateRentalDateTimePeriod, which clamps the period to valid bounds and then schedules a delayed
 * price recalculation. Finalizing checks the agreement, the purpose and the co-driver, then asks
 * for confirmation. After that, commit sends a pre-reservation request on a worker thread, polls a
 * terminal callback until it succeeds or a deadline passes, and then completes the reservation.
 */
package kr.co.renlavel.otoride.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.RentalDateTimePeriodUpdater;
import kr.co.renlavel.otoride.model.CommonResponse;
import kr.co.renlavel.otoride.ui.CustomEditText;
import kr.co.renlavel.otoride.util.ApiDateTime;
import kr.co.renlavel.otoride.util.AutoSizeTextView;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.viewholder.DateTimePickerViewHolder;
import kr.co.renlavel.otoride.viewholder.ReservationResultConfirmViewHolder;
import kr.co.renlavel.otoride.viewholder.ReserveVehicleInfoViewHolder;

/**
 * The fragment is its own click listener, checkbox listener and period updater; it is passed as
 * the RentalDateTimePeriodUpdater to both DateTimePickerViewHolder instances built in
 * onCreateView.
 */
public class ReservationConfirmFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RentalDateTimePeriodUpdater {

    /**
     * Root view inflated in onCreateView, kept so lookups after inflation can use it.
     */
    View view;

    private AutoSizeTextView driverRegisterBtn;
    private Button buttonReservationFinalization;
    private CheckBox agreementCheckBox;
    private ScrollView reservationScrollview;

    /**
     * Holds the summary card: purpose, car number, start and end time labels, and the top image.
     */
    private ReserveVehicleInfoViewHolder reserveVehicleInfoVH;
    /**
     * Picker for the rental start; its date, hour and minute index are read back by
     * updateRentalDateTimePeriod, commit and the price task.
     */
    private DateTimePickerViewHolder rentDateTimePickerVH;
    private DateTimePickerViewHolder returnDateTimePickerVH;

    // 동승자 아이디 입력창
    private CustomEditText coPeople;
    // 계약목적 입력창
    private EditText objectET;
    private TextView agreementTV, titleCoPeople, titleRentPrice, titleDc, rentPrice, dcPrice, textDrivingObject, reservation_field_tv;

    private LinearLayout businessUseContent1, vreserve1;

    /**
     * Timer of the pending price request. updatePrice cancels and replaces it on every call, so at
     * most one price timer is alive at a time.
     */
    private Timer priceTimer;
    /**
     * Task scheduled on priceTimer; replaced together with it on each updatePrice call.
     */
    private TimerTask priceTask;

    /**
     * Formats prices with grouping for the default locale; for example, 50000 becomes 50,000 where
     * the comma is the group separator, and the currency string is appended after it.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from a container are applied to the root.
        view = inflater.inflate(R.layout.fragment_reservation_confirmation_layout, null);

        reservationScrollview = view.findViewById(R.id.fg_reservation_scrollview);
        vreserve1 = view.findViewById(R.id.fg_reservation_confirm_verserve_ll);
        reserveVehicleInfoVH = new ReserveVehicleInfoViewHolder(view.findViewById(R.id.fg_reservation_confirm_vehicle_info));
        // Both picker holders receive this fragment as their updater, so the rental and return
        // pickers share one period-checking routine.
        rentDateTimePickerVH = new DateTimePickerViewHolder(view.findViewById(R.id.fg_reservation_confirm_datetime_picker), this);
        returnDateTimePickerVH = new DateTimePickerViewHolder(view.findViewById(R.id.fg_reservation_confirm_return_datetime_picker), this);

        rentDateTimePickerVH.titleTV.setText(getString(R.string.reservation_rental_day));
        returnDateTimePickerVH.titleTV.setText(getString(R.string.reservation_retun_day));

        agreementTV = view.findViewById(R.id.fg_reservation_confirm_agreement_tv);
        agreementTV.setText(Html.fromHtml(getString(R.string.reservation_confirm_006)));
        agreementTV.setClickable(true);
        // Links inside the agreement HTML are handled by AgreementURLLinkMovementMethod, which
        // gets the hosting activity.
        agreementTV.setMovementMethod(new AgreementURLLinkMovementMethod(this.activity));

        titleRentPrice = view.findViewById(R.id.fg_reservation_confirm_price_tv);
        rentPrice = view.findViewById(R.id.fg_reservation_confirm_rentrice_tv);
        titleDc = view.findViewById(R.id.fg_reservation_confirm_title_dc_tv);
        dcPrice = view.findViewById(R.id.fg_reservation_confirm_dc_price_tv);
        businessUseContent1 = view.findViewById(R.id.fg_reservation_confirm_business_use_content_ll);
        titleCoPeople = view.findViewById(R.id.fg_reservation_confirm_title_copeople_tv);
        reservation_field_tv = view.findViewById(R.id.fg_reservation_reservation_confirm_tv);
        coPeople = view.findViewById(R.id.fg_reservation_confirm_copeople_et);
        objectET = view.findViewById(R.id.fg_reservation_confirm_et);
        objectET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Context.getColor(int) exists only from API 23, so older versions go through Resources.
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            objectET.getBackground().mutate().setColorFilter(getContext().getColor(R.color.color_white_2), PorterDuff.Mode.SRC_ATOP);
        } else {
            objectET.getBackground().mutate().setColorFilter(getContext().getResources().getColor(R.color.color_white_2), PorterDuff.Mode.SRC_ATOP);
        }

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            coPeople.getBackground().mutate().setColorFilter(getContext().getColor(R.color.color_white_2), PorterDuff.Mode.SRC_ATOP);
        } else {
            coPeople.getBackground().mutate().setColorFilter(getContext().getResources().getColor(R.color.color_white_2), PorterDuff.Mode.SRC_ATOP);
        }

        // Hides the reservation heading label for one specific app name; every other app name
        // shows it.
        if( GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart") ) {
            reservation_field_tv.setVisibility(View.GONE);
        } else {
            reservation_field_tv.setVisibility(View.VISIBLE);
        }

        // Any ResType other than "A" counts as personal use. The purpose label and row are hidden,
        // so objectET stays empty and onClick skips its purpose check.
        if (!"A".equals(GlobalData.vehicleInformationResponse.ResType)) {
            textDrivingObject = view.findViewById(R.id.fg_reservation_confirm_driving_tv);
            textDrivingObject.setVisibility(View.GONE);

            reservation_field_tv.setText(getString(R.string.reservation_confirm_000));
            //비업무용 일경우 계약목적 부분 자체를 숨김
            View driving_item = view.findViewById(R.id.fg_reservation_confirm_driving_ll);
            driving_item.setVisibility(View.GONE);

        } else {
            //업무용의 경우 계약목적 받음
            reservation_field_tv.setText(getString(R.string.reservation_confirm_000_1));
        }

        // The keyboard's search action triggers a co-driver lookup with the success notice shown,
        // just like the register button.
        coPeople.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    registerDriver(true);
                }
                // Returns true for every action, so other IME actions on this field are consumed
                // as well.
                return true;
            }
        });

        // Each soft-key delete removes the last character and moves the cursor to the end, so
        // deletion always trims from the tail whatever the cursor position; an empty field is left
        // unchanged.
        coPeople.setSoftKeyDeleteCallback(new CustomEditText.SoftKeyDeleteCallback() {
            @Override
            public void onDeleteKeyPressed(EditText editText) {
                String id = coPeople.getText().toString();

                if (id.length() > 0) {
                    coPeople.setText(id.substring(0, id.length() - 1));
                    coPeople.setSelection(coPeople.length());
                }
            }
        });

        driverRegisterBtn = view.findViewById(R.id.fg_reservation_confirm_driver_register_btn);
        agreementCheckBox = view.findViewById(R.id.fg_reservation_confirm_agreement_checkbox);
        buttonReservationFinalization = view.findViewById(R.id.fg_reservation_confirm_reservation_finalization_btn);

        agreementCheckBox.setOnCheckedChangeListener(this);
        driverRegisterBtn.setOnClickListener(this);
        buttonReservationFinalization.setOnClickListener(this);

        // The button starts unselected, and updateButtonState then draws it with the disabled
        // background until the agreement box is checked.
        buttonReservationFinalization.setSelected(false);
        updateButtonState();

        // Walks the whole inflated tree once so that touching any non-text view hides the
        // keyboard.
        setupUI(view);

        reserveVehicleInfoVH.txtPurpose.setText(getString("A".equals(GlobalData.vehicleInformationResponse.ResType) ? R.string.common_business : R.string.common_personal));
        reserveVehicleInfoVH.txtCarNum.setText(GlobalData.vehicleInformationResponse.VehicleNumber);

        // The API-format start string is parsed into ApiDateTime fields, which seed the picker,
        // and then into a Calendar, which feeds the text labels.
        ApiDateTime startDateTime = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.vehicleInformationResponse.StartDateTime, startDateTime);
        Calendar rentDateTime = DateUtil.fromApiDateTime(startDateTime);

        ApiDateTime endDateTime = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.vehicleInformationResponse.EndDateTime, endDateTime);
        Calendar returnDateTime = DateUtil.fromApiDateTime(endDateTime);

        reserveVehicleInfoVH.txtStime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(rentDateTime));
        reserveVehicleInfoVH.txtEtime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(returnDateTime));

        // Loads the vehicle image from the URL in the vehicle response into the summary card's top
        // image.
        PicassoTrustAll.getInstance(getContext()).load(GlobalData.vehicleInformationResponse.VehicleImage).into(reserveVehicleInfoVH.TopImg);

        rentDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(rentDateTime));
        rentDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(rentDateTime));

        returnDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(returnDateTime));
        returnDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(returnDateTime));

        // init sets the date and registers the change listener in one call. Any later date change
        // re-runs the period check, which may in turn call init again with an equal listener.
        rentDateTimePickerVH.datePicker.init(startDateTime.year, startDateTime.month, startDateTime.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateRentalDateTimePeriod();
            }
        });

        // The time picker minute is an index of 10-minute steps. For example, a start of 14:37
        // sets index 3, and reading it back gives 3 * 10 = 30, so the period becomes 14:30.
        // setHour/setMinute exist only from API 23, hence the branch.
        if (Build.VERSION.SDK_INT < 23) {
            rentDateTimePickerVH.timePicker.setCurrentHour(startDateTime.hour);
            rentDateTimePickerVH.timePicker.setCurrentMinute(startDateTime.minute / 10);
        } else {
            rentDateTimePickerVH.timePicker.setHour(startDateTime.hour);
            rentDateTimePickerVH.timePicker.setMinute(startDateTime.minute / 10);
        }

        returnDateTimePickerVH.datePicker.init(endDateTime.year, endDateTime.month, endDateTime.date, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateRentalDateTimePeriod();
            }
        });
        if (Build.VERSION.SDK_INT < 23) {
            returnDateTimePickerVH.timePicker.setCurrentHour(endDateTime.hour);
            returnDateTimePickerVH.timePicker.setCurrentMinute(endDateTime.minute / 10);
        } else {
            returnDateTimePickerVH.timePicker.setHour(endDateTime.hour);
            returnDateTimePickerVH.timePicker.setMinute(endDateTime.minute / 10);
        }

        // Shows the prices already held in rentalFeeResponse; they are replaced once updatePrice
        // gets a reply for a changed period.
        rentPrice.setText(numberFormat.format(GlobalData.rentalFeeResponse.RentPrice) + getString(R.string.common_money));
        dcPrice.setText(numberFormat.format(GlobalData.rentalFeeResponse.DcPrice) + getString(R.string.common_money));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title text depends on the reservation type: "A" uses the business title, anything
        // else the personal one.
        setTitleTheme(new WebPageURLGateway.Theme(getString("A".equals(GlobalData.vehicleInformationResponse.ResType) ? R.string.reservation_confirm_007 : R.string.reservation_confirm_008)));
    }

    @Override
    public void onClick(View view) {
        // The register button always shows the success notice; finalization runs the checks below
        // in order, and each failure stops with a notification.
        if (view == driverRegisterBtn) {
            registerDriver(true);
        } else if (view == buttonReservationFinalization) {
            // The button's selected state is only visual. This check is what really blocks
            // finalizing without agreement.
            if (!agreementCheckBox.isChecked()) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.reservation_confirm_012));
                return;
            }
            // 업무용 계약목적입력 여부 확인
            if ("A".equals(GlobalData.vehicleInformationResponse.ResType) && (objectET.getText().length() == 0)) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.reservation_confirm_018));
                return;
            }

            // A non-empty co-driver ID is rechecked in quiet mode: success shows nothing, while
            // failure shows the server or self-ID message, clears the field and stops here.
            if (!"".equals(coPeople.getText().toString())) {
                // check the co-driver id actually exists
                if (!registerDriver(false)) {
                    return;
                }
            }

            // The reservation is sent only after the user accepts the confirmation dialog;
            // dismissing it leaves everything as it was.
            showChoiceDialog(getString(R.string.app_name),
                    getString(R.string.reservation_confirm_013),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            commit();
                        }
                    });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == agreementCheckBox) {
            if (isChecked) {
                buttonReservationFinalization.setSelected(true);
                // Scrolls the form to its bottom whenever the box becomes checked.
                reservationScrollview.fullScroll(View.FOCUS_DOWN);
            } else {
                buttonReservationFinalization.setSelected(false);
            }
            // Redraws the button background to match the new selected state.
            updateButtonState();
        }
    }

    /**
     * Copies the form into the shared pre-reservation request and runs the booking off the UI
     * thread. A worker thread sends the pre-reservation; on success a timer polls the terminal
     * callback at a fixed interval until a result, a cancel or the deadline, and then requests
     * completion.
     */
    private void commit() {
        // Logs the response detail held in GlobalData at this moment, before this method sends its
        // own request.
        LOG.d("HTTPController.DPCSA_BeforeMakeReservation():" + GlobalData.beforeMakeReservationResponse.Common.ResponseDetail);
        // The progress indicator shown here is hidden on every ending path: pre-reservation
        // failure, deadline reached, or a non-negative callback result.
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 0, 0);
        // Form values are read here on the UI thread, before the worker thread starts, so later
        // edits to the form do not change the request being sent.
        GlobalData.beforeMakeReservationRequest.CoDriverID = coPeople.getText().toString();
        GlobalData.beforeMakeReservationRequest.DriveObject = objectET.getText().toString();
        GlobalData.beforeMakeReservationRequest.StartDateTime = DateUtil.toApiFormat(rentDateTimePickerVH);
        GlobalData.beforeMakeReservationRequest.EndDateTime = DateUtil.toApiFormat(returnDateTimePickerVH);
        // 2. 예약처리 Request
        final Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MINUTE, Constants.CALLBACK_RETRY_LIMIT_MINUTES);  // now + 2min
        // A non-daemon timer; every polling run happens on its own background thread, never on the
        // UI thread.
        final Timer timer = new Timer(false);
        // One polling step, repeated every CALLBACK_RETRY_INTERVAL_MSECONDS until the timer is
        // canceled. Each step calls the terminal callback with the SMS index and terminal number
        // from the pre-reservation response.
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // 4. 예약확정 처리
                // 4-1. 예약확정 요청
                HTTPController.setContext(activity);
                //1.5초 실행
                if (HTTPController.DPCSA_CallbackTerminal(GlobalData.beforeMakeReservationResponse.SMSIndex,
                        GlobalData.beforeMakeReservationResponse.TerminalNum)) {
                    LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():" + GlobalData.callbackTerminalResponse.Common.ResponseDetail);
                    // ARS 결과확인
                    if (Calendar.getInstance().compareTo(limit) >= 0) {
                        timer.cancel();
                        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dialog if the fragment is no longer attached by the
                                // time the UI thread runs this.
                                if(getContext() != null){
                                    new CustomDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle(getString(R.string.app_name))
                                            .setMessage(getString(R.string.reservation_confirm_014))
                                            .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }
                        });
                        return;
                    }
                    // A negative Result means the callback is not ready yet. The timer keeps
                    // polling on the next tick unless the user has canceled the progress dialog,
                    // which stops it.
                    if (GlobalData.callbackTerminalResponse.Result < 0) {
                        LOG.d("FAILURE: HTTPController.DPCSA_CallbackTerminal():ServiceData.callbackTerminalResponse.Result < 0");
                        if( ProgressDialog.isLoadingCanceled) {
                            timer.cancel();
                        }
                        return;
                    }
                    LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():ServiceData.callbackTerminalResponse.Result >= 0");
                    // The timer is canceled before the completion request, so a later tick cannot
                    // send a second completion.
                    timer.cancel();
                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                    if (HTTPController.DPCSA_CompleteMakeReservation()) {
                        // 4-2. 예약확정 결과처리
                        if (GlobalData.completeMakeReservationResponse.IsValid) {
                            LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():" + GlobalData.callbackTerminalResponse.Common.ResponseDetail);

                            // Stores the latest reservation in the session only after the server
                            // marks the completion valid.
                            Constants.session.setLatestReservationInformation();

                            // 0.0초 실행
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        new ReservationResultConfirmViewHolder(activity,
                                                GlobalData.completeMakeReservationRequest.ReservationID,
                                                null)
                                                .show();
                                        LOG.msg("다이얼로그 show");

                                }
                            }, 0);
                        } else {
                            // The completion call worked but the server marked the result invalid;
                            // a general failure message is shown and polling is already stopped.
                            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, activity.getString(R.string.msg_center_006));
                        }
                    } else {
                        LOG.d("FAILURE: HTTPController.DPCSA_CompleteMakeReservation():" + GlobalData.completeMakeReservationResponse.Common.ResponseDetail);
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.completeMakeReservationResponse.Common.ResponseDetail);
                    }
                } else {
                    // A failed callback call is not final: polling goes on until limit, and only
                    // then ends with the timeout message.
                    LOG.d("FAILURE: HTTPController.DPCSA_CallbackTerminal():" + CommonResponse.detail(GlobalData.callbackTerminalResponse));
                    // 실패가 계속되어도 2분이 지나면 종료
                    if (Calendar.getInstance().compareTo(limit) >= 0) {
                        timer.cancel();
                        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, activity.getString(R.string.reservation_confirm_014));
                    }
                }
            }
        };
        // The pre-reservation call runs on its own thread; the polling timer is started only from
        // here, after that call succeeds.
        Thread beforeMakeReservationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 2-1. Request
                if (HTTPController.DPCSA_BeforeMakeReservation()) {
                    LOG.d("SUCCESS: HTTPController.DPCSA_BeforeMakeReservation():" + GlobalData.beforeMakeReservationResponse.Common.ResponseDetail);
                    // 3. 예약전 처리 성공
                    GlobalData.completeMakeReservationRequest.ReservationID = GlobalData.beforeMakeReservationResponse.ReservationID;
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS_MSG, 1, 0, activity.getString(R.string.msg_loading_3));
                    // Polling starts at once (delay 0) and then repeats at the retry interval.
                    timer.schedule(timerTask, 0, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);
                } else {
                    LOG.d("Fail: HTTPController.DPCSA_BeforeMakeReservation():" + GlobalData.beforeMakeReservationResponse.Common.ResponseDetail);
                    // The server detail is captured for the dialog; when it is empty, the generic
                    // reservation_confirm_014 message is shown instead.
                    final String msgText = GlobalData.beforeMakeReservationResponse.Common.ResponseDetail;
                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getContext() != null){
                                new CustomDialog.Builder(getActivity())
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.app_name))
                                        .setMessage("".equals(msgText) ? getString(R.string.reservation_confirm_014) : msgText)
                                        .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    });
                }
            }
        });
        beforeMakeReservationThread.start();
    }

    /**
     * Checks the typed co-driver ID with the server and returns true only when it exists and is
     * not the logged-in user's own ID. With alertPassed set, success also shows a notice and hides
     * the keyboard. Every false result after a lookup shows a message and clears the field.
     */
    public boolean registerDriver(boolean alertPassed) {
        String coDriverID = coPeople.getText().toString();
        // An empty field returns false with no message and no network call.
        if (coDriverID == null || coDriverID.isEmpty())
            return false;

        boolean res;
        String msg;
        // The do-while(false) is a block that can be left with break: a failed lookup jumps
        // straight to the shared notify-and-clear tail below.
        do {
            if (!HTTPController.DPCSA_CheckCoDriverID(coDriverID)) {
                LOG.d("FAILURE: HTTPController.DPCSA_CheckCoDriverID():" + GlobalData.coDriverIDCheckResponse.Common.ResponseDetail);
                msg = GlobalData.coDriverIDCheckResponse.Common.ResponseDetail;
                res = false;
                break;
            }

            LOG.d("SUCCESS: HTTPController.DPCSA_CheckCoDriverID():" + GlobalData.coDriverIDCheckResponse.Common.ResponseDetail);
            // Entering one's own ID is rejected with reservation_confirm_009, whatever the server
            // says; an ID that is not found gets reservation_confirm_010.
            boolean isSelf = coDriverID.equals(Constants.session.getUserId());
            msg = (isSelf ? getContext().getString(R.string.reservation_confirm_009) :
                    getContext().getString(R.string.reservation_confirm_010));
            // Only an existing ID that is not the user's own returns early; this path skips the
            // clearing tail, so the field keeps the accepted ID for commit.
            if (!isSelf && GlobalData.coDriverIDCheckResponse.Exist) {
                if (alertPassed) {
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                            coPeople.getText() + getContext().getString(R.string.reservation_confirm_011));
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(coPeople.getWindowToken(), 0);
                }
                return true;
            } else {
                res = false;
            }
        } while (false);
        // Shared tail for both failures: the chosen message is shown, the input is cleared, and
        // false is returned.
        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, msg);
        coPeople.setText("");
        return res;
    }

    /**
     * Recursively attaches a touch listener to every view that is not an EditText, so tapping
     * outside the text fields hides the keyboard.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    // Returning false leaves the touch unconsumed, so buttons, scrolling and other
                    // normal handling still work.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion
        if (view instanceof ViewGroup) {
            // Each child is visited, so nested layouts at any depth get the listener too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Picks the button background from its selected state: the state-list drawable when selected,
     * the disabled drawable otherwise. The theme-taking getDrawable overload exists only from API
     * 21.
     */
    public void updateButtonState() {
        if (buttonReservationFinalization.isSelected()) {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                buttonReservationFinalization.setBackground(getActivity().getResources().getDrawable(R.drawable.bottom_button_statelist));
            } else {
                buttonReservationFinalization.setBackground(getActivity().getResources().getDrawable(R.drawable.bottom_button_statelist, getActivity().getTheme()));
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                buttonReservationFinalization.setBackground(getActivity().getResources().getDrawable(R.drawable.bottom_button_background_disable));
            } else {
                buttonReservationFinalization.setBackground(getActivity().getResources().getDrawable(R.drawable.bottom_button_background_disable, getActivity().getTheme()));
            }
        }
    }

    @Override
    public void updateRentalDateTimePeriod() {
        Calendar pastDateTime = Calendar.getInstance();
        // Finds the earliest allowed start by rounding now up to a 10-minute mark with at least 5
        // minutes of margin. For example, 14:30 gives 14:40, 14:33 (+7) gives 14:40, and 14:37
        // (+13) gives 14:50.
        int minuteUnitTime = pastDateTime.get(Calendar.MINUTE) % 10;

        if (minuteUnitTime == 0) {
            pastDateTime.add(Calendar.MINUTE, 10);
        } else if (minuteUnitTime < 5) {
            pastDateTime.add(Calendar.MINUTE, 10 - minuteUnitTime);
        } else if (minuteUnitTime >= 5) {
            pastDateTime.add(Calendar.MINUTE, 20 - minuteUnitTime);
        }

        Calendar startDateTime = Calendar.getInstance();
        Calendar stopDateTime = Calendar.getInstance();

        // Rebuilds both chosen times from the pickers, turning the minute index back into minutes
        // (index 4 gives 40) and setting seconds to zero.
        if (Build.VERSION.SDK_INT < 23) {
            startDateTime.set(rentDateTimePickerVH.datePicker.getYear(), rentDateTimePickerVH.datePicker.getMonth(), rentDateTimePickerVH.datePicker.getDayOfMonth()
                    , rentDateTimePickerVH.timePicker.getCurrentHour(), rentDateTimePickerVH.timePicker.getCurrentMinute() * 10, 0);

            stopDateTime.set(returnDateTimePickerVH.datePicker.getYear(), returnDateTimePickerVH.datePicker.getMonth(), returnDateTimePickerVH.datePicker.getDayOfMonth()
                    , returnDateTimePickerVH.timePicker.getCurrentHour(), returnDateTimePickerVH.timePicker.getCurrentMinute() * 10, 0);
        } else {
            startDateTime.set(rentDateTimePickerVH.datePicker.getYear(), rentDateTimePickerVH.datePicker.getMonth(), rentDateTimePickerVH.datePicker.getDayOfMonth()
                    , rentDateTimePickerVH.timePicker.getHour(), rentDateTimePickerVH.timePicker.getMinute() * 10, 0);

            stopDateTime.set(returnDateTimePickerVH.datePicker.getYear(), returnDateTimePickerVH.datePicker.getMonth(), returnDateTimePickerVH.datePicker.getDayOfMonth()
                    , returnDateTimePickerVH.timePicker.getHour(), returnDateTimePickerVH.timePicker.getMinute() * 10, 0);
        }

        // A start before the earliest slot is moved up to that slot; its minute is a multiple of
        // 10, so dividing by 10 gives a valid index.
        if (startDateTime.compareTo(pastDateTime) < 0) {
            rentDateTimePickerVH.datePicker.init(pastDateTime.get(Calendar.YEAR), pastDateTime.get(Calendar.MONTH),
                    pastDateTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            updateRentalDateTimePeriod();
                        }
                    }
            );

            if (Build.VERSION.SDK_INT < 23) {
                rentDateTimePickerVH.timePicker.setCurrentHour(pastDateTime.get(Calendar.HOUR_OF_DAY));
                rentDateTimePickerVH.timePicker.setCurrentMinute(pastDateTime.get(Calendar.MINUTE) / 10);
            } else {
                rentDateTimePickerVH.timePicker.setHour(pastDateTime.get(Calendar.HOUR_OF_DAY));
                rentDateTimePickerVH.timePicker.setMinute(pastDateTime.get(Calendar.MINUTE) / 10);
            }
        } else {
            // the selected rental start is the effective earliest time from here on
            pastDateTime = startDateTime;
        }

        // A return earlier than the effective start is pulled up to that start; the 30-minute rule
        // below then pushes it later again.
        if (stopDateTime.compareTo(pastDateTime) < 0) {
            returnDateTimePickerVH.datePicker.init(pastDateTime.get(Calendar.YEAR), pastDateTime.get(Calendar.MONTH),
                    pastDateTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            updateRentalDateTimePeriod();
                        }
                    }
            );

            if (Build.VERSION.SDK_INT < 23) {
                returnDateTimePickerVH.timePicker.setCurrentHour(pastDateTime.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setCurrentMinute(pastDateTime.get(Calendar.MINUTE) / 10);
            } else {
                returnDateTimePickerVH.timePicker.setHour(pastDateTime.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setMinute(pastDateTime.get(Calendar.MINUTE) / 10);
            }

            // A copy is stored, so the 30-minute addition below does not also move stopDateTime.
            stopDateTime = (Calendar) pastDateTime.clone();
        }

        // For example, a start of 14:40 requires a return of at least 15:10; a return of 15:00 is
        // reset to 15:10, index 1.
        Calendar rentalAvailableTimeAtLeast = (Calendar) pastDateTime.clone();

        rentalAvailableTimeAtLeast.add(Calendar.MINUTE, 30);

        if (stopDateTime.compareTo(rentalAvailableTimeAtLeast) < 0) {
            returnDateTimePickerVH.datePicker.init(rentalAvailableTimeAtLeast.get(Calendar.YEAR), rentalAvailableTimeAtLeast.get(Calendar.MONTH),
                    rentalAvailableTimeAtLeast.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            updateRentalDateTimePeriod();
                        }
                    }
            );

            if (Build.VERSION.SDK_INT < 23) {
                returnDateTimePickerVH.timePicker.setCurrentHour(rentalAvailableTimeAtLeast.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setCurrentMinute(rentalAvailableTimeAtLeast.get(Calendar.MINUTE) / 10);
            } else {
                returnDateTimePickerVH.timePicker.setHour(rentalAvailableTimeAtLeast.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setMinute(rentalAvailableTimeAtLeast.get(Calendar.MINUTE) / 10);
            }
        }

        // Labels are refreshed from the pickers after any resets, so they show the clamped values
        // rather than the ones the user picked.
        rentDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(rentDateTimePickerVH));
        rentDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(rentDateTimePickerVH));
        returnDateTimePickerVH.selectedDateTitleTV.setText(DateUtil.toMonthDateLongWeekDay(returnDateTimePickerVH));
        returnDateTimePickerVH.selectedTimeTitleTV.setText(DateUtil.toHourMinute(returnDateTimePickerVH));

        reserveVehicleInfoVH.txtStime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(rentDateTimePickerVH));
        reserveVehicleInfoVH.txtEtime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(returnDateTimePickerVH));

        // Every run, whether or not anything was clamped, schedules a fresh price calculation.
        updatePrice();
    }

    /**
     * Debounces price requests: any earlier pending timer is canceled and a new one is started.
     * The request fires only after a quiet interval, so quick picker changes lead to one request
     * for the final period.
     */
    private synchronized void updatePrice() {
        if (priceTimer != null) {
            priceTimer.cancel();
            priceTimer = null;
        }

        // Each task stops only its own timer: a late reply must not stop a newer request.
        final Timer timer = priceTimer = new Timer(false);
        priceTask = new TimerTask() {
            @Override
            public void run() {

                // The request is filled when the task runs, not when it is scheduled, so it prices
                // whatever period the pickers show at that moment.
                GlobalData.rentalFeeRequest.VehicleID = GlobalData.vehicleInformationResponse.VehicleID;
                GlobalData.rentalFeeRequest.ResType = GlobalData.vehicleInformationResponse.ResType;
                GlobalData.rentalFeeRequest.StartDateTime = DateUtil.toApiFormat(rentDateTimePickerVH);
                GlobalData.rentalFeeRequest.EndDateTime = DateUtil.toApiFormat(returnDateTimePickerVH);

                // On success the new prices are shown on the UI thread; on failure the server
                // detail is shown as a notification.
                if (HTTPController.DPCSA_CalculateRentalPrice()) {
                    LOG.d("SUCCESS: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    // 예약 금액, 할인 금액
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(getContext() != null){
                                rentPrice.setText(numberFormat.format(GlobalData.rentalFeeResponse.RentPrice) + getString(R.string.common_money));
                                dcPrice.setText(numberFormat.format(GlobalData.rentalFeeResponse.DcPrice) + getString(R.string.common_money));
                            }
                            // Cancels this task's own timer after the labels update, so a
                            // successful reply ends the repeats.
                            timer.cancel();
                        }
                    });
                } else {
                    LOG.d("FAILURE: HTTPController.DPCSA_CalculateRentalPrice():" + GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.rentalFeeResponse.Common.ResponseDetail);
                    // A failure also stops this timer, so the failed request is not repeated; the
                    // next picker change starts a new one.
                    timer.cancel();
                }
            }
        };

        if (priceTimer != null) {
            // The first run comes after one interval and then repeats at the same interval until
            // the task cancels its timer or a newer updatePrice call replaces it.
            priceTimer.schedule(priceTask, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS, Constants.PRICE_CALCULATION_INTERVAL_MSECONDS);
        }
    }

}
