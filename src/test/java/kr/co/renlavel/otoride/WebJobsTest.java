/*
 * Runs the app's web-facing jobs under Robolectric: tabs and login, page titles, JS dialogs, file
 * chooser, load errors, back presses, page bridge calls, push broadcasts and the tab bar's
 * reaction to a shrunk content area. Most tests start through AppDriver.start. They take the
 * WebViewClient and WebChromeClient from the WebView's shadow and call their callbacks directly,
 * as the engine would. Afterwards they idle the looper and read dialogs, fragments, URLs or
 * GlobalData fields. str, tap, jsResult and chooseFile are small helpers shared by the tests.
 */
package kr.co.renlavel.otoride;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;


import kr.co.renlavel.otoride.dialog.ProgressDialog;
import kr.co.renlavel.otoride.fragment.ExtendFragment;
import kr.co.renlavel.otoride.fragment.HomeFragment;
import kr.co.renlavel.otoride.fragment.LoginFragment;
import kr.co.renlavel.otoride.fragment.MoveReservationToFragment;
import kr.co.renlavel.otoride.fragment.MyPageFragment;
import kr.co.renlavel.otoride.fragment.ReservationFragment;
import kr.co.renlavel.otoride.fragment.ReturnFragment;
import kr.co.renlavel.otoride.fragment.SmartKeyFragment;
import kr.co.renlavel.otoride.fragment.SmartWelcomeFragment;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.HTTPController;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J1-J5 and J18: start and tabs, login, web pages, page bridge, push, keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebJobsTest {

    private static String str(int id) {
        // Reads from the application, so no activity is needed.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static WebView webView(Activity activity) {
        // The WebView of the current layout, or null when the layout has none.
        return activity.findViewById(R.id.webview);
    }

    private static String title(Activity activity) {
        // The cast fails if the title view is not a TextView.
        return ((TextView) activity.findViewById(R.id.ic_navibar_title_tv)).getText().toString();
    }

    private static void tap(ActivityMainFragment activity, int index) {
        // Selects through the TabLayout's own tab object, unlike activity.selectTab used in other
        // tests.
        activity.getTabLayout().getTabAt(index).select();
        AppDriver.idle();
    }

    /** A JsResult as the engine hands it: records the page's answer. */
    private static JsResult jsResult(AtomicReference<Boolean> answer) {
        // When the receiver is called, it stores the result's getResult() in answer: true after a
        // confirm.
        return new JsResult(result -> answer.set(result.getResult()));
    }

    @Test
    public void j1StartShowsHomeAndTheOtherTabsAskForLogin() throws Exception {
        ActivityMainFragment activity = AppDriver.start();

        // The home tab is current at start, and its URL must match exactly.
        assertEquals(4, activity.getTabLayout().getTabCount());
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(Constants.serverAddress + "/main/index", shadowOf(webView(activity)).getLastLoadedUrl());
        // Tabs 1 to 3 are each guarded: each shows LoginFragment, loads /member/login and raises a
        // dialog holding msg_000.
        for (int tab = 1; tab <= 3; tab++) {
            tap(activity, tab);
            assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
            assertEquals(Constants.serverAddress + "/member/login", shadowOf(webView(activity)).getLastLoadedUrl());
            assertTrue(AppDriver.dialogTexts(), AppDriver.dialogTexts().contains(str(R.string.msg_000)));
            // The dialog is confirmed each round, so it is gone before the next tap.
            AppDriver.clickDialogButton(str(R.string.common_confirm));
        }
        StartApp.screenshot(activity.getWindow().getDecorView(), "web_j1_login");
    }

    @Test
    public void j2LoginOpensTheTabsSendsThePushTokenAndReadsTheReservation() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        // Before login, tab 2 also leads to LoginFragment and its dialog, which is confirmed
        // first.
        tap(activity, 2);
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        AppDriver.clickDialogButton(str(R.string.common_confirm));

        AppDriver.login(activity, "driver1");
        assertEquals("driver1", Constants.session.getUserId());
        // The session holds both the id and the sequence number 1001 once login returns.
        assertEquals(1001, Constants.session.getUserSeq());

        // The page goes on to /member/login# after the login; the app sends the push token 5 s later.
        GlobalData.setPushTokenResponse = null;
        // Called directly with the # URL, as the engine would. The response field was nulled
        // first, so the wait below passes only on a fresh response.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), Constants.serverAddress + "/member/login#");
        // The 15 s limit leaves room for the 5 s delay before the token is sent.
        AppDriver.waitFor(() -> GlobalData.setPushTokenResponse != null, 15000);
        // Response code 0 and a non-empty token in the request.
        assertEquals(0, GlobalData.setPushTokenResponse.Common.ResponseCode);
        assertFalse(GlobalData.setPushTokenRequest.TOKEN.isEmpty());

        // Issue 4's check: the app's own call returns this user's reservation.
        assertTrue(HTTPController.DPCSA_LatestReservationInfo());
        // Reservation 70001 with the keypad flag "Y".
        assertEquals(70001L, GlobalData.latestReservationResponse.ReservationID);
        assertEquals("Y", GlobalData.latestReservationResponse.IsKeypad);
        // A wrong password yields no cookie.
        assertEquals(null, AppDriver.loginCookie("driver1", "wrong"));

        // After login, each tab opens its own fragment; tab 3's WebView loads /mypage/index.
        tap(activity, 1);
        assertTrue(activity.getCurrentFragment() instanceof ReservationFragment);
        tap(activity, 3);
        assertTrue(activity.getCurrentFragment() instanceof MyPageFragment);
        assertEquals(Constants.serverAddress + "/mypage/index", shadowOf(webView(activity)).getLastLoadedUrl());
        tap(activity, 2);
        assertTrue(activity.getCurrentFragment() instanceof SmartKeyFragment);
        AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains("12가3456"), 10000);

        // Offline the home tab gives way to the smart key.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how the shadow reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.selectTab(Tabs.HOME);
        AppDriver.idle();
        // Selecting home while offline leaves SmartKeyFragment current, and its card fills again.
        assertTrue(activity.getCurrentFragment() instanceof SmartKeyFragment);
        AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains("12가3456"), 10000);
    }

    @Test
    public void j3WebPagesTitleDialogsFileInputErrorAndBack() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        WebView web = webView(activity);
        // Taken from the shadow, so the test calls the callbacks itself instead of relying on a
        // page engine.
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // Title per URL.
        String notice = Constants.serverAddress + "/customer/notice";
        // History is built by hand, main index first and then the notice, so a later goBack has an
        // entry to return to.
        shadowOf(web).pushEntryToHistory(Constants.serverAddress + "/main/index");
        web.loadUrl(notice);
        shadowOf(web).pushEntryToHistory(notice);
        client.onPageStarted(web, notice, null);
        client.onPageFinished(web, notice);
        AppDriver.idle();
        // The title follows from the notice URL once page start and finish have both been
        // reported.
        assertEquals(str(R.string.title_notice), title(activity));


        // JS confirm and alert (Robolectric's JsResult records a cancel instead of waking the page).
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // Cancel is checked through the shadow's wasCancelled, not through answer.
        JsResult confirm = jsResult(answer);
        assertTrue(chrome.onJsConfirm(web, notice, "삭제할까요?", confirm));
        AppDriver.idle();
        assertTrue(AppDriver.dialogTexts().contains("삭제할까요?"));
        AppDriver.clickDialogButton(str(R.string.common_cancel));
        assertTrue(shadowOf(confirm).wasCancelled());
        // A fresh result for the second confirm; the confirm button must leave answer TRUE.
        chrome.onJsConfirm(web, notice, "삭제할까요?", jsResult(answer));
        AppDriver.idle();
        AppDriver.clickDialogButton(str(R.string.common_confirm));
        assertEquals(Boolean.TRUE, answer.get());
        // Reset so the alert's own answer is seen.
        answer.set(null);
        assertTrue(chrome.onJsAlert(web, notice, "안내입니다", jsResult(answer)));
        AppDriver.idle();
        assertTrue(AppDriver.dialogTexts().contains("안내입니다"));
        // Checked before the button is clicked, so the alert's result must already be confirmed
        // when the dialog shows.
        assertEquals(Boolean.TRUE, answer.get());
        AppDriver.clickDialogButton(str(R.string.common_confirm));
        // A "deleted" alert on a notice opened from the list takes the page back one page.
        shadowOf(web).pushEntryToHistory(notice + "?id=2");
        // The alert arrives for the ?id=2 entry; one goBack brings the URL back to the plain
        // notice.
        chrome.onJsAlert(web, notice + "?id=2", "삭제되었습니다.", jsResult(answer));
        AppDriver.idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(notice, web.getUrl());
        AppDriver.clickDialogButton(str(R.string.common_confirm));

        // <input type=file>: camera, gallery, cancel.
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions, so the chooser's items can start their intents.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, public Pictures lies under external storage; FileProvider keeps the roots
        // of an earlier test's temporary folders, so let it read them anew.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The private static field must be named sCache in this FileProvider, or getDeclaredField
        // throws NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager can resolve the
        // camera intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        AtomicReference<Uri[]> file = new AtomicReference<>();
        // Stores whatever array the app hands back, null included.
        ValueCallback<Uri[]> callback = file::set;

        chooseFile(chrome, web, callback, R.string.msg_picture_upload_take_photo);
        // The camera item must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri. The test
        // writes an 8x8 JPEG to that uri before returning RESULT_OK with an empty intent.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        AppDriver.idle();
        // The path handed to the page must end with the same last segment as the camera's output
        // uri.
        assertTrue(file.get()[0].toString(), file.get()[0].getPath().endsWith(output.getLastPathSegment()));

        chooseFile(chrome, web, callback, R.string.msg_picture_upload_take_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery item starts ACTION_GET_CONTENT; the picked uri comes back to the page
        // unchanged.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.idle();
        assertEquals(picked, file.get()[0]);
        // Once a file is picked, the page's console marker opens the chooser again.
        chrome.onConsoleMessage(new ConsoleMessage("android.selectImage", notice, 1, ConsoleMessage.MessageLevel.LOG));
        // After the console marker, the chooser dialog shows again; it is then dismissed by
        // cancel.
        AppDriver.idle();
        assertTrue(AppDriver.dialogTexts().contains(str(R.string.msg_picture_upload_take_gallery)));
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle();

        // Preset to a non-null empty array, so a null afterwards proves the callback was called
        // with null on cancel.
        file.set(new Uri[0]);
        chooseFile(chrome, web, callback, R.string.common_cancel);
        assertNull(file.get());

        // A load error shows the app's error page.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", notice);
        AppDriver.idle();
        // An error on the notice URL replaces the page with the asset error page.
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        StartApp.screenshot(activity.getWindow().getDecorView(), "web_j3_error");

        // Back: web history, then the fragment stack, then a second press exits.
        activity.onBackPressed();
        AppDriver.idle();
        // The back press goes to web history, giving the second goBack in this test.
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        // A WebViewFragment added on top loads its own URL into the WebView found in the current
        // layout.
        activity.addFragment(new kr.co.renlavel.otoride.fragment.WebViewFragment().setUrl(Constants.serverAddress + "/customer/guide"));
        AppDriver.idle();
        assertEquals(Constants.serverAddress + "/customer/guide", shadowOf(webView(activity)).getLastLoadedUrl());
        activity.onBackPressed();
        AppDriver.idle();
        // Back pops the added fragment, returning to HomeFragment, whose WebView has no history
        // left.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertFalse(webView(activity).canGoBack());
        activity.onBackPressed();
        // The first back at the root only shows a toast containing 종료; the second finishes the
        // activity.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("종료"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The page's file input: the engine calls onShowFileChooser, a person picks an item of the chooser. */
    private static void chooseFile(WebChromeClient chrome, WebView web, ValueCallback<Uri[]> callback, int item) {
        // Params are null, so the chooser is shown without any accept types.
        chrome.onShowFileChooser(web, callback, null);
        AppDriver.idle();
        // The chooser must be the latest dialog and an AlertDialog, or the cast fails.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        String label = str(item);
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            // Items are matched by their String.valueOf text against the resource label.
            if (label.equals(String.valueOf(chooser.getListView().getAdapter().getItem(i)))) {
                // getChildAt(i) is the i-th child on screen, which equals list position i only
                // while the list is not scrolled.
                chooser.getListView().performItemClick(chooser.getListView().getChildAt(i), i, i);
                AppDriver.idle();
                return;
            }
        }
        // Reached only when no item's text matches the label.
        throw new AssertionError("no chooser item " + label);
    }

    @Test
    public void j4PageBridgeOpensScreensAndShowsBannerAndLoading() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        // nolicense's reservation 70002 lies ahead: the page offers extend, move-up and return for it.
        AppDriver.login(activity, "nolicense");
        JavaScriptInterface bridge = new JavaScriptInterface(activity);

        // Nulled so the wait below sees the response to this request.
        GlobalData.reservationInformationResponse = null;
        AppDriver.fromPage(() -> bridge.VehicleExtend("70002"));
        assertTrue(activity.getCurrentFragment() instanceof ExtendFragment);
        assertEquals(str(R.string.extend_title), title(activity));
        AppDriver.waitFor(() -> GlobalData.reservationInformationResponse != null, 10000);
        // The response must be for 70002, the id passed from the page.
        assertEquals(70002L, GlobalData.reservationInformationResponse.ReservationID);
        // 70002 has not started yet: the extend screen says so.
        AppDriver.waitFor(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains(str(R.string.msg_reservation_002)), 10000);
        // Each screen is closed with back before the next bridge call. Move-to and return wait
        // both for their fragment and for its load.
        activity.onBackPressed();
        AppDriver.fromPage(() -> bridge.VehicleMoveTo("70002"));
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof MoveReservationToFragment, 5000);
        AppDriver.waitForLoad();
        activity.onBackPressed();
        AppDriver.fromPage(() -> bridge.VehicleReturn("70002"));
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof ReturnFragment, 5000);
        AppDriver.waitForLoad();
        activity.onBackPressed();
        AppDriver.fromPage(bridge::SmartWelcomeSetting);
        AppDriver.waitFor(() -> activity.getCurrentFragment() instanceof SmartWelcomeFragment, 5000);
        activity.onBackPressed();
        AppDriver.idle();
        // After the last back, HomeFragment is current again.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        AppDriver.fromPage(() -> bridge.Alert("반납 완료"));
        // The alert text is searched among the window's view texts, not among dialog texts.
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains("반납 완료"));
        // Keys match in any case; the message keeps its own.
        AppDriver.fromPage(() -> bridge.javascriptParamAction("action=alertMessage&message=Car Ready"));
        // The parameter string uses key=value pairs joined by &.
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains("Car Ready"));
        StartApp.screenshot(activity.getWindow().getDecorView(), "web_j4_banner");

        AppDriver.fromPage(() -> bridge.javascriptParamAction("action=procSTART"));
        // procSTART shows a ProgressDialog as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.fromPage(() -> bridge.javascriptParamAction("ACTION=PROCSTOP"));
        // The upper-case PROCSTOP hides that same dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j5PushShowsTheBlackDialogAndDropsOneWithin3Seconds() throws Exception {
        // Started here because the activity is built without AppDriver.start.
        StandInServerProcess.start();
        ShadowChoreographer.setPaused(true);
        // notify true with a title and body in the launch intent; the dialog joins them as title,
        // newline, body.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ActivityMainFragment.class)
                .putExtra("notify", true).putExtra("title", "예약 알림").putExtra("body", "30분 후 시작");
        ActivityMainFragment activity = Robolectric.buildActivity(ActivityMainFragment.class, launch).setup().get();
        AppDriver.idle();
        assertTrue(AppDriver.dialogTexts().contains("예약 알림\n30분 후 시작"));
        AppDriver.clickDialogButton(str(R.string.common_confirm));

        push(activity, "반납 알림", "10분 남았습니다");
        assertTrue(AppDriver.dialogTexts().contains("반납 알림\n10분 남았습니다"));
        StartApp.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "web_j5_push");
        AppDriver.clickDialogButton(str(R.string.common_confirm));
        // Sent right after the confirmed push, this one shows no dialog.
        push(activity, "두번째", "3초 안");
        assertEquals("", AppDriver.dialogTexts());
        // A real 3 s sleep, so this test lasts at least that long.
        Thread.sleep(3000);
        push(activity, "세번째", "3초 뒤");
        assertTrue(AppDriver.dialogTexts().contains("세번째"));
    }

    @Test
    public void j5BelowApi33OnlyTheAppsOwnPushShowsTheDialog() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 for this test and restored in finally, so later tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            ActivityMainFragment activity = AppDriver.start();
            PackageInfo other = new PackageInfo();
            other.packageName = "com.example.other";
            // Installs the other package so createPackageContext can build a context for it.
            shadowOf(activity.getPackageManager()).installPackage(other);
            // mLastPushTime is static and outlives a test; it is set to 0 before any push here.
            ActivityMainFragment.mLastPushTime = 0;
            // Another installed app sends the same broadcast.
            push(activity.createPackageContext(other.packageName, 0), "다른 앱", "제목과 본문");
            // A broadcast from the other package's context shows no dialog, while the app's own
            // push below does.
            assertEquals("", AppDriver.dialogTexts());
            push(activity, "반납 알림", "10분 남았습니다");
            assertTrue(AppDriver.dialogTexts().contains("반납 알림\n10분 남았습니다"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static void push(Context from, String title, String body) {
        // The action is "INTENT_FILTER", limited by setPackage to the app. It is sent from the
        // given context, so the sender's package follows that context.
        from.sendBroadcast(new Intent("INTENT_FILTER").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("title", title).putExtra("body", body));
        AppDriver.idle();
    }

    @Test
    public void j18TabsHideWhileTheKeyboardShrinksTheContent() throws Exception {
        ActivityMainFragment activity = AppDriver.start();
        TabLayout tabs = activity.findViewById(R.id.fg_main_tabs);
        FrameLayout content = activity.findViewById(R.id.fg_main_tab_fl);
        // The listener takes its first height as the full one: let one layout pass reach it.
        content.requestLayout();
        // A 100 ms pause lets the layout pass run.
        AppDriver.pause(100);
        int full = content.getHeight();
        // A zero height would mean no layout happened yet.
        assertTrue(full > 0);
        ViewGroup.LayoutParams params = content.getLayoutParams();

        // The keyboard takes half the content area.
        content.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, full / 2));
        // With half the height, the tab bar must be GONE.
        AppDriver.pause(100);
        assertEquals(View.GONE, tabs.getVisibility());

        content.setLayoutParams(params);
        AppDriver.pause(300);
        // Restoring the original params brings the tab bar back within 300 ms.
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }
}
