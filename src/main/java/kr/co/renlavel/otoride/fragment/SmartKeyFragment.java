/*
 * Shows the user's current car reservation and sends vehicle commands (unlock, lock, horn, hazard
 * lights) from one screen. It also opens the return, photo, extend, call-center and web pages. On
 * resume it starts two java.util.Timer tasks and one worker thread. The first timer fades a speech
 * bubble in when the rental starts within five minutes. The second polls reservation data and
 * toggles the OTP box and the extend button. The worker thread fetches the reservation ID and
 * details once. All three read and write the static GlobalData responses and Constants.session,
 * and they touch views only through runOnUiThread. A failed vehicle command re-posts itself
 * through mHandler after one second, up to ten times per click.
 */
package kr.co.renlavel.otoride.fragment;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.renlavel.otoride.ActivityMainFragment;
import kr.co.renlavel.otoride.EventBusData;
import kr.co.renlavel.otoride.GlobalApplication;
import kr.co.renlavel.otoride.PicassoTrustAll;
import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.ServiceData;
import kr.co.renlavel.otoride.Tabs;
import kr.co.renlavel.otoride.dialog.CallCenterDialog;
import kr.co.renlavel.otoride.dialog.OTPAlertDialog;
import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.OTPGenerator;
import kr.co.renlavel.otoride.lib.SmartKeyController;
import kr.co.renlavel.otoride.model.CommonResponse;
import kr.co.renlavel.otoride.ui.NotificationController;
import kr.co.renlavel.otoride.util.ApiDateTime;
import kr.co.renlavel.otoride.util.AutoSizeTextView;
import kr.co.renlavel.otoride.util.DateUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.util.NetworkUtil;
import kr.co.renlavel.otoride.viewholder.ReserveVehicleInfoViewHolder;

/**
 * Hosts the smart-key screen; handles every button click itself through View.OnClickListener.
 */
