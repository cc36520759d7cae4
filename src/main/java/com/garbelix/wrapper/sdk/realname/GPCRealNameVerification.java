/*
 * Shows a real-name verification web page in a full-screen dialog. A caller sets the user agent
 * and delegate, then calls show(...), which stores the ids, domain and i18n data before showing.
 * onCreate builds a CommonWebViewLayout inside the layout root and asks the delegate for an SSO
 * token. When the token arrives it loads the verify page on the owner activity's UI thread. The
 * close button dismisses the dialog.
 */
package com.garbelix.wrapper.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.realname.listener.GPCGetSSOTokenListener;
import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class GPCRealNameVerification {

    private static final String TAG = "RealNameVerification";
    private RealNameVerificationPanel authPanel;

    public static final class RealNameVerificationPanel extends Dialog {

        private String accessKey;
        private String mID;
        private String gID;
        private String domain;
        private String i18N;
        private String ua;
        private GPCRealNameVerificationDelegate realNameVerificationDelegate;

        private RelativeLayout root;
        private CommonWebViewLayout commonWebViewLayout;

        /**
         * The context must be an Activity or the cast throws; the owner activity is used later to
         * get back to the UI thread.
         */
        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            setOwnerActivity((Activity) context);
        }

        /**
         * Unlike the one-argument constructor, these two do not call setOwnerActivity.
         */
        public RealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected RealNameVerificationPanel(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // setLayoutDirection exists from API 17; Arabic gets right-to-left, everything else
            // left-to-right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (GPCLocalizationHelper.isArabic()) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            setContentView(R.layout.usdk_wrapper_real_name_verification_panel);
            root = findViewById(R.id.rl_content_root);
            // The provider reads ua when asked, so setUserAgent must come before show().
            commonWebViewLayout = new CommonWebViewLayout(getContext(), new CommonWebViewLayout.WebViewProvider() {
                @Override
                public String getJsName() {
                    return null;
                }

                @Override
                public String getUserAgent() {
                    LogUtils.i(TAG, "ua:" + ua);
                    return ua;
                }
            });
            // i18N is already set because show(...) stores the fields before the dialog is
            // created.
            commonWebViewLayout.setI18n(i18N);
            root.addView(commonWebViewLayout);
            commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void shouldOverrideUrlLoading(WebView webView, String url) {
                    webView.loadUrl(url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void closeButtonClickListener() {
                    // The dismiss triggers any OnDismissListener set on the dialog.
                    dismiss();
                }
            });

            // Uses the domain stored by show(...).
            final RealnameURLMatcher realnameURLMatcher =
                    new RealnameURLMatcher(new ServiceURLMatcherContext(domain));

            // The delegate must be set before show(), or this call throws. The token may arrive on
            // any thread, so the load is posted to the UI thread.
            realNameVerificationDelegate.getSSOToken(new GPCGetSSOTokenListener() {
                @Override
                public void onGotten(final String ssoToken) {
                    LogUtils.i(TAG, "ssoToken received");
                    getOwnerActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If URL() returns B, this loads B +
                            // "cn/user?sso_token=T&user_id=M&g_id=G". The values are inserted as
                            // they are, without URL encoding.
                            commonWebViewLayout.loadUrl(realnameURLMatcher.URL() + "cn/user?sso_token=" + ssoToken + "&user_id=" + mID + "&g_id=" + gID);
                        }
                    });
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void setRealNameVerificationDelegate(GPCRealNameVerificationDelegate realNameVerificationDelegate) {
            this.realNameVerificationDelegate = realNameVerificationDelegate;
        }

        public void setUserAgent(String ua) {
            this.ua = ua;
        }

        /**
         * Fields are set before show() because onCreate reads them. onCreate runs only on a
         * dialog's first show, so a later call on the same panel updates the fields but not the
         * loaded page.
         */
        public void show(String accessKey, String mID, String gID, String domain, String i18N) {
            this.accessKey = accessKey;
            this.mID = mID;
            this.gID = gID;
            this.domain = domain;
            this.i18N = i18N;
            show();
        }
    }
}
