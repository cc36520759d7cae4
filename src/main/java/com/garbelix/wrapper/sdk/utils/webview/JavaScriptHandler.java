/*
 * Bridge object exposed to page script. Methods marked @JavascriptInterface are callable by the
 * page: some forward to IJavaScriptOperationListener to change the title bar or close the view,
 * others hand off to utility classes to send mail, share text or open another web view. The
 * unmarked methods work the other way, running script in the page through loadUrl with a
 * javascript: URL. The forwarding methods dereference the listener directly, so
 * setJavaScriptListener must be called before the page can call them.
 */
package com.garbelix.wrapper.sdk.utils.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garbelix.wrapper.util.EmailUtils;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.ShareUtils;
import com.garbelix.wrapper.util.WebViewUtils;

public class JavaScriptHandler {

    private String TAG = JavaScriptHandler.class.getSimpleName();

    private IJavaScriptOperationListener javaScriptListener;

    private Context context;
    private WebView webView;

    public JavaScriptHandler(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Runs the page's chatList.clear(); it only has an effect if the loaded page defines chatList.
     */
    public void clearChatList() {
        webView.loadUrl("javascript:chatList.clear()");
    }

    @JavascriptInterface
    public void closeView() {
        LogUtils.i(TAG, "closeView(Javascript)");
        // Forwards to the listener, which in CommonWebViewLayout posts the close request to the
        // host's WebViewState.
        javaScriptListener.onClose();
    }

    public void goBack() {
        webView.loadUrl("javascript:localHistory.goBack()");
    }

    /**
     * Fallback bridge name, used when no provider name is supplied.
     */
    public String methodName() {
        return "gpc";
    }

    public void onClose() {
        webView.loadUrl("javascript:onClose()");
    }

    @JavascriptInterface
    public void openNativeWeb(String url) {
        LogUtils.i(TAG, "web(Javascript) url:" + url);
        // Opens the URL through WebViewUtils with the stored context rather than loading it in
        // this WebView.
        WebViewUtils.showURL(context, url);
    }

    @JavascriptInterface
    public void sendMail(String email, String subject, String body, String cc) {
        LogUtils.i(TAG, "sendMail(Javascript) ");
        // All four fields, cc included, go to EmailUtils, which opens an email chooser.
        EmailUtils.sendEmailWithAllApps(context, email, subject, body, cc);
    }

    public void setJavaScriptListener(IJavaScriptOperationListener listener) {
        this.javaScriptListener = listener;
    }

    @JavascriptInterface
    public void setNavBarBackButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarBackButton(Javascript) "+isHidden);
        this.javaScriptListener.setNavBarBackButton(isHidden);
    }

    @JavascriptInterface
    public void setNavBarBackGround(String color) {
        LogUtils.i(TAG, "setNavBarBackGround:" + color);
        this.javaScriptListener.onSetNavBarBackGround(color);
    }

    @JavascriptInterface
    public void setNavBarButtonStyle(String style) {
        LogUtils.i(TAG, "setNavBarButtonStyle: " + style);
        this.javaScriptListener.setNavBarButtonStyle(style);
    }

    @JavascriptInterface
    public void setNavBarCloseButton(boolean isHidden) {
        LogUtils.i(TAG, "setNavBarCloseButton(Javascript)");
        this.javaScriptListener.setNavBarCloseButton(isHidden);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        LogUtils.i(TAG, "setTitle(Javascript)" + title);
        this.javaScriptListener.onSetTitle(title);
    }

    @JavascriptInterface
    public void setTitleColor(String titleColor) {
        LogUtils.i(TAG, "setTitleColor:" + titleColor);
        this.javaScriptListener.setTitleColor(titleColor);

    }

    @JavascriptInterface
    public void share(String email, String subject, String body, String cc) {
        LogUtils.i(TAG, "share(Javascript)");
        ShareUtils.share(context, email, subject, body);
    }
}
