/*
 * Shows a full-screen dialog over the current Unity activity that loads a URL in a
 * CommonWebViewLayout and calls the listener's onClose on dismissal. showPanel moves to the UI
 * thread, builds the dialog and calls show(url, i18N). That stores both values before Dialog.show
 * triggers onCreate, which reads them to set up the web layout. WebViewStateImpl dismisses the
 * dialog from the close button and loads overridden URLs in the same view; its page and error
 * callbacks do nothing.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener.GPCLoggedInDevicePanelListener;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.unity3d.player.UnityPlayer;

public class GPCLoggedInDeviceManager {
    /**
     * Replaced by each showPanel call; an earlier dialog is not dismissed here.
     */
    private static GPCLoggedInDevicePanel panel;

    public static void showPanel(final String url, final String i18N, final GPCLoggedInDevicePanelListener listener) {
        // Building and showing a Dialog has to happen on the UI thread, so the work goes through
        // the current Unity activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panel = new GPCLoggedInDevicePanel(UnityPlayer.currentActivity);
                panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                panel.setCancelable(true);
                // Runs for the close button, for a back press (the dialog is cancelable) and for
                // any other dismissal alike, so onClose cannot tell which of them happened.
                panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
                // The two-argument show is used so that url and i18N are set before onCreate reads
                // them.
                panel.show(url, i18N);
            }
        });
    }

    private static class GPCLoggedInDevicePanel extends Dialog {
        private RelativeLayout root;
        private CommonWebViewLayout commonWebViewLayout;

        private String url;
        private String i18N;

        public GPCLoggedInDevicePanel(Context context) {
            // android.R.style.Theme is the base activity theme, not a floating dialog style, so
            // the dialog fills the window.
            super(context, android.R.style.Theme);
            // The cast requires an Activity context; onCreate uses the owner activity to run the
            // page load.
            this.setOwnerActivity( (Activity) context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setLayoutDirection exists from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Arabic gets right-to-left layout, and every other locale is forced to
                // left-to-right.
                if (GPCLocalizationHelper.isArabic()) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            setContentView(R.layout.dialog_webview);
            // Container in dialog_webview into which the web layout is added.
            root = findViewById(R.id.rl_content_root);

            commonWebViewLayout = new CommonWebViewLayout(getContext());
            // i18N is set only by show(url, i18N); if plain show() is used, it is null here.
            commonWebViewLayout.setI18n(i18N);
            commonWebViewLayout.setWebViewState(new WebViewStateImpl(this));
            root.addView(commonWebViewLayout);

            // onCreate already runs on the UI thread, so Activity.runOnUiThread runs this load
            // immediately rather than queuing it.
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonWebViewLayout.loadUrl(url);
                }
            });
        }

        public void show(String url, String i18N) {
            this.i18N = i18N;
            this.url = url;
            this.show();
        }
    }

    private static class WebViewStateImpl implements CommonWebViewLayout.WebViewState {

        private Dialog dialog;
        public WebViewStateImpl(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void closeButtonClickListener() {
            // Dismissing fires the OnDismissListener set in showPanel, which calls onClose.
            dialog.dismiss();
        }
        @Override
        public void shouldOverrideUrlLoading(WebView view, String url) {
            // Every overridden URL is loaded in the same WebView, so navigation stays inside the
            // dialog.
            view.loadUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        }
    }
}
