/*
 * Hosts a web page inside a title bar (back, close and title), a progress bar and an error panel
 * with a reload button, and links the WebView to a script bridge that can restyle that bar. Page
 * script calls into JavaScriptHandler, which forwards to the listener built in webViewInit, and
 * each listener method posts its UI change back onto this view's thread. Every load arms a
 * 30-second timeout on taskHandler, with this class as the Runnable. A finished page or a
 * main-frame error cancels the timeout, and if it fires the load is stopped and the error panel
 * shown. Page events are also passed to an optional WebViewState so the host can react or close
 * the view.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.ToastHelper;

import java.util.Map;

import org.json.JSONObject;

public class CommonWebViewLayout extends RelativeLayout implements View.OnClickListener,Runnable{

    private String TAG = CommonWebViewLayout.class.getSimpleName();

    /**
     * Style codes sent by page script. Only "0" is compared, so any other value, including "1" or
     * null, selects the light icons.
     */
    private static final String NAVBAR_BUTTON_STYLE_BLACK = "0";
    private static final String NAVBAR_BUTTON_STYLE_WHITE = "1";


    /**
     * Read only during construction, in webViewInit. A null provider, or an empty name or user
     * agent, falls back to the bridge's own name and the WebView's default agent.
     */
    public interface WebViewProvider {
        String getJsName();
        String getUserAgent();
    }

    /**
     * Host callbacks. closeButtonClickListener fires both from the close button and from page
     * script calling closeView; the others mirror the WebViewClient callbacks of the same names.
     */
    public interface WebViewState {
        void closeButtonClickListener();
        void onPageFinished(WebView view, String url);
        void shouldOverrideUrlLoading(WebView view, String url);
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    private RelativeLayout layoutTitle, layoutWebView, layoutError;
    private ImageButton backBtn, closeBtn;
    private TextView titleTextView,reloadText;
    private ProgressBar progressBar;
    private Button reloadBtn;
    private Context context;
    private WebViewProvider provider;
    private String url;
    private Map<String,String> httpHeaders;
    /**
     * May stay null; every call site checks before forwarding.
     */
    private WebViewState webViewState;
    /**
     * Bound to the looper of the thread that builds the view, so the timeout's run() executes on
     * that thread.
     */
    private Handler taskHandler;


    private JavaScriptHandler javaScriptHandler;
    private WebView webView;
    /**
     * Set only by page script. While true, setBackButtonHidden keeps the back button hidden even
     * when history exists.
     */
    private boolean isBackButtonHidden = false;
    /**
     * True while the error panel is showing; it feeds the back-button decision so a failed page
     * offers no back navigation.
     */
    private boolean isWebError = false;
    /**
     * Defaults for the icons; setBackBtnIcon and setCloseBtnIcon overwrite these fields, but the
     * script-driven style switch changes the images without touching them.
     */
    private int backBtnIcon = R.drawable.gpc_u_icon_webview_back_dack;
    private int closeBtnIcon = R.drawable.gpc_u_icon_webview_close_dack_pressed;

    public CommonWebViewLayout(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the layout must be inflated before webViewInit, which needs webView, and
     * provider must be assigned first because webViewInit reads its name and user agent.
     */
    public CommonWebViewLayout(Context context, WebViewProvider provider) {
        super(context);
        this.context = context;
        this.provider = provider;
        initView(context);
        webViewInit(context);
        taskHandler = new Handler(Looper.myLooper());
    }

    public WebView getWebView() {
        return this.webView;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.gpc_u_common_webview, this);
        layoutTitle = findViewById(R.id.webview_rl_title);
        layoutWebView = findViewById(R.id.webview_content);
        layoutError = findViewById(R.id.webview_rl_error);
        webView = findViewById(R.id.webview_web);
        backBtn = findViewById(R.id.webview_btn_back);
        closeBtn = findViewById(R.id.webview_btn_close);
        titleTextView = findViewById(R.id.webview_title);
        progressBar = findViewById(R.id.webview_content_load_progress);
        reloadBtn = findViewById(R.id.webview_btn_reload);
        reloadText = findViewById(R.id.webview_text_reload);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);

        // The back button starts invisible and is shown later, once the progress or finish
        // callbacks see history.
        backBtn.setImageResource(backBtnIcon);
        backBtn.setVisibility(View.INVISIBLE);
        closeBtn.setImageResource(closeBtnIcon);
        // Ripple backgrounds are applied only on API 21 and above; older devices keep the layout's
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100));
            closeBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray_radius_100));
            reloadBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.gpc_u_bg_ripple_gray));
        }
        // Scale -1 mirrors the back arrow horizontally for the right-to-left Arabic layout; 1
        // restores it if the language changes before a rebuild.
        if (GPCLocalizationHelper.isArabic()){
            backBtn.setScaleX(-1);
        }else {
            backBtn.setScaleX(1);
        }
        webView.setBackgroundColor(Color.WHITE);
    }

    /**
     * A script request to hide wins over history. If the page set the flag to true, a later call
     * with isHidden false still hides the button; only when the flag is false does isHidden
     * decide.
     */
    private void setBackButtonHidden(boolean isHidden) {
        LogUtils.d(TAG, "setBackButtonHidden isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
        if (isBackButtonHidden) {
            setViewVisibility(backBtn, isBackButtonHidden);
        } else {
            setViewVisibility(backBtn, isHidden);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden button keeps its space and the title does not
     * shift.
     */
    private void setViewVisibility(View view, boolean isHidden) {
        LogUtils.d(TAG, "setViewVisibility isHidden:" + isHidden);
        if (isHidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setWebViewNavBarButtonStyle(String style) {
        if (NAVBAR_BUTTON_STYLE_BLACK.equals(style)) {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_dack);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_dack_pressed);
        } else {
            backBtn.setImageResource(R.drawable.gpc_u_icon_webview_back_light_normal);
            closeBtn.setImageResource(R.drawable.gpc_u_icon_webview_close_normal);
        }
    }

    private void setWebViewTitleColor(int color) {
        titleTextView.setTextColor(color);
    }

    public void setBackBtnIcon(int resBackButton) {
        this.backBtnIcon = resBackButton;
        backBtn.setImageResource(resBackButton);
    }

    public void setCloseBtnIcon(int resCloseButton) {
        this.closeBtnIcon = resCloseButton;
        closeBtn.setImageResource(resCloseButton);
    }

    public void setTitle(String titleStr) {
        if (titleTextView != null) {
            titleTextView.setText(titleStr);
        }
    }

    public void setReloadText(String text){
        reloadBtn.setText(text);
    }

    public void setLoadFailedText(String text){
        reloadText.setText(text);
    }

    public void setWebViewState(WebViewState webViewState) {
        this.webViewState = webViewState;
    }

    /**
     * Setting isWebError makes later progress and finish callbacks keep the back button hidden.
     */
    private void showErrorView() {
        isWebError = true;
        layoutWebView.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the error state before a new load so the back button can reappear once the page has
     * history.
     */
    private void showWebView() {
        isWebError = false;
        layoutWebView.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
    }

    private void webViewInit(Context context) {
        javaScriptHandler = new JavaScriptHandler(context, webView);
        javaScriptHandler.setJavaScriptListener(new IJavaScriptOperationListener() {
            @Override
            public void onClose() {
                // Script bridge methods run on a WebView background thread, so every listener
                // method posts its work to this view's thread before touching widgets or the host.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewState != null) {
                            webViewState.closeButtonClickListener();
                        }
                    }
                });
            }

            @Override
            public void onSetNavBarBackGround(String color) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Color.parseColor throws IllegalArgumentException for strings it cannot
                        // read; the error is logged and the bar keeps its current color.
                        try {
                            setHeaderViewBackgroundColor(Color.parseColor(color));
                        } catch (IllegalArgumentException e) {
                            LogUtils.e(TAG, "onSetNavBarBackGround", e);
                        }
                    }
                });
            }

            @Override
            public void onSetTitle(String title) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setTitle(title);
                    }
                });
            }

            @Override
            public void setNavBarBackButton(boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is stored before the call so setBackButtonHidden sees it.
                        // Passing false clears the lock and shows the button at once, even without
                        // history, until the next progress check re-evaluates it.
                        isBackButtonHidden = isHidden;
                        LogUtils.d(TAG, "JS setNavBarBackButton isBackButtonHidden:" + isBackButtonHidden + "  ;isHidden:" + isHidden);
                        setBackButtonHidden(isHidden);
                    }
                });
            }

            @Override
            public void setNavBarButtonStyle(String style) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewNavBarButtonStyle(style);
                    }
                });
            }

            @Override
            public void setNavBarCloseButton(boolean isHidden) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "closeBtn setViewVisibility isHidden:" + isHidden);
                        // The close button has no lock flag, so the page's latest request always
                        // applies directly.
                        setViewVisibility(closeBtn, isHidden);
                    }
                });
            }

            @Override
            public void setTitleColor(String color) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setWebViewTitleColor(Color.parseColor(color));
                        } catch (IllegalArgumentException e) {
                            LogUtils.e(TAG, "setTitleColor", e);
                        }
                    }
                });
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, http subresources are blocked on https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Registers the bridge under the provider's name when one is given, otherwise under
        // methodName(), which is "gpc".
        if (provider != null && !TextUtils.isEmpty(provider.getJsName())) {
            webView.addJavascriptInterface(javaScriptHandler, this.provider.getJsName());
        } else {
            webView.addJavascriptInterface(javaScriptHandler, javaScriptHandler.methodName());
        }
        if (provider != null && !TextUtils.isEmpty(provider.getUserAgent())) {
            webSettings.setUserAgentString(this.provider.getUserAgent());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                }else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                // On API 21 and above the back button is re-evaluated on every update past 70
                // percent. Below API 21 the same check runs in onPageFinished instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && newProgress > 70) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page removes the pending timeout; removeCallbacks drops every queued
                // post of this Runnable, so timers armed by several redirects are cleared
                // together.
                cancelStopLoadTask();
                LogUtils.i(TAG, "onPageFinished:" + url);
                LogUtils.i(TAG,"onPageFinished Title:"+view.getTitle());
                if (url != null){
                    try {
                        if (GPCWebviewDialog.httpListener && url.contains("http:")) {
                            ToastHelper.showToast("请求 HTTP：" + url);
                        }
                    }catch (Exception e){
                        LogUtils.e(TAG, "webviewDialogURLListener", e);
                    }
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    LogUtils.d(TAG, "onProgressChanged view.canGoBack():" + view.canGoBack() + " ;isWebError:" + isWebError);
                    setBackButtonHidden(!view.canGoBack() || isWebError);
                }
                if (webViewState != null) {
                    webViewState.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i(TAG, url);
                if (webViewState != null) {
                    webViewState.shouldOverrideUrlLoading(view, url);
                }
                stopLoadIfNeedByTimeout();
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error panel. Loading about:blank replaces
                // the WebView's own error page behind it; subresource errors are just logged and
                // forwarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.isForMainFrame()) {
                    cancelStopLoadTask();
                    view.loadUrl("about:blank");
                    showErrorView();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
                } else {
                    LogUtils.e(TAG, "onReceivedError:" + error.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // An HTTP error on the main frame stops the timeout but leaves the page visible,
                // so the server's error page is what the user sees.
                if (request.isForMainFrame()) {
                    cancelStopLoadTask();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                } else {
                    LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
                }
                if (webViewState != null) {
                    webViewState.onReceivedHttpError(view, request, errorResponse);
                }
            }

        });
    }

    /**
     * Lets the host expose further objects to page script under its own names, alongside the
     * bridge registered in webViewInit.
     */
    public void addJavascriptInterface(String interfaceName, Object object) {
        LogUtils.d(TAG, "add  JavascriptInterface interfaceName(key):"+object);
        webView.addJavascriptInterface(object, interfaceName);
    }

    /**
     * Stores the URL for reLoad, resets the error state, then arms the timeout after the load
     * starts.
     */
    public void loadUrl(String url) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        showWebView();
        this.webView.loadUrl(url);
        stopLoadIfNeedByTimeout();
    }

    /**
     * Headers are stored so reLoad can resend them with the same URL.
     */
    public void loadUrl(String url, Map<String,String> httpHeaders) {
        LogUtils.w(TAG, "loadUrl:" + url);
        this.url = url;
        this.httpHeaders = httpHeaders;
        showWebView();
        this.webView.loadUrl(url, httpHeaders);
        stopLoadIfNeedByTimeout();
    }

    /**
     * The overload is chosen by whether headers were ever set. The one-argument loadUrl does not
     * clear httpHeaders, so after loadUrl(a, h) and then loadUrl(b), a reload requests b with h.
     */
    public void reLoad(){
        if (httpHeaders == null) {
            loadUrl(url);
        } else {
            loadUrl(url, httpHeaders);
        }
    }

    /**
     * Reads the keys "web_reload" and "web_load_failed". A missing key yields an empty string,
     * which blanks that label; invalid JSON is caught and leaves both labels unchanged.
     */
    public void setI18n(String languageJson){
        try {
            JSONObject json = new JSONObject(languageJson);
            String reload = json.optString("web_reload");
            String loadFailed = json.optString("web_load_failed");
            setReloadText(reload);
            setLoadFailedText(loadFailed);
        }catch (Exception e){
            LogUtils.d(TAG,e.getMessage());
        }
    }

    /**
     * Unlike the script path, a color string that cannot be parsed throws here to the caller.
     */
    public void setHeaderBackgroundColor(String color) {
        setHeaderViewBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderViewBackgroundColor(int color) {
        LogUtils.i(TAG, "setHeaderViewBackgroundColor: " + color);
        this.layoutTitle.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // With no history the back press does nothing here; the host must use the close button or
        // its own handling.
        if (v.getId() == R.id.webview_btn_back) {
            if (webView.canGoBack()) {
                LogUtils.w(TAG, "canGoBack");
                webView.goBack();
            }
        }else if (v.getId() == R.id.webview_btn_close){
            if (webViewState != null) {
                webViewState.closeButtonClickListener();
            }
        }else if (v.getId() == R.id.webview_btn_reload){
            reLoad();
        }
    }

    public void stopLoadIfNeedByTimeout(){
        try {
            // 30 * 1000 ms gives a 30-second limit per armed load; failures while posting are
            // logged rather than thrown.
            taskHandler.postDelayed(this,30 * 1000);
        }catch (Exception e){
            LogUtils.e(TAG, "stopLoadByTimeout", e);
        }
    }

    public void cancelStopLoadTask(){
        try {
            taskHandler.removeCallbacks(this);
        }catch (Exception e){
            LogUtils.e(TAG, "cancelStopLoadTask", e);
        }
    }

    // Load timeout: stop loading and show the error view
    @Override
    public void run() {
        // After a timeout the error panel stays up and isWebError keeps the back button hidden
        // until the reload button starts a new load.
        try {
            webView.stopLoading();
            showErrorView();
        }catch (Exception e){
            LogUtils.e(TAG, "stopLoading", e);
        }
    }
}
