package kr.co.renlavel.otoride.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.renlavel.otoride.R;
import kr.co.renlavel.otoride.dialog.CustomDialog;
import kr.co.renlavel.otoride.dialog.OfflineDialog;
import kr.co.renlavel.otoride.gateway.WebPageURLGateway;
import kr.co.renlavel.otoride.lib.CameraController;
import kr.co.renlavel.otoride.lib.Constants;
import kr.co.renlavel.otoride.lib.GlobalData;
import kr.co.renlavel.otoride.lib.JavaScriptInterface;
import kr.co.renlavel.otoride.util.DpWebView;
import kr.co.renlavel.otoride.util.LOG;
import kr.co.renlavel.otoride.util.LogUtil;
import kr.co.renlavel.otoride.util.RealPathUtil;

/**
 * Receives WebView page events through DpWebView.Listener and the offline dialog's refresh tap
 * through OfflineDialogDelegate.
 */
public class WebViewFragment extends BaseFragment implements OfflineDialog.OfflineDialogDelegate,
        DpWebView.Listener {

    /**
     * Prefix that turns an absolute path into a file URI string; deleteImageFile splits on it to
     * get the path back.
     */
    private final String FILE = "file:";
    /**
     * Extra key for the capture intent; takePhoto puts it with the path from the previous call,
     * before the new path is set.
     */
    private final String PHOTOPATH = "PhotoPath";
    /**
     * Appended to the package name to form the FileProvider authority used on API levels above M.
     */
    private final String PROVIDER = ".provider";
    /**
     * Name under which the JavaScriptInterface object is visible to page scripts.
     */
    private final String JAVA_SCRIPT = "WishroomAndroidApp";
    /**
     * Shared by the camera and the gallery; onActivityResult treats any other request code as a
     * cancel.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final String TYPE_IMAGE = "image/*";

    /**
     * Output Uri handed to the camera: a file Uri up to M, a FileProvider content Uri above it.
     */
    private Uri imgCapUri;
    /**
     * Pending callback used on platforms below Lollipop; null when no upload is waiting.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback used on Lollipop and later; onShowFileChooser answers an earlier one with
     * null before replacing it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds "file:" plus the absolute path of the last photo file, or null when none was created.
     */
    private String mCameraPhotoPath;
    private DpWebView webView;
    /**
     * Loaded in onViewCreated, so it must be set before the view exists.
     */
    private String initURLString;
    /**
     * Either marker inside a console message opens the image chooser.
     */
    private final String KEY_PROFILE = "##PROFILE_CHANGE##";
    private final String KEY_SELECTIMAGE = "android.selectImage";
    /**
     * Set when the alarm list page finishes and consumed by the next my-page index finish, which
     * reloads once.
     */
    private boolean bReload = false;
    /**
     * True from onShowFileChooser until a result or cancel arrives; keeps a console marker from
     * opening a second chooser.
     */
    protected boolean isShowFileChooser = false;
    protected boolean isNotShowFileChooser = false;

    public WebViewFragment() {
    }

    /**
     * Only delegates; the result still comes back to this fragment's onActivityResult.
     */
    @Override
    public void startActivityForResult(final Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks any image picker for content; its result carries the picked Uri as intent data.
     */
    private void chooseGallery() {
        Intent i = new Intent();
        i.setType(TYPE_IMAGE);
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
    }


    /**
     * When no activity can handle the capture intent, nothing starts and the pending callback
     * waits for a later result or cancel.
     */
    private void takePhoto() {
        // Create an image file
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = CameraController.createImageFile();

            // Continue only if the File was successfully created
            takePictureIntent.putExtra(PHOTOPATH, mCameraPhotoPath);
            // A null file from createImageFile means the camera gets no output location.
            if (photoFile != null) {
                mCameraPhotoPath = FILE + photoFile.getAbsolutePath();
                // Above M a file Uri may not be passed to another app, so a FileProvider content
                // Uri is used instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    imgCapUri = Uri.fromFile(photoFile);
                } else {
                    imgCapUri = FileProvider.getUriForFile(getContext(),
                            "kr.co.renlavel.otoride" + PROVIDER, photoFile);
                }
                // The camera writes the full image here and usually returns no data, so
                // getResultUri falls back to mCameraPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgCapUri);
                LOG.msg("EXTRA_OUTPUT : " + imgCapUri);
            } else {
                mCameraPhotoPath = null;
            }
            // The camera is started even when no file was created; the result then carries no
            // output path and getResultUri falls back to the intent data, never to an earlier
            // picture's path.
            startActivityForResult(takePictureIntent, INPUT_FILE_REQUEST_CODE);
        }
    }

    /**
     * Gets the path by splitting on "file:" and taking the second part, so "file:/sdcard/a.jpg"
     * gives "/sdcard/a.jpg". Returns false when no photo path is stored or the delete fails.
     */
    private boolean deleteImageFile() {
        LOG.d(":");
        File imageFile = null;
        String filePath = "";
        boolean result = false;
        if (mCameraPhotoPath != null && mCameraPhotoPath.contains(FILE)) {
            filePath = mCameraPhotoPath.split(FILE)[1];
            imageFile = new File(filePath);
        }
        if (imageFile != null) {
            result = imageFile.delete();
            LOG.d("Delete image file:" + filePath + " result: " + result);
        }
        return result;
    }

    /**
     * Shows a take-photo, gallery and cancel list; each choice either starts an activity whose
     * result arrives in onActivityResult or cancels directly.
     */
    public void imageChooser() {
        LOG.msg("WebViewFragment imageChooser()");
        LOG.d(":1||" + isShowFileChooser());
        //* Chooser of file types.
        final CharSequence[] items = {getString(R.string.msg_picture_upload_take_photo),
                getString(R.string.msg_picture_upload_take_gallery),
                getString(R.string.common_cancel)};

        //* Create a chooser dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The tapped item is found by comparing its label text, not by its index.
                if (items[which].equals(getString(R.string.msg_picture_upload_take_photo))) {
                    takePhoto();
                } else if (items[which].equals(getString(R.string.msg_picture_upload_take_gallery))) {
                    chooseGallery();
                } else if (items[which].equals(getString(R.string.common_cancel))) {
                    // Cancel goes through onActivityResult with a code that does not match, so
                    // every pending callback receives null and the page can open the chooser
                    // again.
                    setShowFileChooser(false);
                    dialog.dismiss();
                    // a request code other than INPUT_FILE_REQUEST_CODE takes the cancel path
                    onActivityResult(INPUT_FILE_REQUEST_CODE + 0x10000, Activity.RESULT_CANCELED, null);
                }
            }
        });
        // Back or an outside tap gets the same handling as the cancel item, so the page's file
        // input is not left waiting.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setShowFileChooser(false);
                onActivityResult(INPUT_FILE_REQUEST_CODE + 0x10000, Activity.RESULT_CANCELED, null);
            }
        });
        builder.show();
    }

    /**
     * A content Uri is resolved through the MediaStore DATA column; any other scheme uses the
     * Uri's own path. Returns null only when the path is null.
     */
    private File uriToFile(Uri uri) {

        String filePath = "";

        String[] column = {MediaStore.Images.Media.DATA};

        //OpenCamera에서 가져오는 등 외부앱을 통해 가져올 경우

        if (uri.getScheme()

                .equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {

            Cursor cursor = getActivity()

                    .getContentResolver()

                    .query(uri, column, null, null, null);



            // With no row, filePath stays empty and a File with an empty path is returned.
            if (cursor.moveToFirst()) {

                filePath = cursor.getString(cursor.getColumnIndex(column[0]));

            }

        }

        //갤러리를 통해 가져올 경우

        else {

            // A file Uri already carries the filesystem path.
            filePath = uri.getPath();

        }



        if (filePath == null) {

            return null;

        }



        return new File(filePath);

    }


    /**
     * Reads the whole file into memory in 1024-byte chunks and encodes it once. Any exception
     * leaves data empty, so the result is either the full encoding or an empty string.
     */
    public String fileToString(File file) {//파일을 Base64 문자열로 바꾸는 메서드

        String data = "";

        try {

            FileInputStream fis = new FileInputStream(file);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];

            int read = 0;

            // read returns -1 at end of file; only the bytes actually read are copied.
            while ((read = fis.read(buffer)) != -1)

                baos.write(buffer, 0, read);

            byte[] bytes = baos.toByteArray();

            // Base64.DEFAULT inserts line breaks in long output.
            data = new String(Base64.encodeToString(bytes, Base64.DEFAULT));

            fis.close();

            baos.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException ie) {

            ie.printStackTrace();

        }

        return data;

    }


    /**
     * Picks the Uri string for the page. Camera shot with no data: mCameraPhotoPath such as
     * "file:/storage/x.jpg" is parsed. Gallery on Lollipop or later: the intent's content string
     * is used as is. Below Lollipop: RealPathUtil's path is prefixed with "file:". Returns null
     * when nothing is found.
     */
    private Uri getResultUri(Intent data) {
        Uri result = null;
        String resultPath = "";
        // An intent with an empty data string is treated like no intent at all.
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            // If there is not data, then we may have taken a photo
            if (mCameraPhotoPath != null) {
                resultPath = mCameraPhotoPath;
            } else {
                return result;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resultPath = data.getDataString();
            } else {
                resultPath = RealPathUtil.getRealPath(getActivity(), data.getData());
                resultPath = FILE + resultPath;
            }
        }
        // An empty path gives null rather than an empty Uri.
        if (!TextUtils.isEmpty(resultPath)) {
            result = Uri.parse(resultPath);
        }
        return result;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.msg("WebViewFragment onActivityResult()");

        // Only a RESULT_OK reply to the chooser request counts as success; everything else falls
        // into the cancel branch.
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setShowFileChooser(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LOG.d("onActivityResult requestCode : 10 - 1");
                // With no upload waiting, the result is left to the superclass.
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                // When getResultUri returns null, the array holds a single null element.
                Uri[] results = {getResultUri(intent)};
                mFilePathCallback.onReceiveValue(results);
                // Cleared so the same callback is never answered twice.
                mFilePathCallback = null;
                LOG.d("onActivityResult requestCode : 10 - 2");
            } else {
                LOG.d("onActivityResult requestCode : 11 - 1");
                if (mUploadMessage == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                Uri result = getResultUri(intent);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                LOG.d("onActivityResult requestCode : 11 - 2");
            }
        } else {
            // A WebView opens no new file chooser until the previous callback has received a
            // value, so every pending one gets null here.
            setShowFileChooser(false);
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
        LOG.d(":" + requestCode + " | " + resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_advanced_layout, null);

        webView = view.findViewById(R.id.webview);
        // Exposes a JavaScriptInterface to page scripts under the JAVA_SCRIPT name.
        webView.addJavascriptInterface(new JavaScriptInterface(activity), JAVA_SCRIPT);
        LOG.d(":" + webView.getSettings().getUserAgentString());

        // Routes page start, finish, error and file-chooser events to this fragment's listener
        // methods.
        webView.setListener(getActivity(), this);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.d(":" + consoleMessage.message() + "|" + consoleMessage.lineNumber() + "|" + consoleMessage.sourceId() + "|" + consoleMessage.messageLevel());
                // A console message holding either marker opens the chooser, unless one is already
                // showing.
                if (consoleMessage != null && consoleMessage.message() != null
                        && (consoleMessage.message().contains(KEY_PROFILE) || consoleMessage.message().contains(KEY_SELECTIMAGE))) {
                    LOG.i("=================================:");
                    LogUtil.d("tester onConsoleMessage");
                    if (!isShowFileChooser()) {
                        GlobalData.bReload = false;
                        imageChooser();
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {
                // A null message becomes empty so the contains checks below cannot fail.
                message = TextUtils.isEmpty(message) ? "" : message;
                LOG.d(":" + result + "|" + message + "|" + url);
                // On the my-info page, with "#" after the URL, the alert text is swapped for the
                // upload error string.
                if (url.toLowerCase().endsWith(WebPageURLGateway.MYPAGE_MYINFO_URL_PREFIX_STR.toLowerCase() + "#")) {
                    message = getString(R.string.msg_picture_upload_err);
                }
                new CustomDialog.Builder(view.getContext())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                // Confirmed at once, before any tap, so the page script resumes; the dialog only
                // informs.
                result.confirm();

                String strMessage = getContext().getResources().getString(R.string.msg_reservation_005);

                // An alert that holds one of the known texts takes the page back.
                if (message.contains(strMessage) || message.contains("삭제되었습니다.")) {
                    goBack();
                }
                // True tells the WebView the alert was handled and no default dialog is shown.
                return true;
            }

            //Confirm 창 띄우기.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page waits until a button resolves the result, confirm or cancel.
                new CustomDialog.Builder(view.getContext())
                        .setTitle(getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();

                // True claims the confirm, so only this dialog answers it.
                return true;

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.d(":");
                // A null URL is treated as empty, so the contains checks are safe.
                url = TextUtils.isEmpty(url) ? "" : url;
                try {
                    if (url.contains("intent://")) {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(marketIntent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This receipt page is opened in an outside viewer instead of this WebView.
                if (url.contains("iniweb.inicis.com/DefaultWebApp/mall/cr/cm/mCmReceipt_head.jsp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // The default returns false, so the WebView loads every other URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return view;
    }

    /**
     * True means the back press was handled here. My-info and inquiry list go to the my-page
     * index, the index returns false, and otherwise it returns true when DpWebView.onBackPressed
     * returns false.
     */
    public boolean goBack() {
        LOG.msg("goBack() " + webView.getUrl().toLowerCase());
        if (webView.getUrl().toLowerCase().endsWith(WebPageURLGateway.MYPAGE_MYINFO_URL_PREFIX_STR)) {
            webView.loadUrl(Constants.serverAddress + WebPageURLGateway.MYPAGE_INDEX_URL_PREFIX_STR);
            return true;
        } else if (webView.getUrl().toLowerCase().endsWith(WebPageURLGateway.MYPAGE_INQUIRY_LIST_URL_PREFIX_STR)) {
            webView.loadUrl(Constants.serverAddress + WebPageURLGateway.MYPAGE_INDEX_URL_PREFIX_STR);
            return true;
        } else if (webView.getUrl().toLowerCase().endsWith(WebPageURLGateway.MYPAGE_INDEX_URL_PREFIX_STR)) {
            return false;
        } else if (!webView.onBackPressed()) {
            LOG.msg("goBack() true");
            return true;
        }
        LOG.msg("goBack() false");
        return false;
    }

    /**
     * Reloads the page now shown; the logged getUrl is the initial URL, not the current one.
     */
    public boolean goReload() {
        webView.reload();
        LOG.d(":" + getUrl());
        return true;
    }

    /**
     * Gives the URL stored by setUrl, not the page being shown.
     */
    public String getUrl() {
        return initURLString;
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public WebViewFragment setUrl(String url) {
        LOG.d(":" + url);
        this.initURLString = url;
        return this;
    }

    public boolean isShowFileChooser() {
        return isShowFileChooser;
    }

    public void setShowFileChooser(boolean showFileChooser) {
        isShowFileChooser = showFileChooser;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing loads when no URL was set.
        if (!TextUtils.isEmpty(getUrl())) {
            webView.loadUrl(getUrl(), null);
        }
    }

    @Override
    public void onPause() {
        // Forwarded so the WebView pauses with the fragment.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The view may never have been created, so webView can still be null.
        if (webView != null) {
            webView.onDestroy();
        }
        // Reset so a later fragment state does not block the chooser.
        setShowFileChooser(false);
        super.onDestroy();
    }

    /**
     * Receives the single-Uri callback or the array callback, depending on the platform. Earlier
     * pending callbacks are answered with null first, then the new ones are stored and permissions
     * are checked.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback) {
        LOG.msg("WebViewFragment onShowFileChooser()");
        // The loading string needs an attached context.
        if (getContext() != null) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 0, 0, getString(R.string.msg_loading));
        }
        setShowFileChooser(true);
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
        }
        mUploadMessage = uploadMsg;
        LOG.d("===================================:");
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        // The chooser opens whether the permissions are granted or denied.
        TedPermission.with(getContext())
                .setRationaleMessage(getString(R.string.msg_per_000))
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The global reload flag is cleared before the chooser opens.
                        GlobalData.bReload = false;
                        imageChooser();
                        LOG.d(":");
                        LogUtil.d("tester onPermissionGranted");
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> arrayList) {
                        GlobalData.bReload = false;
                        imageChooser();
                        LOG.d(":");
                        LogUtil.d("tester onPermissionDenied");
                    }
                })
                .check();
    }

    @Override
    public void offlineDialogRefreshBtnDidSelected(OfflineDialog sender) {
        // Reloads the current page, not the initial URL.
        webView.reload();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        LOG.d(":" + url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        LOG.d(":" + url);
    }

    /**
     * Hides progress and shows the bundled error page; a failing load is ignored.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

        LOG.msg("Webview :: onPageError() errorCode : " + errorCode + " , " + failingUrl);
        Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);

        try {
            webView.loadUrl("file:///android_asset/error.html");

        } catch (Exception e) {
        }
    }

    @Override
    public void onPageFinished(String url) {
        LOG.msg("WebViewFragment onPageFinished()");

        // For these app names, progress stays shown on the my-info edit page and is hidden on
        // every other page; other apps always hide it.
        if (GlobalData.getInstance().getAppName().contains("WillSmart")
                || GlobalData.getInstance().getAppName().contains("WillSmart")) {
            if (!url.toLowerCase().endsWith(WebPageURLGateway.MYPAGE_MYINFO_URL_PREFIX_STR3_EDIT)) {
                Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
            }
            if (url.toLowerCase().endsWith(WebPageURLGateway.MYPAGE_MYINFO_URL_PREFIX_STR3_EDIT)) {
                Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 0, 0);
            }
        } else {
            Constants.sendMsgToMain(Constants.MESSAGE_HIDE_PROGRESS, 0, 0);
        }

        // Clearing history on main pages keeps back from returning past them.
        if (url.toLowerCase().contains(WebPageURLGateway.MAIN_URL_PREFIX_STR)) {
            webView.clearHistory();
        }
        if (url.toLowerCase().contains(WebPageURLGateway.MAIN_URL_PREFIX_STR_2)) {
            webView.clearHistory();
        }
        // Visiting the alarm list arms a single reload of the my-page index.
        if (url.toLowerCase().contains(WebPageURLGateway.MYPAGE_ALARM_LIST_URL_PREFIX_STR)) {
            bReload = true;
        }
        // goReload finishes the page again, but bReload is already false by then, so the reload
        // happens once.
        if (url.toLowerCase().contains(WebPageURLGateway.MYPAGE_INDEX_URL_PREFIX_STR) && bReload) {
            goReload();
            bReload = false;
        }
        // Only a non-null theme for this URL changes the title bar.
        WebPageURLGateway.Theme theme = WebPageURLGateway.getTitleTheme(getContext(), url);
        if (theme != null) {
            setTitleTheme(theme);
        }

        // After the login page, a background thread waits 5000 ms, then sends the FCM token.
        if (url.toLowerCase().contains(WebPageURLGateway.MEMBER_LOGIN_AFTER_URL_PREFIX_STR)) {
            Thread th = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Constants.sendFCMToken();
                }
            });
            th.start();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        LOG.msg("WebViewFragment onPageStarted()");
        // Progress is shown only while attached and while the WebView is on screen.
        if (getContext() != null && webView.isShown()) {
            Constants.sendMsgToMain(Constants.MESSAGE_SHOW_PROGRESS, 0, 0, getString(R.string.msg_loading));
        }

        // The tab-select flag is set for every URL except those holding the car-info key.
        if (!url.contains(WebPageURLGateway.RESERVEATION_CARINFO_URL_PREFIX_STR_CKEY)) {
            GlobalData.bTabSelect = true;
        }
    }

}
