/*
 * Hosts the app's main screen: a four-tab bar (home, reserve, smart key, my page) whose selection
 * swaps the fragment shown in the content area. onCreate builds the tabs and a main-thread
 * Handler, publishes that Handler as Constants.uiHandler, picks the first tab from connectivity,
 * and then handles the launch intent. Tab changes go through selectTab, which redirects offline
 * users to the smart key tab and users without a session to the login screen. Push messages reach
 * the screen by three routes: the receiver registered in onResume, onNewIntent, and handler
 * messages. A layout listener hides the tab bar while the content area is squeezed.
 */
package kr.co.renlavel.otoride;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.fragment.LoginFragment;
import kr.co.renlavel.otoride.fragment.SmartKeyFragment;
import kr.co.renlavel.otoride.fragment.WebViewFragment;
import kr.co.renlavel.otoride.lib.CameraController;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.util.AlertDialogUtil;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.util.LogUtil;
import kr.co.renlavel.otoride.util.NetworkUtil;
import kr.co.renlavel.otoride.viewholder.NavigationBarViewHolder;

public class ActivityMainFragment extends BaseActivity implements View.OnClickListener {
    public static final String TAG = ActivityMainFragment.class.getName();

    private static final long MIN_CLICK_INTERVAL = 500; // 500ms ( 1초에 2번 클릭)
    static long mLastPushTime;
    public static ActivityMainFragment activityMainFragment;
    /**
     * Returns the instance stored by the most recent onCreate, so static callers such as
     * showPushNotification reach the live activity.
     */
    public static ActivityMainFragment getActivityMainFragment() {
        return activityMainFragment;
    }

