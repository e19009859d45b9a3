/*
 * Wraps a WebView so that page events reach one Listener alongside whatever WebViewClient and
 * WebChromeClient the caller supplies. Each client setter wraps the given client, or a plain one
 * when it is null, in an inner client that first forwards the callback and then notifies the
 * listener. The wrappers read the listener field at call time, so the listener can be set or
 * cleared after the clients are installed. URL loads that are not http or https are stopped and
 * reported as external requests, and file choosers go to the listener when one is set.
 */
package kr.co.renlavel.otoride.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript and DOM storage on, which reports page events to a Listener. The
 * clients set on it are wrapped: their callbacks still run, and the Listener hears of page
 * starts, finishes, errors, file inputs, downloads and links that are not http(s).
 */
public class DpWebView extends WebView {

    /**
     * Its methods are called only from the wrapper clients and the download listener below, so
     * nothing reaches it until setListener or one of the client setters has run.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        /** uploadMsg below Lollipop, filePathCallback from Lollipop on; the other is null. */
        void onShowFileChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallback);
    }

    /**
     * The wrappers read this field on every callback rather than capturing it, so replacing or
     * nulling it also affects clients that are already installed; onDestroy sets it to null.
     */
    private Listener listener;

    public DpWebView(Context context) {
        super(context);
        init();
    }

    public DpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DpWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so JavaScript and DOM storage are on however the view is
     * created; no client is installed here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Installs plain clients, so the Listener hears page events even when no client is set later.
     */
    public void setListener(Activity activity, Listener listener) {
        // This is set before the clients so the wrappers see it. Because setListener installs
        // plain clients through the overridden setters, any custom client set earlier is replaced,
        // so custom clients must be set after this call.
        this.listener = listener;
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                if (DpWebView.this.listener != null) {
                    // guessFileName derives a name from the Content-Disposition header, the URL
                    // and the MIME type; when the listener is null, the download request is simply
                    // ignored.
                    DpWebView.this.listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // A null client becomes a plain one, so the wrapper can always delegate without null
        // checks.
        final WebViewClient client = webViewClient != null ? webViewClient : new WebViewClient();
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The caller's client decides first, and the scheme check runs only when it
                // declines. Any URL that is not http or https (for example a tel: or mailto: link)
                // returns true and notifies the listener, so the WebView never tries to load it.
                return client.shouldOverrideUrlLoading(view, url) || isExternalPageRequest(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The same rule applies to the request form; a client that returns true here keeps
                // the listener from hearing of the URL at all.
                return client.shouldOverrideUrlLoading(view, request) || isExternalPageRequest(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // In every forwarded callback the caller's client runs before the listener.
                client.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null) {
                    listener.onPageError(errorCode, description, failingUrl);
                }
            }

            // From Marshmallow the engine calls this form only; errors of sub-resources are not page errors.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                client.onReceivedError(view, request, error);
                // getDescription is a CharSequence, hence String.valueOf; a null description
                // reaches the listener as the text "null".
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }
        });
    }

    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        final WebChromeClient client = webChromeClient != null ? webChromeClient : new WebChromeClient();
        super.setWebChromeClient(new WebChromeClient() {
            // Console messages and JavaScript alert and confirm go only to the caller's client;
            // the listener takes no part in them.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return client.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return client.onJsConfirm(view, url, message, result);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // With no listener, the caller's client decides, and its return value tells the
                // engine whether the callback was taken. With a listener, this returns true, so
                // the listener owns filePathCallback and must eventually call onReceiveValue,
                // passing null on cancel.
                if (listener == null) {
                    return client.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                listener.onShowFileChooser(null, filePathCallback);
                return true;
            }

            // Called by the engine below Lollipop (not part of the public API there).
            @SuppressWarnings("unused")
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (listener != null) {
                    listener.onShowFileChooser(uploadMsg, null);
                } else {
                    // Without a listener, the pick is answered at once with null, so the page's
                    // file input ends as cancelled instead of waiting.
                    uploadMsg.onReceiveValue(null);
                }
            }
        });
    }

    private boolean isExternalPageRequest(String url) {
        // Only http and https stay in the WebView; URLUtil's prefix checks return false for null,
        // so a null URL is also treated as external and passed to the listener.
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return false;
        }
        if (listener != null) {
            listener.onExternalPageRequest(url);
        }
        return true;
    }

    /**
     * Goes back in the page history: false when it went back, true when there is no history.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        // The listener is cleared first so callbacks fired while loading stops do not reach a
        // closing screen; the view must not be used after destroy().
        listener = null;
        stopLoading();
        destroy();
    }
}
