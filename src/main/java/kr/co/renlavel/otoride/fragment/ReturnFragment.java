/*
 * Runs the screen for returning a rented vehicle. It loads the target reservation and the parking
 * layout from the server, lets the user pick one floor and one zone, then sends a return request
 * and polls the vehicle terminal until it gives an answer. onCreateView picks the row containers
 * by whether the app name contains "WillSmart", and onViewCreated fills them with one button per
 * floor and per zone, each button's view id being that floor's or zone's key. onClick turns taps
 * into flooyKey and zoneKey, and the Return button starts a Timer whose task reacts to the
 * terminal's Result code; after code 0 the task confirms the return and clears the stored
 * reservation values. Requests and responses pass through GlobalData's shared objects, and the
 * reservation id must be set with setTargetReservationId before the view is created.
 */
package kr.co.renlavel.otoride.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.GlobalApplication;
import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.OTPGenerator;
import kr.co.renlavel.otoride.model.ParkingFloor;
import kr.co.renlavel.otoride.model.ParkingZone;
import kr.co.renlavel.otoride.util.ApiDateTime;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.viewholder.ReserveVehicleInfoViewHolder;

public class ReturnFragment extends BaseFragment implements View.OnClickListener {
    View view;

    /**
     * Static, so every instance shares it and it outlives a single fragment. onViewCreated reads
     * it, and it stays 0 until setTargetReservationId is called.
     */
    private static long targetReservationId;

    /**
     * This length-1 array is replaced in onCreateView by a one-row or three-row array. The
     * clearing and filling loops in onViewCreated walk whichever array is stored here.
     */
    private LinearLayout[] layoutFloor = new LinearLayout[1];
    /**
     * Six zone rows; outside the WillSmart layout each row takes up to three zone buttons, so the
     * rows hold eighteen in total.
     */
    private LinearLayout[] layoutZone = new LinearLayout[2 * 3];
    /**
     * onClick tells floor taps from zone taps by membership in these lists, and setSelectedBtn
     * clears selection across one list at a time.
     */
    ArrayList<Button> floorBtns = new ArrayList<>();
    ArrayList<Button> zoneBtns = new ArrayList<>();

    private ReserveVehicleInfoViewHolder reserveVehicleInfoVH;

    private Button BtnReturn, BtnCancel;

    /**
     * -1 means nothing is picked. A tap stores the tapped button's view id, which onViewCreated
     * set to the floor or zone key; both keys must differ from -1 before a return is sent.
     */
    private int flooyKey = -1;
    private int zoneKey  = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Inflated without a parent and kept in the field view.
        view = inflater.inflate(R.layout.fragment_smartkey_return_layout,null);

        reserveVehicleInfoVH = new ReserveVehicleInfoViewHolder(view.findViewById(R.id.fg_smartkey_return_vhicle_info));
        // The shared vehicle-info holder has an extend button that this screen does not use.
        reserveVehicleInfoVH.extendIBtn.setVisibility(View.GONE);