    private long m_nLastClickTimer;
    private TabLayout tabLayout;
    private BackPressCloseHandler backPressHandler = new BackPressCloseHandler(this);
    private Tabs currentTabs = Tabs.NONE;
    private Handler uiHandler;
    /**
     * Baseline height of the tab content frame, taken on the first layout pass that reports a
     * non-zero height; later heights are compared against it.
     */
    private int mContentsViewHeight = 0;
    /**
     * Created once in registerView and kept so the same listener object is reused.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener;

    String sample = "   ooo 고객님 예약이 정상적으로 처리되었습니다.\n" +
            "\n" +
            "     \n" +
            "\n" +
            "     사용목적 : 개인용\n" +
            "\n" +
            "     차량번호 : 가0010테1001(개발)\n" +
            "\n" +
            "     예약시간 : 2018-12-09 20:30 ~ 2018-12-09 20:40\n" +
            "\n" +
            "     차량 위치 : B3 A\n" +
            "\n" +
            "     대여요금 : 0원\n" +
            "\n" +
            "     대여요금은 예약 시작시간 10분전에 자동 결제됩니다.\n" +
            "\n" +
            "     \n" +
            "\n" +
            "     ●이용 전 주의사항\n" +
            "\n" +
            "     ①차량문 열고 닫기 : 예약한 시간에만 어플 스마트키로 차량 잠금 제어를 하실 수 있습니다\n" +
            "\n" +
            "     \n" +
            "\n" +
            "     ●꼭 확인하세요!\n" +
            "\n" +
            "     ①    스마트키>경적, 비상등 메뉴를 통해 차량위치를 확인하실 수 있습니다.\n" +
            "\n" +
            "     ②    차량 반납 시 주차는 반드시 회사 건물 주차장에 해야 하며, 주차 위치를 입력 후 반납 버튼을 눌러야 반납이 완료됩니다.\n" +
            "\n" +
            "     ③    반납이 늦어질 경우 어플을 통해 반납연장을 해 주시기 바랍니다.\n" +
            "\n" +
            "     \n" +
            "\n" +
            "     ●고객센터 안내\n" +
            "\n" +
            "     T :  (사고/고장 : 365일 24시간)";

    /**
     * Only adds logging of the request code and intent before delegating to the normal launch.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
        LOG.d(":" + requestCode + "|"+intent);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d(":");

        // Stored before any tab is selected because showPushNotification checks connectivity
        // through this static instance.
        activityMainFragment = this;
        setContentView(R.layout.fragment_main_layout);

        // The service data singleton needs this context before its preferences are read later in
        // onCreate and in onResume.
        ServiceData.getInstance().setContext(this);

        if (Build.VERSION.SDK_INT >= 21) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.color_statusbar));
        }

        //화면꺼짐방지 기능.
        if(LOG.isDebug) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        CameraController.initialize(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction("kr.co.renlavel.otoride.ACTION_FCM_PUSH_REGISTRATION");
        filter.addAction("kr.co.renlavel.otoride.ACTION_FCM_PUSH_NOTIFICATION");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                } else {

                }
            }
        });

        // 탭 셋팅을 변경 합니다.
        tabLayout = findViewById(R.id.fg_main_tabs);
        // Overrides the layout's tab height with the main_tab_height dimension, converted to
        // pixels.
        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
        tabLayout.setLayoutParams(params);

        // Tabs are added in the order 0 home, 1 reserve, 2 smart key, 3 my page; the switch below,
        // onCheckTab and selectTab all rely on these positions.
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.include_tab_home));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.include_tab_reserve));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.include_tab_smart_key));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.include_tab_my_page));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LOG.d(":"+tabLayout.getSelectedTabPosition() + "|" + tab.getPosition());

                // The progress dialog is kept only when both the selected position and the tapped
                // position equal Constants.VIEW_SMART_KEY; any other tap removes it.
                if( Constants.VIEW_SMART_KEY != tabLayout.getSelectedTabPosition() || Constants.VIEW_SMART_KEY != tab.getPosition()) {
                    removeProgressDialog();
                }
                // An offline tap still continues after this warning; selectTab then sends home,
                // reserve and my page to the smart key tab.
                if (NetworkUtil.getConnectivityStatus(ActivityMainFragment.this) == 0) {
                    LOG.d(":네트워크를 켜고 다시 실행해 주세요.");
                    showPushNotification(getString(R.string.msg_network_001), Constants.PUSH_NOTIFICATION_DEFAULT_MSECONDS);
                }

                // onCheckTab is false when the tapped position differs from currentTabs, so a real
                // change of tab raises the flag that lets the switch run. Tapping the current tab
                // proceeds only if GlobalData.bTabSelect is already true.
                if(!onCheckTab(tab.getPosition())){
                    LOG.d(":onCheckTab(tab.getPosition()) : return");
                    GlobalData.bTabSelect = true;
                }
                if(!GlobalData.bTabSelect){
                    return;
                }
                // The flag is cleared before selectTab runs. selectTab calls select() on the tab,
                // which re-enters this listener; by then currentTabs matches and the flag is
                // false, so the nested call returns at once. Example: on home, tapping reserve
                // gives onCheckTab(1) false, so the flag is raised and selectTab(RESERVE) runs.
                // Its select() comes back here as a reselect of position 1, and that call returns.
                GlobalData.bTabSelect = false;

                switch(tab.getPosition()) {
                    case 0:
                        selectTab(Tabs.HOME);
                        break;
                    case 1:
                        selectTab(Tabs.RESERVE);
                        break;
                    case 2:
                        selectTab(Tabs.SMART_KEY);
                        break;
                    case 3:
                        selectTab(Tabs.MY_PAGE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection goes through the same path, so it is subject to the same bTabSelect
                // gate.
                onTabSelected(tab);
            }
        });

        // 화면 갱신 요청을 처리하는 핸들러
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.MESSAGE_UPDATE_SESSION: // 세션 갱신
                        Constants.updateSession();
                        break;
                    case Constants.MESSAGE_SHOW_PROGRESS: // 로딩 표시
                        // The loading indicator is shown only when setupSession finds a logged-in
                        // user; the message variant below also needs a non-null text.
                        if (setupSession())
                            showLoding("");
                        break;
                    case Constants.MESSAGE_HIDE_PROGRESS: // 로딩 숨김
                        hideLoding();
                        break;
                    case Constants.MESSAGE_SHOW_PROGRESS_MSG: // 메시지와 함께 로딩 표시
                        if (setupSession() && msg.obj != null)
                            showLoding(msg.obj.toString());
                        break;
                    case Constants.MESSAGE_SHOW_NOTIFICATION: // 알림 표시
                        showNotification(msg);
                        break;
                    case Constants.MESSAGE_HIDE_NOTIFICATION: // 알림 숨김
                        NavigationBarViewHolder.hideNotification();
                        break;
                    case Constants.MESSAGE_LOGIN: // 로그인 화면으로 초기화
                        resetFragmentsToLogin();
                        break;
                    default:
                        break;
                }
            }
        };

        // Other code posts the MESSAGE_* constants to this shared static handler.
        Constants.uiHandler = uiHandler;

        if(Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, with the smart welcome preference set, the running services are
            // scanned for the BLE service class.
            if (ServiceData.getInstance().getSmartWelcomPref()) {
                isServiceRunningCheck();
            }
        }

        LinearLayout fg_main_root_view = findViewById(R.id.fg_main_root_view);
        // Posted so the layout listener is attached once the root view is in the window.
        fg_main_root_view.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fg_main_root_view registerView");
                registerView(fg_main_root_view);
            }
        });

        // Offline starts on the smart key tab. Otherwise the start is home, which selectTab opens
        // without a session check.
        if (NetworkUtil.getConnectivityStatus(ActivityMainFragment.this) == 0) {
            LOG.d(":네트워크를 켜고 다시 실행해 주세요.");
            selectTab(Tabs.SMART_KEY);
        } else {
            selectTab(Tabs.HOME);
        }
        // Routes the launch intent through the same handling as later intents, so a notification
        // that started the activity still shows its dialog.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents whose extras have "notify" true show a dialog, using the "title" and "body"
        // extras.
        if(intent.getExtras() != null){
            boolean isNotify  = intent.getExtras().getBoolean("notify", false);
            if(isNotify){
                String body  = intent.getExtras().getString("body");
                showPushNotify(intent.getExtras().getString("title"), body);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 브로드캐스트 수신 처리
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Pushes are throttled to one per 3000 ms. mLastPushTime is static and starts at 0, so the
        // first push always shows. Example: a push at time t is shown, one at t+2000 is dropped,
        // and one at t+3000 is shown.
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.d(":");
            if(mLastPushTime+3000 <= System.currentTimeMillis())
            {
                showPushNotify(intent.getStringExtra("title"), intent.getStringExtra("body"));

                mLastPushTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        LOG.d(":");
        // 브로드캐스트 등록
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from
            // within the app.
            registerReceiver(mReceiver, new IntentFilter("INTENT_FILTER"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the app's own signature permission keeps other apps' broadcasts out.
            registerReceiver(mReceiver, new IntentFilter("INTENT_FILTER"), "kr.co.renlavel.otoride.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // A missing or empty user id triggers a session refresh on every resume.
        if(Constants.session == null || Constants.session.getUserId() == null || Constants.session.getUserId().isEmpty()) {
            LOG.d("Constants.session:"+Constants.session);
            setupSession();
        }

        // The FCM token is sent on every resume, logged in or not.
        Constants.sendFCMToken();

        // 로그인 후 최초 초기 페이지.
        LOG.d("ServiceData.getInstance().getFirstPagePref():"+ServiceData.getInstance().getFirstPagePref());
        if(ServiceData.getInstance().getFirstPagePref()){
            LOG.d(":"+GlobalData.latestReservationResponse);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.d(":");
        // Pairs with the registration in onResume.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        LOG.d(":");

        // Back handling runs in order: web view history first, then the fragment back stack, and
        // only then the close handler. Each earlier step ends the handling when it reports that it
        // consumed the press.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof WebViewFragment) {
            if (((WebViewFragment) fragment).goBack()) {
                return;
            }
        }

        if (popBackStackImmediate()) {
            return;
        }

        backPressHandler.onBackPressed();
    }

    /**
     * 받은 알림사항을 노티파이한다.
     * @param msg 표시될 메세지
     */
    private void showNotification(Message msg) {
        LOG.msg("showNotification : '" + msg.obj.toString() +"'");

        int delay;
        String str;

        // A non-zero arg1 shows the text as given, with delay 0; otherwise the default delay is
        // used after the checks below.
        if(msg.arg1 != 0){
            delay = 0;
            str = (String)msg.obj;
        } else {
            str = (String)msg.obj;
            // An empty text is replaced by the network message in msg.obj, but it is shown only
            // while offline; with any connection it returns without showing anything. Example: ""
            // while offline shows msg_network_002.
            if("".equals(str)) {
                msg.obj = getString(R.string.msg_network_002);
                if (NetworkUtil.getConnectivityStatus(getCurrentFragment().getActivity()) != 0)
                    return;
            }

            // This one fixed text is never shown as a notification.
            if(str != null && "예약 정보 없음".equals(str)){
                return;
            }

            // Re-read from msg.obj so the network message set above takes the place of the empty
            // text.
            str = (String)msg.obj;
            delay = Constants.PUSH_NOTIFICATION_DEFAULT_MSECONDS;
        }

        showPushNotification(str, delay);
    }

