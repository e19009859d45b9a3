/*
 * Holds the reservation input screen: the rental purpose (business "A" or personal "B"), the
 * rental and return date-time pickers, and a button that checks the chosen period with the server
 * before opening vehicle selection. onCreateView binds the views and, when the session already
 * carries a user type, replaces the purpose radio group with a fixed label.
 * updateRentalDateTimePeriod keeps the rental time at or after a rounded-up current time and the
 * return time at least 30 minutes after it, then refreshes the labels. getVehicleList writes the
 * purpose and times into GlobalData.beforeMakeReservationRequest, and its background check reads
 * the validation response that is also kept in GlobalData.
 */
package kr.co.renlavel.otoride.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.RentalDateTimePeriodUpdater;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.viewholder.DateTimePickerViewHolder;

public class ReservationFragment extends BaseFragment implements View.OnClickListener, RentalDateTimePeriodUpdater {

    private LinearLayout                layoutUsage                      ;
    private TextView                    titlePurpose                     ;
    private RadioGroup                  radio_group                      ;
    private RadioButton                 radioJob                         ;
    private TextView                    userTypeView                     ;
    private RadioButton                 radioPrivate                     ;

    /**
     * Each picker's minute wheel holds tens of minutes, so index 3 means :30; every read
     * multiplies by 10 and every write divides by 10.
     */
    private DateTimePickerViewHolder rentDateTimePickerVH                ;
    private DateTimePickerViewHolder returnDateTimePickerVH              ;

    private LinearLayout                layoutDuration                   ;
    private TextView                    titleRendPeriod                  ;
    private TextView                    rendPeriod                       ;

    private Button                      buttonVehicleSelection           ;

    /**
     * Called only after a successful time check. It pushes the vehicle selection screen and hides
     * the loading indicator that onPreExecute showed.
     */
    private void onVehicleSelectionFragment() {
        VehicleSelectionFragment v = new VehicleSelectionFragment();
        activity.addFragment(v);
        if (activity != null) {
            activity.hideLoding();
        }
    }