public class SmartKeyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SmartKeyFragment";
    /**
     * Static, so other screens can read it without an instance; it is true from onResume until
     * onPause.
     */
    public static boolean isShow = false;
    /**
     * Debounce window in milliseconds: a click that comes at most 1000 ms after the previous one
     * is dropped, e.g. clicks at uptime 5000 and 5800 give a gap of 800, so the second is ignored.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;
    private LinearLayout buttonSmartKeyOpen; // 문열기 버튼
    private LinearLayout buttonSmartKeyLock; // 문잠금 버트
    private LinearLayout buttonSmartKeyHorn; // 경적 버튼
    private LinearLayout buttonSmartKeyBlink; // 비상 버튼
    private LinearLayout buttonSmartKeyReturn; // 반납 버튼
    private LinearLayout buttonSmartKeyPhoto; // 차량 사진 전송 버튼
    private LinearLayout buttonSmartKeyCallCenter; // 고객센터 버튼
    private TextView buttonOTPShow; // OTP 상태창

    /**
     * Ticks every second to update the bubble's visibility; it is recreated in each onResume and
     * cancelled in onPause.
     */
    private Timer uiUpdateTimer;
    private TimerTask uiUpdateTask;
    /**
     * Polls reservation ID and details on its own background thread; it is cancelled in onPause
     * and by itself after maxRetryCount runs.
     */
    private Timer idCheckUpdateTimer;
    private TimerTask idCheckUpdateTask;

    /**
     * Set asynchronously by the TedPermission callback; the four vehicle-command buttons do
     * nothing while it is false.
     */
    private boolean mHasPermission = false;

    private ReserveVehicleInfoViewHolder reserveVehicleInfoVH;
    private View bubbleAnimationFL;
    /**
     * Y of the bubble after its first upward move; 0 means not captured yet, and after capture
     * every cycle snaps back to it so the relative up/down moves stay anchored.
     */
    private float mAnimationTopPositionY = 0;
    private LinearLayout smart_welcome_ll;
    private AutoSizeTextView smart_welcome_tv;
    private RelativeLayout smartkeyOTPBox;

    /**
     * Uptime of the most recent click, including dropped ones. It starts at 0, so the first click
     * passes once the device has been up for more than a second.
     */
    private long m_nLastClickTimer;

    /**
     * Tells the shared NotificationController which page is current as soon as the fragment is
     * constructed.
     */
    public SmartKeyFragment() {
        NotificationController.getInstance().setPageNow(TAG);
    }

    // "스마트 웰컴” 애니메이션도. 위아래로 번갈아 들썩이는 애니메이션
    private void bubbleMoveDownAnimation() {
        // With no activity there are no display metrics to read, so the down/up loop ends here
        // once the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        // Converts 4 dp to pixels and truncates, e.g. 12 px on a density-3.0 screen.
        int nPixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());

        // Moves the bubble down relative to its current translation over 500 ms; the end listener
        // hands over to the upward half.
        bubbleAnimationFL.animate()
                .setInterpolator(new OvershootInterpolator())
                .setDuration(500)
                .translationYBy(nPixcel)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // To keep it only refreshing the screen layut of the view is complete
                        bubbleAnimationFL.animate().setListener(null);
                        // Starts the upward half, so the two methods keep calling each other until
                        // the activity is gone.
                        bubbleMoveUpAnimation();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    // "스마트 웰컴” 애니메이션도. 위아래로 번갈아 들썩이는 애니메이션
    private void bubbleMoveUpAnimation() {
        // Same detach guard as the downward half; this is also where the loop ends.
        if (getActivity() == null) {
            return;
        }

        // Same 4 dp distance as the downward move, so one down plus one up returns to the starting
        // offset.
        int nPixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getActivity().getResources().getDisplayMetrics());

        // Moves up by the same pixel count as the down move.
        bubbleAnimationFL.animate()
                .setInterpolator(new OvershootInterpolator())
                .setDuration(500)
                .translationYBy(-nPixcel)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The first completed upward move fixes the resting top position for every
                        // later cycle.
                        if (0 == mAnimationTopPositionY) {
                            mAnimationTopPositionY = bubbleAnimationFL.getY();
                        }

                        // To keep it only refreshing the screen layut of the view is complete
                        bubbleAnimationFL.animate().setListener(null);

                        // Snaps to the recorded top so any leftover offset from the relative moves
                        // does not build up over many cycles.
                        if (0 != mAnimationTopPositionY) {
                            bubbleAnimationFL.setY(mAnimationTopPositionY);
                        }

                        bubbleAnimationFL.refreshDrawableState();
                        bubbleMoveDownAnimation();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * The checks run in order and stop at the first failure: airplane mode, then missing
     * reservation, then the start-time window. In airplane mode the no-reservation message is
     * therefore never shown.
     */
    private boolean checkControllable() {
        if (isAirPlaneMode()) {
            // 비행기 모드에서는 동작하지 않는다.
            return false;
        }
        // 예약번호가 없을 때는 동작하지 않는다.
        if (hasNotReservation()) {
            return false;
        }
        return isControllable();
    }

    // 차량제어 서비스조건 관련 체크
    private boolean isControllable() {
        // Without a session start time the check fails silently, with no user notification.
        if (Constants.session.getStartDateTime() == null) {
            LOG.d("isControllable():Constants.session.getStartDateTime() == null");
            return false;
        }

        long nNowTime = Calendar.getInstance().getTimeInMillis();
        // Fills empty start/end fields of the shared response from the session before parsing, so
        // the parse below has a value to work with.
        restoreDateTime();
        ApiDateTime apiStartDateTime = new ApiDateTime();
        DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, apiStartDateTime);

        long nStartTime = DateUtil.fromApiDateTime(apiStartDateTime).getTimeInMillis();
        // Allowed when the start is less than 300000 ms (5 minutes) away or already past. E.g.
        // start 10:00 and now 9:56 gives 240000, so allowed; now 9:50 gives 600000, so not
        // allowed.
        boolean bControllable = ((nStartTime - nNowTime) < 300000L);

        try {
            // The "too early" message is suppressed while the accident-report screen is showing.
            if (!bControllable && !ReportAccidentFragment.isShow) {
                // An IllegalStateException raised while sending is swallowed; the computed result
                // is still returned.
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, activity.getString(R.string.smartkey_msg_001));
            }
        } catch (IllegalStateException illegalStateException) {

        }

        return bControllable;
    }

    private void closeProgress() {
        // Guards the activity field before hiding the loading indicator.
        if (null != activity) {
            activity.hideLoding();
        }
    }

    private void initBubbleAnimation() {
        // The observer is taken before registering, then removed through the view's current
        // observer inside the callback.
        ViewTreeObserver vto = bubbleAnimationFL.getViewTreeObserver();
        // Starts fully transparent; updateBubbleAndExtendButton fades it in only near the start
        // time.
        bubbleAnimationFL.setAlpha(0.0f);
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call means only one animation loop is
                // started, however often layout runs later.
                bubbleAnimationFL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Waits for the first layout so getY() in the upward end callback returns a
                // laid-out position.
                bubbleMoveUpAnimation();
            }
        });
    }

    private void initCheckReservationIDTimer() {
        LOG.msg("initCheckReservationIDTimer() start");
        // Each resume gets a fresh budget of maxRetryCount polls.
        retryCount = 0;

        // Cancels any timer left from an earlier start so two polling tasks never run at once.
        if (idCheckUpdateTimer != null) {
            idCheckUpdateTimer.cancel();
        }
        if (idCheckUpdateTask != null) {
            idCheckUpdateTask.cancel();
        }
        // Non-daemon timer thread; it runs until cancelled here, in onPause or by the task itself.
        idCheckUpdateTimer = new Timer(false);
        idCheckUpdateTask = new TimerTask() {
            @Override
            public void run() {
                // After 60 counted runs (retryCount going 0 to 60), the 61st tick cancels the
                // timer and task.
                if (retryCount >= maxRetryCount) {
                    // 최대 재시도 횟수에 도달하면 중지
                    LOG.msg("initCheck IDCheckTimer stop maxRetryCount");
                    idCheckUpdateTimer.cancel();
                    idCheckUpdateTask.cancel();
                    return;
                }
                retryCount++;

                // OTP 상태 호출
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (OTPGenerator.useOTP() && OTPGenerator.getOTPKEY() != null && OTPGenerator.isUnlockDoor()) {
                            smartkeyOTPBox.setVisibility(View.VISIBLE);
                        } else {
                            smartkeyOTPBox.setVisibility(View.GONE);
                        }
                    }
                });


                // Nothing more is done until some reservation-ID response exists, e.g. the one
                // requested by initInfo.
                if (GlobalData.reservationIdResponse == null) {
                    return;
                } else if (Constants.session.getReservationId() < 1) { // 예약 ID가 한개도 없는 경우
                    // 예약ID 조회
                    if (HTTPController.DPCSA_RequestReservationID()) {
                        LOG.msg("******************initCheck Timer 예약 ID 수신 성공 *************** " + Constants.session.getReservationId());
                    } else {
                        LOG.msg("******************initCheck Timer 예약 ID 수신 실패 *************** " + Constants.session.getReservationId());
                        Constants.session.invalidateReservationInformation();
                    }
                } else {
                    // Both session times are needed; otherwise details are fetched in the else
                    // branch below.
                    if (null != Constants.session.getStartDateTime() && null != Constants.session.getEndDateTime()) {
                        // Cloned so the UI runnable compares against a snapshot that later session
                        // updates on other threads cannot change.
                        final Calendar timeStart = (Calendar) Constants.session.getStartDateTime().clone();
                        final Calendar timeEnd = (Calendar) Constants.session.getEndDateTime().clone();
                        // 현재 시간
                        final Calendar now = Calendar.getInstance();

                        // 예약 시간 중에만 연장 버튼 표시
                        if (null != reserveVehicleInfoVH && null != reserveVehicleInfoVH.extendIBtn) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Visible only when start <= now < end, e.g. start 10:00, end
                                    // 12:00: at 11:00 it shows, and at exactly 12:00 it becomes
                                    // INVISIBLE, which keeps its layout space.
                                    if (now.compareTo(timeStart) >= 0
                                            && now.compareTo(timeEnd) < 0) {
                                        reserveVehicleInfoVH.extendIBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        reserveVehicleInfoVH.extendIBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }

                        if (0 < Constants.session.getReservationId()) { // 예약이 만기 되지 않은 상태에서만 상세 정보 조회하고 데이터 유지
                            // 차량 정보가 한번도 안붙으면 자동으로 설정
                            if (reserveVehicleInfoVH.isShowContents()) {
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reserveVehicleInfoVH.showTextContent();
                                    showDataText();
                                }
                            });
                        }
                    } else {
                        LOG.msg("initCheck ReservationIDTimer session time = null");
                        // Fetches details and then the latest reservation; session data is updated
                        // only when both calls succeed.
                        if (HTTPController.DPCSA_InquireReservationInfo(Constants.session.getReservationId()) && HTTPController.DPCSA_LatestReservationInfo()) {
                            Constants.setLatestReservationInformation();
                        }
                        // The text is refreshed whether or not the fetch succeeded.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDataText();
                            }
                        });
                    }
                }
            }
        };
        // First delay and period come from Constants; both Timer objects are replaced on the next
        // call.
        idCheckUpdateTimer.schedule(idCheckUpdateTask, Constants.CHECK_ID_FIRST_INTERVAL_MSECONDS, Constants.CHECK_ID_INTERVAL_MSECONDS /* Timer period*/);
    }

    /**
     * Poll counter for the ID timer; written on that timer's thread and reset by
     * initCheckReservationIDTimer.
     */
    int retryCount;

    // 1초마다 호출하는 타이머
    private void initCheckTimer() {
        // Cancels the previous bubble timer before creating a new one, so only one ticks.
        if (uiUpdateTimer != null) {
            uiUpdateTimer.cancel();
        }
        if (uiUpdateTask != null) {
            uiUpdateTask.cancel();
        }
        uiUpdateTimer = new Timer(false);
        uiUpdateTask = new TimerTask() {
            @Override
            public void run() {
                updateBubbleAndExtendButton();
            }
        };
        // First tick after 1000 ms, then every 1000 ms until onPause cancels it.
        uiUpdateTimer.schedule(uiUpdateTask, 1000, 1000 /* Timer period*/);
    }

    private void initInfo() {
        boolean isNetErr;
        try {
            // Status 0 means no connection here, as in showDataText and onClick; the result is
            // captured on the calling thread for the worker below.
            if (NetworkUtil.getConnectivityStatus(activity.getApplicationContext()) == 0) {
                isNetErr = true;
            } else {
                isNetErr = false;
            }
        } catch (NullPointerException e) {
            // A NullPointerException, e.g. with no activity yet, is treated as "network
            // available".
            isNetErr = false;
        }
        final boolean isNetErr2 = isNetErr;
        // Network calls run on a new thread; every view change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Failure branch: the reservation ID could not be obtained.
                if (!HTTPController.DPCSA_RequestReservationID()) {
                    LOG.msg("****************** 예약 ID 수신 실패 *************** : " + GlobalData.reservationInformationResponse.Common.ResponseDetail + " : " + isNetErr2);
                    Constants.session.invalidateReservationInformation();
                    // Offline failure: keep the cached display only if a reservation ID above 0
                    // was saved, otherwise hide the reservation text.
                    if (isNetErr2) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null == reserveVehicleInfoVH.txtPurpose) {
                                    return;
                                }

                                if (reserveVehicleInfoVH.txtPurpose.isShown() && 0 < GlobalApplication.loadLongValue("ReservationID")) {
                                    showDataText();
                                } else {
                                    if (reserveVehicleInfoVH.txtPurpose.isShown()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                reserveVehicleInfoVH.hideTextContent();
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {
                        // Online failure: shows the server's detail text when present, invalidates
                        // the session and calls GlobalApplication.removeAll.
                        if (GlobalData.reservationIdResponse != null
                                && GlobalData.reservationIdResponse.Common != null
                                && GlobalData.reservationIdResponse.Common.ResponseDetail != null) {
                            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationIdResponse.Common.ResponseDetail);
                        }
                        Constants.session.invalidateReservationInformation();
                        GlobalApplication.removeAll();
                    }

                    // Without a response or its Common block, only the loading indicator is hidden
                    // and the thread ends.
                    if (GlobalData.reservationIdResponse == null) {
                        if (activity != null) {
                            activity.hideLoding();
                        }
                        return;
                    } else if (GlobalData.reservationIdResponse.Common == null) {
                        if (activity != null) {
                            activity.hideLoding();
                        }
                        return;
                    }

                    // Clears pending notifications before deciding whether to hide the reservation
                    // content.
                    NotificationController.getInstance().clear();

                    // No reservation: hide the content, then hide loading after a 500 ms sleep on
                    // this worker thread.
                    if (Constants.session.getReservationId() < 1) { // 예약이 없는 경우
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reserveVehicleInfoVH.hideTextContent();
                                }
                            });

                            if (activity != null) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                                activity.hideLoding();
                            }
                        } catch (NullPointerException e) {
                            if (activity != null) {
                                activity.hideLoding();
                            }
                        }
                    }
                    // The failure branch always ends the thread here.
                    return;
                } else {
                    LOG.msg("******************예약 ID 수신 성공 ***************");
                    // Result is ignored; only the detail inquiry below decides success.
                    HTTPController.DPCSA_LatestReservationInfo();
                    // If the detail inquiry fails, loading is hidden and the server's detail
                    // message is shown.
                    if (!HTTPController.DPCSA_InquireReservationInfo(Constants.session.getReservationId())) {
                        // 예약 상세 정보 조회 실패
                        if (activity != null) {
                            activity.hideLoding();
                        }
                        try {
                            // A missing response or Common block throws NullPointerException here,
                            // which is swallowed so the thread just ends.
                            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
                        } catch (NullPointerException e) {

                        }
                        return;
                    } else {
                        // Copies the fetched details into the session before the UI reads them.
                        Constants.session.setLatestReservationInformation();
                        try {
                            // Short pause on the worker thread before posting the UI update.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != reserveVehicleInfoVH.txtPurpose) {
                                    // The UI is updated, and loading hidden, only while the
                                    // reservation text view is on screen.
                                    if (reserveVehicleInfoVH.txtPurpose.isShown()) {
                                        // Called for its side effect: it may post a "too early" or
                                        // "no reservation" notification; the boolean is discarded.
                                        checkControllable();

                                        if (Constants.session.getReservationId() < 1) { // 예약이 없는 경우
                                            reserveVehicleInfoVH.hideTextContent();
                                        } else { // 예약 정보가 있는 경우
                                            showDataText();
                                        }

                                        if (activity != null) {
                                            activity.hideLoding();
                                        }
                                    }
                                }
                            }
                        });
                    }

                }
            }
        }).start();
    }

    // 예약번호가 없을 때는 동작하지 않는다.
    public boolean hasNotReservation() {
        // Before any ID response exists, this reports that a reservation exists, so callers move
        // on to the time-window check.
        if (GlobalData.reservationIdResponse == null) {
            return false;
        }

        if (Constants.session.getReservationId() < 1) { // 예약이 없는 경우
            // The numeric response code is compared as text.
            String errorCode = String.valueOf(GlobalData.reservationIdResponse.Common.ResponseCode);

            // Every response code except 307 triggers the generic no-reservation notice; with 307
            // the method still returns true silently.
            if (!"307".equals(errorCode))
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, this.getContext().getString(R.string.msg_reservation_000));
            return true;
        }

        return false;
    }

    private void onSmartKeyUnlock() {
        // With the debug flag set, the command is published on the EventBus as a "SMARTKEY" event
        // instead of going through SmartKeyController.
        if (ServiceData.getInstance().bDebugSSID) {
            EventBusData eventBusData = new EventBusData("SMARTKEY");
            eventBusData.setSmartkey(Constants.SmartKey.Unlock);
            EventBus.getDefault().post(eventBusData);
        } else {
            // Cancelled commands hide the loading indicator shown by onClick.
            if (!checkControllable()) {
                closeProgress();
                LOG.d("제어 취소");
                return;
            }

            // Passing false requests unlock.
            if (!SmartKeyController.DPCSA_LockVehicle(this.getContext(), false)) { // 문을 열리지 않은 상태
                // 제어 실패
                LOG.d("제어 실패 HTTPController.DPCSA_LockVehicle(unlock):" + CommonResponse.detail(GlobalData.vehicleLockResponse));

                // Refreshes session data before the retry is scheduled.
                Constants.updateSession();

                // Removes any queued retry first so at most one is pending; the command travels in
                // msg.obj and runs again after 1000 ms.
                mHandler.removeMessages(0);
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.obj = Constants.SmartKey.Unlock;
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                // 제어 성공
                OTPGenerator.setUnlockDoor();
            }
            LOG.d("제어 SUCCESS: HTTPController.DPCSA_LockVehicle(unlock):" + CommonResponse.detail(GlobalData.vehicleLockResponse));
        }
    }

    private void onSmartKeyLock() {
        // Same debug EventBus path as unlock, carrying the Lock command.
        if (ServiceData.getInstance().bDebugSSID) {

            EventBusData eventBusData = new EventBusData("SMARTKEY");
            eventBusData.setSmartkey(Constants.SmartKey.Lock);
            EventBus.getDefault().post(eventBusData);
        } else {
            if (!checkControllable()) {
                closeProgress();
                LOG.d("제어 취소");
                return;
            }

            // Passing true requests lock; unlike unlock, success does not change OTP state.
            if (!SmartKeyController.DPCSA_LockVehicle(this.getContext(), true)) { // 문을 닫힌 상태
                // 제어 실패
                LOG.d("제어 실패 HTTPController.DPCSA_LockVehicle(lock):" + CommonResponse.detail(GlobalData.vehicleLockResponse));
                Constants.updateSession();
                // One pending retry at most, delayed 1000 ms, carrying Lock.
                mHandler.removeMessages(0);
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.obj = Constants.SmartKey.Lock;
                mHandler.sendMessageDelayed(message, 1000);
            }

            LOG.d("제어 SUCCESS: HTTPController.DPCSA_LockVehicle(lock):" + CommonResponse.detail(GlobalData.vehicleLockResponse));
        }
    }

    private void onSmartKeyHorn() {
        // Same debug EventBus path, carrying the Horn command.
        if (ServiceData.getInstance().bDebugSSID) {
            EventBusData eventBusData = new EventBusData("SMARTKEY");
            eventBusData.setSmartkey(Constants.SmartKey.Horn);
            EventBus.getDefault().post(eventBusData);
        } else {
            if (!checkControllable()) {
                closeProgress();
                LOG.d("제어 취소");
                return;
            }

            // Sends the horn command; on failure the session is refreshed and a delayed retry is
            // queued.
            if (!SmartKeyController.DPCSA_HornVehicle(this.getContext(), true)) {
                // 제어 실패
                LOG.d("제어 FAILURE: HTTPController.DPCSA_HornVehicle(true):" + CommonResponse.detail(GlobalData.vehicleHornResponse));
                Constants.updateSession();
                // One pending retry at most, delayed 1000 ms, carrying Horn.
                mHandler.removeMessages(0);
                Message message = mHandler.obtainMessage();
                message.what = 0;
                message.obj = Constants.SmartKey.Horn;
                mHandler.sendMessageDelayed(message, 1000);
            }
        }
        LOG.d("제어 SUCCESS: HTTPController.DPCSA_HornVehicle(true):" + CommonResponse.detail(GlobalData.vehicleHornResponse));
    }

    private void onSmartKeyBlink() {
        // Unlike the other three commands, hazard lights have no debug EventBus path and always go
        // through the controllability check.
        if (!checkControllable()) {
            closeProgress();
            LOG.d("제어 취소");
            return;
        }

        if (!SmartKeyController.DPCSA_HazzardVehicle(this.getContext(), true)) {
            // 제어 실패
            LOG.d("제어 FAILURE: HTTPController.DPCSA_HazzardVehicle(true):" + CommonResponse.detail(GlobalData.vehicleHazzardResponse));
            Constants.updateSession();
            // One pending retry at most, delayed 1000 ms, carrying Blink.
            mHandler.removeMessages(0);
            Message message = mHandler.obtainMessage();
            message.what = 0;
            message.obj = Constants.SmartKey.Blink;
            mHandler.sendMessageDelayed(message, 1000);
        } else {
            LOG.d("제어 SUCCESS: HTTPController.DPCSA_HazzardVehicle(true):" + CommonResponse.detail(GlobalData.vehicleHazzardResponse));
            LOG.d(":");
        }
    }

    /**
     * Poll limit for the reservation-ID timer, not for vehicle-command retries.
     */
    final int maxRetryCount = 60;
    /**
     * Vehicle-command retry count; onClick resets it, the handler increments it, and the timeout
     * branch resets it.
     */
    int smartKeyRetryCount = 0;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that constructs
     * the fragment.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts 0 through 9 each rerun the command, so one click gives the first attempt plus
            // up to 10 retries; a failure at count 10 reaches the timeout branch instead.
            if (10 > smartKeyRetryCount) {
                // msg.obj is matched by reference against the command constants set by the on*
                // methods.
                if (Constants.SmartKey.Horn == msg.obj) {
                    onSmartKeyHorn();
                } else if (Constants.SmartKey.Blink == msg.obj) {
                    onSmartKeyBlink();
                } else if (Constants.SmartKey.Lock == msg.obj) {
                    onSmartKeyLock();
                } else if (Constants.SmartKey.Unlock == msg.obj) {
                    onSmartKeyUnlock();
                }
                smartKeyRetryCount++;
            } else {
                smartKeyRetryCount = 0;
                closeProgress();

                FragmentActivity activity = SmartKeyFragment.this.getActivity();

                // getString needs an attached fragment, so the timeout message is sent only while
                // added with an activity.
                if (SmartKeyFragment.this.isAdded() && activity != null)
                    Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, getString(R.string.msg_vehicle_timeout));
            }
        }
    };

    private void showDataText() {
        // Offline: show values saved during the last online display.
        if (NetworkUtil.getConnectivityStatus(this.getContext()) == 0) { // 네트워크 연결 여부 판별
            // 데이터 조회 실패 -> 이전 데이터 사용
            if (reserveVehicleInfoVH.txtPurpose.getText().toString().length() == 0) {
                // 차이미지는 저장되있으면 가져오기
                String path = GlobalApplication.loadStringValue("VehicleImage");
                File imgFile = new File(path);
                LOG.msg("VehicleImage path : " + path + " ,  " + imgFile.exists());
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    reserveVehicleInfoVH.TopImg.setImageBitmap(myBitmap);
                }
            }
            // Text values come from the same keys saved in the online branch.
            reserveVehicleInfoVH.txtPurpose.setText(GlobalApplication.loadStringValue("txtPurpose"));
            reserveVehicleInfoVH.txtCarNum.setText(GlobalApplication.loadStringValue("txtCarNum"));
            reserveVehicleInfoVH.txtStime.setText(GlobalApplication.loadStringValue("txtStime"));
            reserveVehicleInfoVH.txtEtime.setText(GlobalApplication.loadStringValue("txtEtime"));

        } else { // 네트워크 연결 상태
            // ResType "A" shows the business label; any other value shows personal.
            reserveVehicleInfoVH.txtPurpose.setText("A".equals(GlobalData.reservationInformationResponse.ResType) ? getString(R.string.common_business) : getString(R.string.common_personal));
            reserveVehicleInfoVH.txtCarNum.setText(GlobalData.reservationInformationResponse.VehicleNumber);
            try {
                // Fills empty response times from the session so both parses below have input.
                restoreDateTime();
                // 기져오기
                ApiDateTime tmpStartTime = new ApiDateTime();
                DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.StartDateTime, tmpStartTime);
                Calendar cStartTime = DateUtil.fromApiDateTime(tmpStartTime);
                ApiDateTime tmpEndTime = new ApiDateTime();
                DateUtil.fromApiFormat(GlobalData.reservationInformationResponse.EndDateTime, tmpEndTime);
                Calendar cEndTime = DateUtil.fromApiDateTime(tmpEndTime);
                reserveVehicleInfoVH.txtStime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(cStartTime));
                reserveVehicleInfoVH.txtEtime.setText(DateUtil.toYearMonthDateLongWeekDayHourMinute(cEndTime));

                // Picasso loads the image asynchronously; on success the displayed bitmap is
                // written as JPEG (quality 100) to car.jpg in the app files directory, and its
                // path is saved under "VehicleImage" for offline use.
                PicassoTrustAll.getInstance(getContext()).load(GlobalData.reservationInformationResponse.VehicleImage).into(reserveVehicleInfoVH.TopImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Casts the loaded drawable to BitmapDrawable to get the bitmap to save.
                        Bitmap bitmap = ((BitmapDrawable) reserveVehicleInfoVH.TopImg.getDrawable()).getBitmap();
                        // Without a files directory the image is not cached.
                        if (activity.getFilesDir() == null) {
                            return;
                        }

                        try {

                            FileOutputStream out = new FileOutputStream(activity.getFilesDir().getPath() + "/car.jpg");
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                                LOG.msg("VehicleImage save : " + activity.getFilesDir().getPath() + "/car.jpg");
                                GlobalApplication.saveStringValue("VehicleImage", activity.getFilesDir().getPath() + "/car.jpg");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                // 변화했을 시 데이터 저장
                GlobalApplication.saveStringValue("txtPurpose", reserveVehicleInfoVH.txtPurpose.getText().toString());
                GlobalApplication.saveStringValue("txtCarNum", reserveVehicleInfoVH.txtCarNum.getText().toString());
                GlobalApplication.saveStringValue("txtStime", reserveVehicleInfoVH.txtStime.getText().toString());
                GlobalApplication.saveStringValue("txtEtime", reserveVehicleInfoVH.txtEtime.getText().toString());

            } catch (Exception error) {

            }
        }
    }

    // 예약정보 응답에 시간이 비어 있으면 세션에 저장된 시간으로 채움
    private void restoreDateTime() {
        // Only empty or null response times are replaced, and only when the session has a value;
        // the shared response object is changed in place.
        if ((GlobalData.reservationInformationResponse.StartDateTime == null || "".equals(GlobalData.reservationInformationResponse.StartDateTime)) && Constants.session.getStartDateTime() != null) {
            GlobalData.reservationInformationResponse.StartDateTime = DateUtil.toApiFormat(Constants.session.getStartDateTime());
        }

        if ((GlobalData.reservationInformationResponse.EndDateTime == null || "".equals(GlobalData.reservationInformationResponse.EndDateTime)) && Constants.session.getEndDateTime() != null) {
            GlobalData.reservationInformationResponse.EndDateTime = DateUtil.toApiFormat(Constants.session.getEndDateTime());
        }
    }

    /**
     * Runs on the timer thread; getActivity() is checked first because the UI update is posted
     * through it.
     */
    private void updateBubbleAndExtendButton() {
        if (getActivity() == null) {
            return;
        }
        // Without a session start time, the bubble keeps its current alpha.
        if (Constants.session == null || Constants.session.getStartDateTime() == null) {
            return;
        }

        final Calendar now = Calendar.getInstance();
        Calendar startTime = (Calendar) Constants.session.getStartDateTime().clone();

        Date startDate = startTime.getTime(); // 예약된 대여 시각
        Date nowDate = now.getTime(); // 현재 시각
        // Milliseconds until the reserved start; negative once the start has passed.
        final long result = startDate.getTime() - nowDate.getTime();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bubbleAnimationFL != null) {
                    // Fades in only while 0 < result < 300000, e.g. 240000 (4 minutes) shows it,
                    // and 0 or any negative value hides it.
                    if (result < 300000L && result > 0) {
                        bubbleAnimationFL.animate().alpha(1.0f);
                    } else {
                        bubbleAnimationFL.animate().alpha(0.0f);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        LOG.msg("onClick key");
        // Each click starts a fresh retry budget for vehicle commands.
        smartKeyRetryCount = 0;
        // Clears the loading-cancelled flag before a new request.
        ProgressDialog.isLoadingCanceled = false;

        // 차량제어 리스너 버튼 시간 체크 timegap 1000ms
        long nNextClickTimer = SystemClock.uptimeMillis();
        // The last-click time is updated even when the click is dropped, so clicks every 800 ms
        // are all ignored.
        long nTimerGap = nNextClickTimer - m_nLastClickTimer;
        m_nLastClickTimer = nNextClickTimer;
        if (nTimerGap <= MIN_CLICK_INTERVAL) {
            LOG.msg("onClick key return MIN_CLICK_INTERVAL");
            return;
        }

        // The OTP view and call-center button work offline; every other button needs a connection
        // and otherwise shows a network notification.
        if (view.getId() == R.id.fg_smartkey_top_otp_view || view.getId() == R.id.fg_smartkey_call_center_ll) {
        } else if (NetworkUtil.getConnectivityStatus(getContext()) == 0) { // 네트워크 연결 여부 판별
            ((ActivityMainFragment) getActivity()).showPushNotification(getString(R.string.msg_network_001), Constants.PUSH_NOTIFICATION_DEFAULT_MSECONDS);
            return;
        }

        switch (view.getId()) {
            case R.id.fg_smartkey_open_ll: // 1. 문열기
            case R.id.fg_smartkey_lock_ll: // 2. 문잠금
            case R.id.fg_smartkey_hone_ll: // 3. 경적
            case R.id.fg_smartkey_blink_ll: // 4. 비상등
                // Without the permissions granted, the tap does nothing and no loading indicator
                // appears.
                if (mHasPermission) { // Bluetooth Permission check
                    if (activity != null) {
                        // Loading is shown first and closed by closeProgress on cancel or timeout.
                        activity.showLoding("");
                    }
                    if (view.getId() == R.id.fg_smartkey_open_ll) { // 문열기
                        onSmartKeyUnlock();
                    }
                    if (view.getId() == R.id.fg_smartkey_lock_ll) { // 문잠금
                        onSmartKeyLock();
                    }
                    if (view.getId() == R.id.fg_smartkey_hone_ll) { // 경적
                        onSmartKeyHorn();
                    }
                    if (view.getId() == R.id.fg_smartkey_blink_ll) { // 비상등
                        onSmartKeyBlink();
                    }
                }
                break;
            case R.id.fg_smartkey_return_ll: // 5. 예약 반납하기
                // Return and photo screens open only when checkControllable passes.
                if (!checkControllable())
                    return;
                activity.addFragment(new ReturnFragment().setTargetReservationId(Constants.session.getReservationId()));
                break;
            case R.id.fg_smartkey_photo_ll: // 6. 차량사진 전송
                if (!checkControllable())
                    return;
                activity.addFragment(new SendPhotoFragment());
                break;
            case R.id.fg_smartkey_call_center_ll: // 7. 고객센터
                CallCenterDialog.showCallCenterDialog(getActivity());
                break;
            case R.id.fg_smartkey_top_otp_view:
                OTPAlertDialog.showOTPAlertView(getActivity());
                break;
            case R.id.ic_reservation_vehicle_extend_ll:
                // Opens the extend screen for the current reservation with no time check here; the
                // button is visible only during the rental.
                activity.addFragment(new ExtendFragment().setTargetReservationId(Constants.session.getReservationId()));
                break;
            case R.id.ic_reservation_vehicle_top_img: { // 차량사진 클릭시
                // The web page URL is the server address followed by the reservation-list prefix.
                WebViewFragment webViewFragment = new WebViewFragment().setUrl(Constants.serverAddress + WebPageURLGateway.RESERVEATION_LIST_URL_PREFIX_STR);
                activity.addFragment(webViewFragment);
            }
            break;
            default:
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container.
        final View view = inflater.inflate(R.layout.fragment_smartkey_layout, null);

        // The view holder wraps the included reservation-info layout; polling and showDataText
        // write through it.
        reserveVehicleInfoVH = new ReserveVehicleInfoViewHolder(view.findViewById(R.id.fg_smartkey_reserve_vehicle_info));
        reserveVehicleInfoVH.TopImg.setOnClickListener(this);
        reserveVehicleInfoVH.extendIBtn.setVisibility(View.GONE);

        smartkeyOTPBox = view.findViewById(R.id.fg_smartkey_top_otp_box);
        buttonOTPShow = view.findViewById(R.id.fg_smartkey_top_otp_view);
        buttonSmartKeyOpen = view.findViewById(R.id.fg_smartkey_open_ll);
        buttonSmartKeyLock = view.findViewById(R.id.fg_smartkey_lock_ll);
        buttonSmartKeyHorn = view.findViewById(R.id.fg_smartkey_hone_ll);
        buttonSmartKeyBlink = view.findViewById(R.id.fg_smartkey_blink_ll);
        buttonSmartKeyReturn = view.findViewById(R.id.fg_smartkey_return_ll);
        buttonSmartKeyPhoto = view.findViewById(R.id.fg_smartkey_photo_ll);
        bubbleAnimationFL = view.findViewById(R.id.fg_smartkey_bubble_tv);
        buttonSmartKeyCallCenter = view.findViewById(R.id.fg_smartkey_call_center_ll);
        smart_welcome_ll = view.findViewById(R.id.fg_smartkey_smartwelcome_ll);
        smart_welcome_tv = view.findViewById(R.id.fg_smartkey_smartwelcome_tv);

        // 스마트 웰컴 Preference 데이터 로드하고 웰컴기능 초기화 또는 App 메모리 초기화되면  On/Off
        if (ServiceData.getInstance().getSmartWelcomPref()) {
            smart_welcome_tv.setText(R.string.smart_welcome_on);
            smart_welcome_tv.setTextColor(view.getResources().getColor(R.color.color_smart_welcome_on));
        } else {
            smart_welcome_tv.setText(R.string.smart_welcome_off);
            smart_welcome_tv.setTextColor(view.getResources().getColor(R.color.color_smart_welcome_off));
        }
        buttonOTPShow.setOnClickListener(this);
        buttonSmartKeyOpen.setOnClickListener(this);
        buttonSmartKeyLock.setOnClickListener(this);
        buttonSmartKeyHorn.setOnClickListener(this);
        buttonSmartKeyBlink.setOnClickListener(this);
        buttonSmartKeyReturn.setOnClickListener(this);
        buttonSmartKeyPhoto.setOnClickListener(this);
        buttonSmartKeyCallCenter.setOnClickListener(this);
        reserveVehicleInfoVH.extendIBtn.setOnClickListener(this);

        // Registers the one-time layout listener that starts the bubble loop.
        initBubbleAnimation();

        reserveVehicleInfoVH.extendIBtn.setVisibility(View.INVISIBLE);
        bubbleAnimationFL.setAlpha(0.0f);
        // Called on the UI thread; it posts its alpha change back through runOnUiThread.
        updateBubbleAndExtendButton();

        // The welcome row is hidden whatever the preference.
        smart_welcome_ll.setVisibility(View.GONE);

        // Requests Bluetooth and location permissions; the listener sets mHasPermission later, so
        // command taps before the result are ignored.
        TedPermission.with(getContext())
                .setRationaleMessage(getString(R.string.msg_per_001))
                .setPermissions(Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN, // Bluetooth Permission
                        Manifest.permission.ACCESS_FINE_LOCATION, // GPS Permission based on Android version
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Permission granted
                        mHasPermission = true;
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        // Permission not granted
                        mHasPermission = false;
                    }
                })
                .check();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads the session's reservation ID, so Constants.session must be non-null here.
        LOG.msg("onDestroy() : " + Constants.session.getReservationId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Smart-key tab title with back navigation disabled.
        setTitleTheme(new WebPageURLGateway.Theme(getString(R.string.main_smartkey), Tabs.SMART_KEY).setBackEnable(false));
        if (activity != null) {
            // Loading appears when the view is created and is hidden by the initInfo and command
            // paths.
            activity.showLoding("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so other screens see this page as hidden.
        isShow = false;
        LOG.msg("onPause isShow : " + isShow);

        // Stops both timers; the initInfo worker thread is not stopped here.
        if (uiUpdateTimer != null) {
            uiUpdateTimer.cancel();
        }
        if (uiUpdateTask != null) {
            uiUpdateTask.cancel();
        }
        if (idCheckUpdateTimer != null) {
            idCheckUpdateTimer.cancel();
        }
        if (idCheckUpdateTask != null) {
            idCheckUpdateTask.cancel();
        }

        // Closes any open OTP dialog when the page pauses.
        OTPAlertDialog.dismissOTPAlertView();
        LOG.msg("onPause() : " + Constants.session.getReservationId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            // Call-center permission result: the dialog opens only when the first result is
            // granted.
            case Constants.PERMISSIONS_REQUEST_CALL_CENTER: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CallCenterDialog.showCallCenterDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
        LOG.msg("onResume isShow : " + isShow);
        LOG.d(":");
        // In airplane mode, no timers start and no reservation info is fetched.
        if (isAirPlaneMode())
            return;

        // Starts polling first, then the bubble timer, then the one-time info fetch.
        initCheckReservationIDTimer();
        initCheckTimer(); // 1초 마다 말풍선 갱신
        initInfo(); // 시작시 정보 갱신
        LOG.msg("onResume() : " + Constants.session.getReservationId());
    }

    @Override
    public void refreshFragment() {
        super.refreshFragment();
        LOG.d(":");
        LOG.msg("refreshFragment() : " + Constants.session.getReservationId());
        // Runs the detail inquiry on the calling thread; on failure the server's detail text is
        // shown and loading hidden, and on success the reservation text is refreshed.
        if (!HTTPController.DPCSA_InquireReservationInfo(Constants.session.getReservationId())) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_NOTIFICATION, 0, 0, GlobalData.reservationInformationResponse.Common.ResponseDetail);
            if (activity != null) {
                activity.hideLoding();
            }
            return;
        } else {
            showDataText();
        }
    }
}