    /**
     * 세션 정보를 새로 갱신하고 로그인 여부를 반환함
     * @return 로그인된 경우 true
     */
    private boolean setupSession() {
        LOG.d(":");
        // Refreshes Constants.session first, so the check reads current data; true means a
        // non-empty user id.
        Constants.updateSession();
        if(Constants.session == null || Constants.session.getUserId() == null || Constants.session.getUserId().isEmpty()) {
            // Refreshed again on failure, but the result stays false for this call.
            Constants.updateSession();
            return false;
        }

        LOG.d("session:"+Constants.session);
        LOG.d("getUserId():"+Constants.session.getUserId());
        LOG.d("getUserId().isEmpty():"+Constants.session.getUserId().isEmpty());
        return true;
    }


    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Maps a tab bar position to the Tabs value and reports whether it is the current tab;
     * positions outside 0 to 3 give false.
     */
    private boolean onCheckTab(int position)
    {
        switch (position) {
            case 0:
                return currentTabs == Tabs.HOME ? true : false;
            case 1:
                return currentTabs == Tabs.RESERVE ? true : false;
            case 2:
                return currentTabs == Tabs.SMART_KEY ? true : false;
            case 3:
                return currentTabs == Tabs.MY_PAGE ? true : false;
            default:
                return false;
        }
    }

