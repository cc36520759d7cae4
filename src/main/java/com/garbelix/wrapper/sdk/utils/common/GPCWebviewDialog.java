/*
 * Shows a web page in a dialog over the current Unity activity and reports when the dialog starts
 * and when it is dismissed. The static showDialog helpers move onto the UI thread, build the
 * dialog and call show(url, listener). That method stores the URL and listener before
 * Dialog.show() runs onCreate, and onCreate reads both, so they must be set first. onCreate sets
 * the layout direction, inflates the layout, adds a CommonWebViewLayout, wires its callbacks and
 * loads the URL with the static header map. The headers and the HTTP-toast flag are static, so
 * every dialog in the process shares them.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.ToastHelper;
import com.garbelix.wrapper.sdk.module.operations.UtilTool;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class GPCWebviewDialog extends Dialog {

    private final static String TAG = "GPCWebviewDialog";
    /**
     * When true, each intercepted navigation to a URL containing "http:" also shows a toast with
     * that URL. It is set through setLoadURLListener and read again on every navigation.
     */
    public static boolean httpListener = false;

    public interface IWebviewDialogStateListener {
        void onShow();
        void onClose();
    }

    private CommonWebViewLayout commonWebViewLayout;


    /**
     * Headers sent with the initial page load of every dialog created afterwards. The map is
     * static, so a header added once stays for the life of the process.
     */
    private static Map<String, String> httpHeaders = new HashMap<>();

    /**
     * Stores value under key and replaces any earlier value, so the last call for a key wins.
     */
    public static void addHttpHeaders(String key, String value) {
        if (httpHeaders.containsKey(key)) {
            httpHeaders.remove(key);
        }
        httpHeaders.put(key, value);
    }

    private IWebviewDialogStateListener webviewDialogStateListener;

    private static IWebviewDialogURLListener webviewDialogURLListener;

    public interface IWebviewDialogURLListener {
        void loaded(String url);
    }

    /**
     * Both showDialog helpers use this constructor. The context must be an Activity because it is
     * cast for setOwnerActivity; any other context throws ClassCastException.
     */
    public GPCWebviewDialog(Context context) {
        super(context, R.style.WebviewDialog);
        setOwnerActivity((Activity) context);
    }

    public GPCWebviewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GPCWebviewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private String url;

    /**
     * Passed to CommonWebViewLayout.setI18n in onCreate. It stays null when the two-argument
     * showDialog is used.
     */
    private String i18n;

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }

    /**
     * The URL and listener must be stored before show(), because the first show() runs onCreate,
     * which loads url and installs the dismiss listener that calls onClose.
     */
    public void show(String url, IWebviewDialogStateListener webviewDialogStateListener) {
        this.url = url;
        this.webviewDialogStateListener = webviewDialogStateListener;
        show();
    }

    private RelativeLayout root;

    private GPCWebviewDialogJavaScriptObject javaScriptObject;

    private GPCWebviewDialogJavaScriptObject webviewDialogJavaScriptObject;

    public static void setLoadURLListener(boolean httpListener)
    {
        GPCWebviewDialog.httpListener = httpListener;
    }

    /**
     * Dialogs must be created and shown on the UI thread, so the work is posted there. The URL and
     * listener are captured now but used only when the Runnable runs.
     */
    public static void showDialog(String url, IWebviewDialogStateListener webviewDialogStateListener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GPCWebviewDialog(UnityPlayer.currentActivity).show(url, webviewDialogStateListener);
            }
        });

    }

    public static void showDialog(String url, String i18n, IWebviewDialogStateListener webviewDialogStateListener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GPCWebviewDialog gpcWebviewDialog = new GPCWebviewDialog(UnityPlayer.currentActivity);
                gpcWebviewDialog.setI18n(i18n);
                gpcWebviewDialog.show(url, webviewDialogStateListener);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        // An Arabic locale gets right-to-left and every other locale gets left-to-right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GPCLocalizationHelper.isArabic()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
        setContentView(R.layout.dialog_webview);
        root = findViewById(R.id.rl_content_root);

        commonWebViewLayout = new CommonWebViewLayout(getContext());
        root.addView(commonWebViewLayout);

        // Applied only on API levels up to and including UPSIDE_DOWN_CAKE.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            AndroidBug5497Workaround.assistDialog(this);
        }

        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                dismiss();
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted navigation loads in the same WebView, so links stay inside the
                // dialog.
                view.loadUrl(url);
                try {
                    if (url != null && GPCWebviewDialog.httpListener && url.contains("http:")) {
                        ToastHelper.showToast("请求 HTTP：" + url);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "webviewDialogURLListener", e);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

            }
        });

        commonWebViewLayout.setI18n(i18n);

        // Fires onClose for every dismissal, including the close button, which calls dismiss().
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (webviewDialogStateListener != null) {
                    LogUtils.d(TAG, "webviewDialogStateListener.onClose");
                    webviewDialogStateListener.onClose();
                }
            }
        });

        // Runs last so the callbacks, i18n and dismiss listener are all in place before the page
        // starts loading.
        commonWebViewLayout.loadUrl(url, httpHeaders);

    }

    /**
     * Dialog.show() calls this after onCreate, so the listener gets onShow after the page load has
     * begun.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (webviewDialogStateListener != null) {
            LogUtils.d(TAG, "webviewDialogStateListener.onShow");
            webviewDialogStateListener.onShow();
        }
    }

    private static class GPCWebviewDialogJavaScriptObject {

        private TextView titleView;

        private WebView webView;

        public GPCWebviewDialogJavaScriptObject(TextView titleView, WebView webView) {
            this.titleView = titleView;
            this.webView = webView;
        }

        @JavascriptInterface
        public void setTitle(String title) {
            // Page scripts call this with the text to show in the title view.
            titleView.setText(title);
        }

        public void notifyClose() {
            // Asks the page to close itself by running dialog.close() in the page's JavaScript
            // context. This depends on the page defining a global dialog object.
            webView.loadUrl("javascript:dialog.close()");
        }

        public String getName() {
            return UtilTool.getConcealWord();
        }

        @JavascriptInterface
        public void openImageViewer(String url, String title, String content) {
        }

        @JavascriptInterface
        public void openImagePicker(int resultJSCallbackIndex, String imagePath) {

        }

        @JavascriptInterface
        public void deleteImage(String resultJSCallbackIndex, String imagePath) {

        }


    }


}