        // The same app-name test recurs through the file and picks between the vertical layout
        // (true) and the horizontal rows (false).
        if (GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart")) {
            layoutFloor = new LinearLayout[1];
            layoutFloor[0] = view.findViewById(R.id.fg_smartkey_return_floor_ll_0);
            // A single vertical floor row makes the floor buttons stack.
            layoutFloor[0].setOrientation(LinearLayout.VERTICAL);

            layoutZone[0] = view.findViewById(R.id.fg_smartkey_return_zone_0);
            layoutZone[1] = view.findViewById(R.id.fg_smartkey_return_zone_1);
            layoutZone[2] = view.findViewById(R.id.fg_smartkey_return_zone_2);
            layoutZone[3] = view.findViewById(R.id.fg_smartkey_return_zone_3);
            layoutZone[4] = view.findViewById(R.id.fg_smartkey_return_zone_4);
            layoutZone[5] = view.findViewById(R.id.fg_smartkey_return_zone_5);
            // Only the first zone row gets an orientation here; every row that receives a button
            // has its orientation set again in onViewCreated.
            layoutZone[0].setOrientation(LinearLayout.VERTICAL);
        } else {
            // Three floor rows, each filled with up to three floor buttons in onViewCreated.
            layoutFloor = new LinearLayout[3];
            layoutFloor[0] = view.findViewById(R.id.fg_smartkey_return_floor_ll_0);
            layoutFloor[1] = view.findViewById(R.id.fg_smartkey_return_floor_ll_1);
            layoutFloor[2] = view.findViewById(R.id.fg_smartkey_return_floor_ll_2);
            layoutFloor[0].setOrientation(LinearLayout.HORIZONTAL);
            layoutFloor[1].setOrientation(LinearLayout.HORIZONTAL);
            layoutFloor[2].setOrientation(LinearLayout.HORIZONTAL);

            layoutZone[0] = view.findViewById(R.id.fg_smartkey_return_zone_0);
            layoutZone[1] = view.findViewById(R.id.fg_smartkey_return_zone_1);
            layoutZone[2] = view.findViewById(R.id.fg_smartkey_return_zone_2);
            layoutZone[3] = view.findViewById(R.id.fg_smartkey_return_zone_3);
            layoutZone[4] = view.findViewById(R.id.fg_smartkey_return_zone_4);
            layoutZone[5] = view.findViewById(R.id.fg_smartkey_return_zone_5);
            layoutZone[0].setOrientation(LinearLayout.HORIZONTAL);
        }

