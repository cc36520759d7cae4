/*
 * Builds minimal WebResourceRequest and WebResourceError objects so tests can call a
 * WebViewClient's callbacks directly. Every request is an unredirected GET without a gesture.
 */
package com.garbelix.testing;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import java.util.Map;

/**
 * What a WebView hands its client when a page or one of its resources loads or fails.
 */
public final class Pages {
    private Pages() {}

    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            // Code that reads the headers gets null, not an empty map.
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    public static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }
}