    /**
     * Entry point of the vehicle selection button. It blocks users who lack a license or a card,
     * fills the reservation request, and runs the server time check off the UI thread before
     * moving on.
     */
    @SuppressLint("StaticFieldLeak")
    public void getVehicleList(){
        if (Constants.session.getLicenseState() == 0 || Constants.session.getCardState() == 0) {
            // 라이센스 및 카드등록 미등록시 사용자에 알림
            String msg = "";
            // The license test comes first, so a user missing both a license and a card sees only
            // the license message.
            if(Constants.session.getLicenseState() == 0) {
                msg = getString(R.string.reservation_msg_001);
            }
            else if(Constants.session.getCardState() == 0) {
                msg = getString(R.string.reservation_msg_002);
            }
            // 사용자 확인 후 마이페이지로 이동
            new CustomDialog.Builder(getContext())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switches the content to My Page and also selects tab index 3, so the
                            // visible tab bar matches that screen.
                            activity.selectTab(Tabs.MY_PAGE);
                            activity.getTabLayout().getTabAt(3).select();
                        }
                    })
                    .show();
            return;
        }
        // A non-null session type is sent as it is, even if it is neither "A" nor "B"; the radio
        // choice is used only when the session type is null.
        String userType_ = Constants.session.getUserType();
        if (userType_ == null) {
            // With no session type the radio group is visible, so a checked business radio gives
            // "A" and anything else gives "B".
            GlobalData.beforeMakeReservationRequest.ResType =radioJob.isChecked()?"A":"B";
        }else {
            // 사용자 타입이 있을 때 (라디오 버튼 숨김)
            GlobalData.beforeMakeReservationRequest.ResType = userType_;
            LOG.msg("예약목적 A:업무용 , B:개인용  = " + GlobalData.beforeMakeReservationRequest.ResType);
        }

        // The start and end times are taken from the pickers as they stand at the moment of the
        // click, already adjusted by updateRentalDateTimePeriod.
        GlobalData.beforeMakeReservationRequest.StartDateTime = DateUtil.toApiFormat(rentDateTimePickerVH);
        GlobalData.beforeMakeReservationRequest.EndDateTime = DateUtil.toApiFormat(returnDateTimePickerVH);

        // [0] is false when the HTTP call itself failed, and [1] is false when the server answered
        // that the time is invalid.
        final boolean[] isCheck = new boolean[2];
        // onPreExecute shows the loading indicator, doInBackground makes the network call off the
        // UI thread, and onPostExecute either navigates or shows the matching notice.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // A false return from the HTTP call counts as a request failure, and the IsValid
                // flag is not read in that case.
                if (!HTTPController.DPCSA_ReservationTimeValidationCheck(GlobalData.beforeMakeReservationRequest.ResType, GlobalData.beforeMakeReservationRequest.StartDateTime, GlobalData.beforeMakeReservationRequest.EndDateTime)) {
                    isCheck[0] = false;
                    isCheck[1] = true;
                    return false;
                } else {
                    // On a successful call, the outcome comes from the validation response object
                    // kept in GlobalData.
                    if (!GlobalData.reservationTimeValidationCheckResponse.IsValid) {
                        isCheck[0] = true;
                        isCheck[1] = false;
                        return false;
                    } else {
                        isCheck[0] = true;
                        isCheck[1] = true;
                        return true;
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Success hides the loading indicator inside onVehicleSelectionFragment, so only
                // the failure branch hides it here.
                if (aBoolean) {
                    onVehicleSelectionFragment();
                }
                else {
                    // After a request failure, the server's detail text is shown only if a
                    // response object is present to read it from.
                    if (!isCheck[0]
                            && GlobalData.reservationTimeValidationCheckResponse != null) {
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                                GlobalData.reservationTimeValidationCheckResponse
                                        .Common.ResponseDetail);
                    }
                    // This branch covers the case where the server answered but rejected the time,
                    // and it shows a fixed resource message.
                    if (!isCheck[1]) {
                        Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0,
                                activity.getString(R.string.reservation_msg_000));
                    }
                    // Both failure cases end here, so the indicator from onPreExecute is always
                    // dismissed.
                    if (activity != null) {
                        activity.hideLoding();
                    }
                    return;
                }
            }

            // Runs on the UI thread before doInBackground and shows the indicator with empty text.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (activity != null) {
                    activity.showLoding("");
                }
            }
        }.execute();

    }

    /**
     * The radio buttons are registered here too but match no branch, so their checked state is
     * only read later in getVehicleList.
     */
    @Override
    public void onClick(View v) {
        if (v == buttonVehicleSelection) {
            getVehicleList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the container is not used.
        View v                        = inflater.inflate(R.layout.fragment_reservation_layout, null);

        layoutUsage                   = v.findViewById(R.id.fg_reservation_usage_ll)                  ;
        titlePurpose                  = v.findViewById(R.id.fg_reservation_title_purpose_tv)          ; // 예약목적 : A:업무용 B:개인용
        radio_group                   = v.findViewById(R.id.fg_reservation_radio_group)               ;
        radioJob                      = v.findViewById(R.id.fg_reservation_job_radiobtn)              ;
        userTypeView                  = v.findViewById(R.id.fg_reservation_user_type)                  ;
        radioPrivate                  = v.findViewById(R.id.fg_reservation_private_radiobtn)          ;

        // The same pickers are rebuilt on every view creation, and both holders are handed this
        // fragment.
        rentDateTimePickerVH          = new DateTimePickerViewHolder(v.findViewById(R.id.fg_reservation_rent_datetime_picker)  , this);  // 대여 날짜
        returnDateTimePickerVH        = new DateTimePickerViewHolder(v.findViewById(R.id.fg_reservation_return_datetime_picker), this, 30);  // 반납 날짜

        layoutDuration                = v.findViewById(R.id.fg_reservation_duration_ll)               ;
        titleRendPeriod               = v.findViewById(R.id.fg_reservation_title_rental_period_tv)    ; // 대여기간
        rendPeriod                    = v.findViewById(R.id.fg_reservation_rental_period_tv)         ; // 대여기간

        buttonVehicleSelection        = v.findViewById(R.id.fg_reservation_vehicle_selection_btn)   ;  // 차량선택하기 (VehicleSelection Fragment)


            LOG.msg("Constants.session.getUserType() : " + Constants.session.getUserType());
            // Without a session type, both radios stay visible and the user chooses; an
            // unrecognised type also leaves them visible.
            if (Constants.session != null) {
                if (Constants.session.getUserType() != null) {
                    // 사용자 타입이 있을 때는 라디오 버튼을 숨기고 업무용인지 개인용인지 표시
                    String userType = Constants.session.getUserType();

                    // setSelected changes only the view's selected state, not its checked state,
                    // but with a session type set getVehicleList uses the session value and never
                    // reads the radios.
                    if ("A".equals(userType)) {
                        radioJob.setSelected(true);
                        radioPrivate.setSelected(false);
                        radio_group.setVisibility(View.GONE);
                        // Appends " :" to the purpose title so it reads as a label followed by the
                        // fixed type text.
                        titlePurpose.setText(titlePurpose.getText().toString() + " :");
                        userTypeView.setText(R.string.common_business);
                        userTypeView.setVisibility(View.VISIBLE);
                    } else if ("B".equals(userType)) {
                        radioJob.setSelected(false);
                        radioPrivate.setSelected(true);
                        radio_group.setVisibility(View.GONE);
                        titlePurpose.setText(titlePurpose.getText().toString() + " :");
                        userTypeView.setText(R.string.common_personal);
                        userTypeView.setVisibility(View.VISIBLE);
                    }
                }
            }



        radioJob.setOnClickListener(this);
        radioPrivate.setOnClickListener(this);
        buttonVehicleSelection.setOnClickListener(this);

        // The return picker reuses the same holder layout as the rental picker, so only its title
        // is changed.
        returnDateTimePickerVH.titleTV.setText(getString(R.string.reservation_retun_day));
        // The period label starts from a fixed resource string; updateRentalDateTimePeriod later
        // overwrites it with the computed difference.
        rendPeriod.setText(getString(R.string.reservation_time_30));
        return v;
    }

    /**
     * Sets the screen title to the reservation heading under the RESERVE tab and turns off back
     * navigation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleTheme(
                new WebPageURLGateway.Theme(getString(R.string.main_reservation), Tabs.RESERVE).setBackEnable(false)
        );
    }

    /**
     * 대기간에 몇분후 시간을 디폴트으로 준다.
     */
    @Override
    public void updateRentalDateTimePeriod() {
        // Rounds the current minute up to a multiple of ten, always at least 6 minutes ahead. For
        // example, 14:20 becomes 14:30, 14:23 gets 7 added to become 14:30, and 14:27 gets 13
        // added to become 14:40. The result always ends in :x0, so the later division by 10 is
        // exact.
        Calendar now = Calendar.getInstance();

        // 현재 시간을 10분 단위로 올리되 최소 6분 이후가 되도록 한다.
        if( now.get(Calendar.MINUTE) % 10 == 0 ) {
            // 이미 10으로 떨어진는 경우 바로 10분후로
            now.add(Calendar.MINUTE, 10);
        } else if ( now.get(Calendar.MINUTE) % 10 < 5 ) {
            // 5미만의 경우 다음 10분 단위로 올린다.
            now.add(Calendar.MINUTE, 10 - now.get(Calendar.MINUTE) % 10);
        } else if( now.get(Calendar.MINUTE) % 10 >= 5 ) {
            // 5이상일 경우 그 다음 10분 단위로 올린다.
            now.add(Calendar.MINUTE, 20 - now.get(Calendar.MINUTE) % 10);
        }

        // 선택된 대여/반납 일시
        Calendar rentCal = Calendar.getInstance();
        Calendar returnCal = Calendar.getInstance();

        // getHour and getMinute exist only from API 23 on, so older devices use the deprecated
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT < 23) {
            rentCal.set(
                    rentDateTimePickerVH.datePicker.getYear(),
                    rentDateTimePickerVH.datePicker.getMonth(),
                    rentDateTimePickerVH.datePicker.getDayOfMonth(),
                    rentDateTimePickerVH.timePicker.getCurrentHour(),
                    rentDateTimePickerVH.timePicker.getCurrentMinute()*10,
                    0
            );
            returnCal.set(
                    returnDateTimePickerVH.datePicker.getYear(),
                    returnDateTimePickerVH.datePicker.getMonth(),
                    returnDateTimePickerVH.datePicker.getDayOfMonth(),
                    returnDateTimePickerVH.timePicker.getCurrentHour(),
                    returnDateTimePickerVH.timePicker.getCurrentMinute()*10,
                    0
            );
        } else {
            rentCal.set(
                    rentDateTimePickerVH.datePicker.getYear(),
                    rentDateTimePickerVH.datePicker.getMonth(),
                    rentDateTimePickerVH.datePicker.getDayOfMonth(),
                    rentDateTimePickerVH.timePicker.getHour(),
                    rentDateTimePickerVH.timePicker.getMinute()*10,
                    0
            );

            returnCal.set(
                    returnDateTimePickerVH.datePicker.getYear(),
                    returnDateTimePickerVH.datePicker.getMonth(),
                    returnDateTimePickerVH.datePicker.getDayOfMonth(),
                    returnDateTimePickerVH.timePicker.getHour(),
                    returnDateTimePickerVH.timePicker.getMinute()*10,
                    0
            );
        }

        // A rental time earlier than the rounded current time is reset to that time. init
        // re-registers the date listener, so later date changes run this method again.
        if( rentCal.compareTo(now) < 0 ) {
            // 현재시간 보다 아래라서 무효임.
            rentDateTimePickerVH.datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    updateRentalDateTimePeriod();
                }
            });

            if (Build.VERSION.SDK_INT < 23) {
                rentDateTimePickerVH.timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
                rentDateTimePickerVH.timePicker.setCurrentMinute(now.get(Calendar.MINUTE) / 10);
            }
            else{
                rentDateTimePickerVH.timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
                rentDateTimePickerVH.timePicker.setMinute(now.get(Calendar.MINUTE) / 10);
            }
        }else {
            // A valid rental time becomes the base, so the 30-minute minimum and the displayed
            // period are measured from it.
            now = rentCal;
        }

        // tmp is cloned so that adding 30 minutes does not move the base stored in now. For
        // example, a 14:40 base gives 15:10.
        Calendar tmp = (Calendar) now.clone();
        // 현재시간(now)에서 최소예약시간을 더해준다.
        tmp.add(Calendar.MINUTE, 30);
        // A return time earlier than base plus 30 minutes is reset to exactly that, so the
        // shortest rental that can be shown is 30 minutes.
        if( returnCal.compareTo(tmp) < 0 ) {
            // 현재 시간에 최소예약시간을 더해준 tmp에서 최소예약시간을 벌어지지 않으면 반납시간을 재초기화 해준다.
            returnDateTimePickerVH.datePicker.init(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    updateRentalDateTimePeriod();
                }
            });

            if (Build.VERSION.SDK_INT < 23) {
                returnDateTimePickerVH.timePicker.setCurrentHour(tmp.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setCurrentMinute(tmp.get(Calendar.MINUTE) / 10);
            }
            else{
                returnDateTimePickerVH.timePicker.setHour(tmp.get(Calendar.HOUR_OF_DAY));
                returnDateTimePickerVH.timePicker.setMinute(tmp.get(Calendar.MINUTE) / 10);
            }

        }else {
            // A valid return time becomes the end point of the period shown below.
            tmp = returnCal;
        }

        // The labels are read back from the pickers after any reset, so they show the values that
        // were corrected.
        rentDateTimePickerVH.selectedDateTitleTV.setText    (DateUtil.toMonthDateLongWeekDay(rentDateTimePickerVH));
        rentDateTimePickerVH.selectedTimeTitleTV.setText    (DateUtil.toHourMinute(rentDateTimePickerVH));
        returnDateTimePickerVH.selectedDateTitleTV.setText  (DateUtil.toMonthDateLongWeekDay(returnDateTimePickerVH));
        returnDateTimePickerVH.selectedTimeTitleTV.setText  (DateUtil.toHourMinute(returnDateTimePickerVH));
        // The period is the difference from the base (the rounded current time or the chosen
        // rental time) to the end (the minimum return time or the chosen return time).
        rendPeriod.setText(DateUtil.toDisplayDifference(getContext(), now, tmp)); // 대여기간
    }
}
