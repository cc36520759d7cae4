/*
 * Each @JavascriptInterface method runs on a WebView background thread and reposts the matching
 * callback to the main thread.
 */
package com.garbelix.sdk.survey.listener;

import android.app.Activity;
import android.app.DialogFragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The survey page's "Pappus" object: the page calls complete(), quit() or close(), and each is
 * handed to the listener on the UI thread.
 */
public class JavaScriptHandlerImpl {
    private final DialogFragment fragment;
    private final WebView webView;
    private final IJavaScriptOperationListener listener;

    public JavaScriptHandlerImpl(DialogFragment fragment, WebView webView, IJavaScriptOperationListener listener) {
        this.fragment = fragment;
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Prefers the fragment's activity. Once the fragment is detached getActivity() is null, so the
     * action is posted through the WebView, which runs it on the UI thread once the view is
     * attached.
     */
    private void onUiThread(Runnable action) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        } else {
            webView.post(action);
        }
    }

    /**
     * Only methods with this annotation are visible to the page on API 17 and up, so removing it
     * hides the method.
     */
    @JavascriptInterface
    public void complete() {
        onUiThread(listener::onSurveyComplete);
    }

    @JavascriptInterface
    public void quit() {
        onUiThread(listener::onSurveyQuit);
    }

    @JavascriptInterface
    public void close() {
        onUiThread(listener::onCloseWebView);
    }
}