    /**
     * Runs selectTab again for the current tab, which replaces the fragment with a new one from
     * getFragment; NONE returns without change.
     */
    public void refreshTab() {
        if (currentTabs != null) {
            selectTab(currentTabs);
        }
    }

    /* 선택한 탭의 화면으로 전환한다. */
    public void selectTab(Tabs tab) {

        // Offline, every tab except the smart key is redirected to it. The recursion ends because
        // SMART_KEY is not redirected.
        if(NetworkUtil.getConnectivityStatus(getApplication()) == 0){
            if(Tabs.HOME == tab || Tabs.MY_PAGE == tab || Tabs.RESERVE == tab) {
                selectTab(Tabs.SMART_KEY);
                return;
            }
        }

        if (tab == Tabs.NONE) {
            return;
        }

        // Home is the only tab opened without a session; any other tab with no logged-in user goes
        // to the login screen.
        if (tab != Tabs.HOME && !setupSession()) {
            resetFragmentsToLogin();
            return;
        }

        // The fragment is replaced and currentTabs updated before select() runs, so the listener
        // re-entered by select() sees the tab as current.
        replaceFragment(getFragment(tab));
        updateTab(tab);

        if (Tabs.HOME == tab) {
            if("https://app.example/".startsWith("http:")){
                Toast toast = Toast.makeText(this, "test server", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            tabLayout.getTabAt(0).select();
        } else if (Tabs.RESERVE == tab) {
            tabLayout.getTabAt(1).select();
        } else if (Tabs.SMART_KEY == tab) {
            tabLayout.getTabAt(2).select();
        } else if (Tabs.MY_PAGE == tab) {
            tabLayout.getTabAt(3).select();
        }

    }

    public void resetFragmentsToLogin() {
        LOG.d(":");
        // Moves the tab highlight to home before the login screen replaces the content. Home is
        // made the current tab and the reload flag is consumed first, so the select below only
        // moves the highlight: a switch to home would, offline, be redirected to the smart key,
        // which comes back here.
        updateTab(Tabs.HOME);
        GlobalData.bTabSelect = false;
        tabLayout.getTabAt(0).select();

        replaceFragment(new LoginFragment());

        // Non-cancelable dialog with a single confirm button that only dismisses it; the login
        // fragment stays as content.
        new CustomDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.msg_000))
                .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * NONE never becomes the current tab, and setting the same tab again changes nothing.
     */
    public void updateTab(Tabs tab) {
        if (tab != Tabs.NONE && currentTabs != tab) {
            currentTabs = tab;
        }
    }

    @Override
    public void onClick(View v) {
        LOG.v(":" + v.getId());

        switch (v.getId()) {
            case R.id.fg_main_reservation_btn:
                selectTab(Tabs.RESERVE);
                break;
            // The home button reloads the current page, cast as a WebViewFragment, instead of
            // switching tabs.
            case R.id.fg_main_home_btn:
                ( (WebViewFragment) getCurrentFragment()).goReload();
                break;
            case R.id.fg_main_smartkey_btn:
                selectTab(Tabs.SMART_KEY);
                break;
            case R.id.fg_main_mypage_btn:
                selectTab(Tabs.MY_PAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Safe to call from any thread, because the work is posted with runOnUiThread. The connection
     * is checked when the runnable runs; offline, the given text is replaced by the network
     * message.
     */
    public void showPushNotification(final String msg, final int delay) {
        LOG.d(" :"+msg+"|"+delay);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = msg;
                if(NetworkUtil.getConnectivityStatus(getActivityMainFragment()) == 0) {
                    str = getString(R.string.msg_network_002);
                }
                // The runnable passed here opens a non-cancelable app dialog and then hides the
                // notification bar, but only while getBaseContext() is non-null.
                NavigationBarViewHolder.showNotificationWithMsg(str, delay, new Runnable() {
                    @Override
                    public void run() {
                        if (getBaseContext() != null) {
                            new CustomDialog.Builder(ActivityMainFragment.this)
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.app_name))
                                    .create().show();
                            NavigationBarViewHolder.hideNotification();
                        }
                    }
                });

                // Keeps the loading indicator up for at least about 300 ms after it was started.
                // Example: loading started at 1000 and this runs at 1150; 1300 > 1150, so the hide
                // is posted with a 300 ms delay and happens near 1450.
                if (ActivityMainFragment.this.mStartLoadingTime + 300 > System.currentTimeMillis()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityMainFragment.this.hideLoding();
                        }
                    }, 300);
                } else {
                    ActivityMainFragment.this.hideLoding();
                }
            }
        });
    }


    private void showPushNotify(String title, String body) {
        LOG.msg("showPushNotify title : "+title);
        // Notifications with this one fixed title get no dialog.
        if(!"알림".equals(title)) {
            AlertDialogUtil.showCustomBlackAlertView(this, title, body);
            LOG.msg("showPushNotify SmartKeyFragment: "+onCheckTab(Constants.VIEW_SMART_KEY));
            // When the current tab is the one at position Constants.VIEW_SMART_KEY and
            // SmartKeyFragment.isShow is set, that tab is selected again to replace its fragment.
            if(onCheckTab(Constants.VIEW_SMART_KEY) && SmartKeyFragment.isShow){
                selectTab(Tabs.SMART_KEY);
            }
        }
    }


    private void registerView(View rootView) {
        if (mGlobalListener == null) {
            mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);

                    // Views are looked up on each layout pass rather than held in fields.
                    FrameLayout fg_main_tab_fl = findViewById(R.id.fg_main_tab_fl);
                    final TabLayout fg_main_tabs = findViewById(R.id.fg_main_tabs);
                    if(mContentsViewHeight==0){
                        mContentsViewHeight = fg_main_tab_fl.getHeight();
                    }
                    LogUtil.d("fg_main_root_view 예전높이 : " + mContentsViewHeight + "   현재높이 : "+fg_main_tab_fl.getHeight() +" // 0.8 :"+(mContentsViewHeight*0.8));

                    // 키보드 등으로 콘텐츠 영역이 줄어들면 탭을 숨긴다.
                    if( (mContentsViewHeight*0.8) > fg_main_tab_fl.getHeight() ) {
                        fg_main_tabs.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_fast));
                        fg_main_tabs.setVisibility(View.GONE);

                    } else {
                        // The tabs come back only after a 200 ms delay once the height recovers.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fg_main_tabs.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }
                }

            };
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
    }


    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the scan returns true at the first one
        // whose class name matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            LOG.d(":"+service.service.getClassName());
            if ("kr.co.renlavel.otoride.service.GCSBLEService".equals(service.service.getClassName())) {
                return true;
            }
        }

        LOG.d(":false");
        return false;
    }

    // 블루투스 활성화 요청이 취소되면 종료
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.d(":"+requestCode+"|"+resultCode+"|"+data);

        // A cancelled Bluetooth enable request closes the activity, and the return skips super, so
        // this result is never passed to super.onActivityResult.
        if (requestCode == Constants.PERMISSIONS_REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_CANCELED) {
            LOG.d(":requestCode == Constants.PERMISSIONS_REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_CANCELED");
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; when no such resource
        // exists, the identifier is 0 and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The content view's top minus the top of the visible display frame. Example: both at 72 px
     * gives 0; a content top of 240 px under a 72 px frame top gives 168.
     */
    private int getTitleBarHeight(){

        Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;

        return titleBarHeight;
    }

}