        BtnReturn = view.findViewById(R.id.fg_smartkey_return_return_btn);
        BtnCancel = view.findViewById(R.id.fg_smartkey_return_cancel_btn);
        BtnReturn.setOnClickListener(this);
        BtnCancel.setOnClickListener(this);
        // Both keys are still -1 here, so this paints the Return button with the disabled
        // background.
        updateBtnReturn();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.smartkey_retun)));

        // The reservation is fetched synchronously, and the result lands in
        // GlobalData.reservationInformationResponse. On failure the detail is shown only when the
        // response and its Common part exist, and the screen is left with no floor or zone
        // buttons.
        if (!HTTPController.DPCSA_InquireReservationInfo(targetReservationId)) {
            if ( ( GlobalData.reservationInformationResponse != null ) && ( GlobalData.reservationInformationResponse.Common != null)) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
            }
            return;
        }
        //예약정보
        String resType = GlobalData.reservationInformationResponse.ResType;
        // "A" gives the business label; any other ResType, null included since "A".equals(null) is
        // false, gives the personal label.
        reserveVehicleInfoVH.txtPurpose.setText("A".equals(resType) ? getString(R.string.common_business)
                : getString(R.string.common_personal));
        reserveVehicleInfoVH.txtCarNum.setText(GlobalData.reservationInformationResponse.VehicleNumber);

        //apiType으로 파싱후 Calendar형식의 SearchDate로 변환
        ApiDateTime startDate = new ApiDateTime();
        // fromApiFormat fills startDate in place, and fromApiDateTime turns it into a Calendar for
        // display formatting; the end time below goes through the same two steps.
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, startDate);
        Calendar sTime = DateUtil.fromApiDateTime(startDate);

        ApiDateTime endDate = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.EndDateTime, endDate);
        Calendar eTime = DateUtil.fromApiDateTime(endDate);

        reserveVehicleInfoVH.txtStime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(sTime));
        reserveVehicleInfoVH.txtEtime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(eTime));

        // Picasso loads the vehicle image asynchronously into the holder's top image.
        PicassoTrustAll.getInstance(getContext()).load(GlobalData.reservationInformationResponse.VehicleImage).into(reserveVehicleInfoVH.TopImg);

        // If the parking info fails, the method returns before any button exists. The keys then
        // stay -1 and Return can never pass its check.
        if (!HTTPController.DPCSA_InquireParkingInfo()) {
            LOG.d("FAILURE: HTTPController.DPCSA_InquireParkingInfo():"+ GlobalData.parkingInfoResponse.Common.ResponseDetail);
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.parkingInfoResponse.Common.ResponseDetail);
            return;
        } else {
            LOG.d("SUCCESS: HTTPController.DPCSA_InquireParkingInfo():"+ GlobalData.parkingInfoResponse.Common.ResponseDetail);
        }

        // Rows are emptied and hidden first, so no earlier buttons remain. A row becomes visible
        // only once a button is added to it.
        for(LinearLayout layoutF : layoutFloor){
            layoutF.setVisibility(View.GONE);
            layoutF.removeAllViews();
        }

        //층버튼구성
        int nCount = 0;
        for (ParkingFloor parkingFloor : GlobalData.parkingInfoResponse.PFList) {
            LinearLayout floorLayout;
            if (GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart"))
                floorLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.floor_rect, null);
            else
                floorLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.floor_ring, null);

            // The inflated wrapper's first child is cast to Button, so the floor layouts must
            // start with a Button.
            Button btn = (Button) floorLayout.getChildAt(0);
            // The floor key becomes the view id, and onClick reads it back with getId.
            btn.setId(parkingFloor.FloorKey);
            btn.setText(parkingFloor.FloorName);
            btn.setOnClickListener(this);

            // Collected so onClick can recognise this button as a floor button.
            floorBtns.add(btn);

            if (GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart")) {
                // all floors go into the single vertical row
                layoutFloor[nCount].addView(floorLayout);
                layoutFloor[nCount].setVisibility(View.VISIBLE);
            } else {
                // Three buttons per row by integer division: floors 0–2 go to row 0, 3–5 to row 1
                // and 6–8 to row 2. For example, five floors fill row 0 with three and row 1 with
                // two, and row 2 stays GONE.
                layoutFloor[nCount / 3].addView(floorLayout);
                layoutFloor[nCount / 3].setVisibility(View.VISIBLE);
                nCount++;
            }
        }

        // Zone rows are cleared and hidden the same way as the floor rows.
        for(LinearLayout layoutZ : layoutZone){
            layoutZ.setVisibility(View.GONE);
            layoutZ.removeAllViews();
        }

        //구역버튼구성
        nCount = 0;
        LinearLayout zoneLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zone_layout, null);
        for (ParkingZone parkingZone : GlobalData.parkingInfoResponse.PZList) {
            LOG.msg("ZoneLayout nCount : " + nCount + " ZoneName : " + parkingZone.ZoneName);
            if (GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart"))
                zoneLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zone_vertical, null);
            else
                zoneLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zone_horizontal, null);

            // As with floors, the first child must be the Button, and the zone key becomes its
            // view id for onClick.
            Button btn = (Button) zoneLayout.getChildAt(0);
            btn.setId(parkingZone.ZoneKey);
            btn.setText(parkingZone.ZoneName);
            btn.setOnClickListener(this);

            zoneBtns.add(btn);

            if (GlobalData.getInstance().getAppName().contains("WillSmart") || GlobalData.getInstance().getAppName().contains("WillSmart")) {
                // all zones go into the first vertical row
                layoutZone[nCount].addView(zoneLayout);
                layoutZone[nCount].setVisibility(View.VISIBLE);
                // With nCount never advancing in this branch, each zone lands in row 0, which is
                // set vertical again on every add.
                layoutZone[nCount].setOrientation(LinearLayout.VERTICAL);
            } else {
                // Again three per row: seven zones go to rows 0,0,0,1,1,1,2, and rows 3–5 stay
                // hidden.
                layoutZone[nCount / 3].addView(zoneLayout);
                layoutZone[nCount / 3].setVisibility(View.VISIBLE);
                layoutZone[nCount / 3].setOrientation(LinearLayout.HORIZONTAL);
                nCount++;
            }

        }
    }

    /**
     * Works like a radio group: it deselects every button in the list, then selects only the
     * tapped one, so each group has at most one selected button.
     */
    void setSelectedBtn(Button selectedBtn, ArrayList<Button> btns){
        for(Button btn : btns){
            btn.setSelected(false);
        }
        selectedBtn.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Floor buttons are checked first, then zone buttons, then Return and Cancel. Only floor
        // and zone taps fall through to updateBtnReturn at the end.
        if(!floorBtns.contains(v)){
            if(!zoneBtns.contains(v)){
                if(v == this.BtnReturn){
                    // Return stays clickable even when drawn with the disabled background, so the
                    // two keys are checked again here.
                    if(flooyKey == -1 || zoneKey == -1){
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getContext().getString(R.string.return_select_parking));
                        return;
                    }
                    // The return request runs synchronously inside the click handler, and its
                    // outcome is read from GlobalData.vehicleReturnResponse.
                    if (!HTTPController.DPCSA_ReturnVehicle()) {
                        LOG.d("FAILURE: HTTPController.DPCSA_ReturnVehicle():" + GlobalData.vehicleReturnResponse.Common.ResponseDetail);
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.vehicleReturnResponse.Common.ResponseDetail);
                        return;
                    } else {
                        LOG.d("SUCCESS: HTTPController.DPCSA_ReturnVehicle():" + GlobalData.vehicleReturnResponse.Common.ResponseDetail);
                        // The shared check request is filled before polling starts, because
                        // DPCSA_CheckReturnVehicle later runs on the timer thread with no
                        // arguments.
                        GlobalData.vehicleReturnCheckRequest.ReservationID = GlobalData.vehicleReturnResponse.ReservationID;
                        GlobalData.vehicleReturnCheckRequest.FloorKey = flooyKey;
                        GlobalData.vehicleReturnCheckRequest.ZoneKey = zoneKey;

                        // Shows the loading message that the timer later clears with
                        // MESSAGE_HIDE_PROGRESS.
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS_MSG, 1, 0, getString(R.string.msg_loading_3));
                        // The deadline is fixed now, CALLBACK_RETRY_LIMIT_MINUTES after the tap,
                        // and each tick compares the current time against it.
                        final Calendar terminalCmdExpiredTime = Calendar.getInstance();
                        terminalCmdExpiredTime.add(Calendar.MINUTE, Constants.CALLBACK_RETRY_LIMIT_MINUTES);
                        // Timer(false) uses a non-daemon thread. With a delay of 0 the first tick
                        // runs at once, and schedule measures each following interval from the end
                        // of the previous run, so slow calls stretch the spacing.
                        final Timer timer = new Timer(false);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The task runs on the timer's own thread, so the controller's
                                // context is set again on every tick before calling.
                                HTTPController.setContext(activity);
                                // A failed callback ends polling at once; there is no retry for a
                                // transport failure.
                                if (!HTTPController.DPCSA_CallbackTerminal(GlobalData.vehicleReturnResponse.SMSIndex, GlobalData.vehicleReturnResponse.TerminalNum)) {
                                    // With no answer at all the response is null.
                                    LOG.d("FAILURE: HTTPController.DPCSA_CallbackTerminal():" + (GlobalData.callbackTerminalResponse == null ? "no answer"
                                            : GlobalData.callbackTerminalResponse.Common.ResponseDetail + " // Result : " + GlobalData.callbackTerminalResponse.Result));
                                    close(timer);
                                    return;
                                } else {
                                    LOG.d("SUCCESS: HTTPController.DPCSA_CallbackTerminal():" + GlobalData.callbackTerminalResponse.Common.ResponseDetail + " // Result : " + GlobalData.callbackTerminalResponse.Result);
                                }

                                //2분이상 지속되면 타이머 종료
                                // The deadline is checked only after a successful callback. A tick
                                // that times out still makes one more request first.
                                if (Calendar.getInstance().compareTo(terminalCmdExpiredTime) >= 0) {
                                    // The timer is cancelled and the progress hidden before the
                                    // timeout notice. close then hides the progress a second time.
                                    timer.cancel();
                                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, activity.getString(R.string.msg_center_000));
                                    close(timer);
                                    return;
                                }

                                //에러발생으로 재시도 필요 1.5초간격으로 진행
                                if (GlobalData.callbackTerminalResponse.Result < 0) {
                                    // The cancel flag is checked only on a negative Result. If it
                                    // is not set, returning here leaves the timer to try again on
                                    // the next tick.
                                    if (ProgressDialog.isLoadingCanceled) {
                                        close(timer);
                                    }
                                    return;
                                }

                                // Only Result 0 counts as success; every other non-negative code
                                // shows a dialog and then falls through to close.
                                boolean returnSuccess = false;
                                switch (GlobalData.callbackTerminalResponse.Result) {
                                    case 0:
                                        // After code 0 the stored unlock state is dropped through
                                        // OTPGenerator before the server check.
                                        OTPGenerator.removeUnlockDoor();
                                        returnSuccess = true;
                                        break;
                                    case 9100001:
                                        // Dialogs are posted to the UI thread because this code
                                        // runs on the timer thread. After the dialog, polling ends
                                        // at the final close, so the user must tap Return again.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_vehicle_return));
                                            }
                                        });
                                        break;
                                    case 9100002:
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_acc_on));
                                            }
                                        });
                                        break;
                                    case 9100003:
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_not_door_close));
                                            }
                                        });
                                        break;
                                    case 9100004:
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_door_open));
                                            }
                                        });
                                        break;
                                    case 9100005:
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_light_on));
                                            }
                                        });
                                        break;
                                    default:
                                        // Any non-negative code not listed above gets the
                                        // device-error message.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Constants.showDialog(activity, activity.getString(R.string.return_device_error));
                                            }
                                        });
                                        break;
                                }

                                // The server confirms the return before any local reservation data
                                // is dropped. If the check fails or is not valid, polling stops
                                // before clearing.
                                if (returnSuccess) {
                                    // A failed check shows the server's detail and stops polling;
                                    // the stored reservation values are kept.
                                    if (!HTTPController.DPCSA_CheckReturnVehicle()) {
                                        LOG.d("FAILURE: HTTPController.DPCSA_CheckReturnVehicle():" + GlobalData.vehicleReturnCheckResponse.Common.ResponseDetail);
                                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.vehicleReturnCheckResponse.Common.ResponseDetail);
                                        close(timer);
                                        return;
                                    } else {
                                        LOG.d("SUCCESS: vehicleReturnCheckResponse.IsValid :" + GlobalData.vehicleReturnCheckResponse.IsValid);
                                        LOG.d("SUCCESS: HTTPController.DPCSA_CheckReturnVehicle():" + GlobalData.vehicleReturnCheckResponse.Common.ResponseDetail);
                                        // The call can succeed with IsValid false, and that also
                                        // stops polling without clearing anything.
                                        if (!GlobalData.vehicleReturnCheckResponse.IsValid) {
                                            close(timer);
                                            return;
                                        }
                                    }
                                    // MESSAGE_HIDE_PROGRESS is sent before the stored reservation
                                    // keys are removed. This is the same message close() sends when
                                    // polling ends.
                                    Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
                                    // The session's latest reservation information is refreshed
                                    // before the locally stored reservation values are removed.
                                    Constants.session.setLatestReservationInformation();

                                    //반납이 완료되었기 때문에 해당 예약정보를 지운다.
                                    GlobalApplication.removeValue("ReservationID");
                                    GlobalApplication.removeValue("otp_key");
                                    GlobalApplication.removeValue("txtPurpose");
                                    GlobalApplication.removeValue("txtCarNum");
                                    GlobalApplication.removeValue("txtStime");
                                    GlobalApplication.removeValue("txtEtime");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may have been detached by the time this
                                            // runs, and then getActivity would give no host for
                                            // the dialog, so it is skipped.
                                            if (getContext() == null)
                                                return;
                                            // setCancelable(false) leaves the confirm button as
                                            // the only way out of the dialog.
                                            new CustomDialog.Builder(getActivity())
                                                    .setCancelable(false)
                                                    .setTitle(getString(R.string.app_name))
                                                    .setMessage(getString(R.string.return_msg_001))
                                                    .setPositiveButton(getString(R.string.common_confirm),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // The session's reservation id is reset only when
                                                                    // the user confirms, and then the reserve tab is
                                                                    // selected.
                                                                    Constants.session.setReservationId(0L);
                                                                    dialog.dismiss();
                                                                    activity.selectTab(Tabs.RESERVE);
                                                                }
                                                            })
                                                    .create()
                                                    .show();

                                        }
                                    });
                                }
                                // Every final, non-negative Result closes the timer here or on
                                // the check's failure paths above, so exactly one attempt follows
                                // the terminal's answer.
                                close(timer);
                            }
                        }, 0, Constants.CALLBACK_RETRY_INTERVAL_MSECONDS);
                    }
                } else if(v == this.BtnCancel){
                    // Cancel sends no request and only asks the activity to refresh the current
                    // tab.
                    activity.refreshTab();
                }
                // Return and Cancel leave the keys unchanged, so updateBtnReturn is skipped for
                // them.
                return;
            }
            this.setSelectedBtn((Button) v, this.zoneBtns);
            // The view id holds the zone key assigned in onViewCreated.
            this.zoneKey = v.getId();
        } else {
            this.setSelectedBtn((Button) v, this.floorBtns);
            // The view id holds the floor key assigned in onViewCreated.
            this.flooyKey = v.getId();
        }
        this.updateBtnReturn();
    }

    /**
     * Only the background changes, not the enabled state: disabled artwork while either key is -1,
     * otherwise the state-list drawable.
     */
    void updateBtnReturn() {
        if (this.flooyKey == -1 || this.zoneKey == -1) {
            // Below API 21 the one-argument getDrawable is used; from 21 the activity theme is
            // passed so themed attributes in the drawable resolve.
            if (Build.VERSION.SDK_INT < 21) {
                BtnReturn.setBackground(getResources().getDrawable(R.drawable.return_button_left_background_disable));
            } else {
                BtnReturn.setBackground(getResources().getDrawable(R.drawable.return_button_left_background_disable, getActivity().getTheme()));
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                BtnReturn.setBackground(getResources().getDrawable(R.drawable.return_btn_left_statelist));
            } else {
                BtnReturn.setBackground(getResources().getDrawable(R.drawable.return_btn_left_statelist, getActivity().getTheme()));
            }
        }
    }

    /**
     * Writes the static field and returns this so it can be chained after construction.
     * onViewCreated reads the value, so it must be set before the view is created.
     */
    public ReturnFragment setTargetReservationId(long reservationId) {
        ReturnFragment.targetReservationId = reservationId;

        return this;
    }

    /**
     * Stops the polling timer and sends MESSAGE_HIDE_PROGRESS. Some paths call cancel() just
     * before this, and a second cancel on a Timer has no effect.
     */
    void close(Timer timer) {
        // close also runs after the success dialog is posted, so MESSAGE_HIDE_PROGRESS is sent
        // twice on that path.
        timer.cancel();
        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
        LOG.d("SUCCESS: HTTPController.DPCSA_CompleteExtendReservation():" + GlobalData.completeExtendReservationResponse.Common.ResponseDetail);
    }
}
