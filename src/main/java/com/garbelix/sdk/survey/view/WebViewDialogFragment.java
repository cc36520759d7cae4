/*
 * Shows a survey page full-screen in a WebView inside a dialog that cannot be cancelled, and
 * forwards the page's outcome to the listener stored in DialogRouterFragment. showDialog passes
 * the url through the arguments; onCreateView styles the window and inflates the layout, then
 * initView loads the url, configures the WebView, installs a client that switches between the page
 * and an error layout, and exposes a JavaScriptHandlerImpl to page scripts. The handler calls back
 * through IJavaScriptOperationListener: completion only reports COMPLETE, while quit and close
 * report their status and then dismiss.
 */
package com.garbelix.sdk.survey.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garbelix.sdk.survey.R;
import com.garbelix.sdk.survey.constant.SurveyResultStatus;
import com.garbelix.sdk.survey.listener.IJavaScriptOperationListener;
import com.garbelix.sdk.survey.listener.JavaScriptHandlerImpl;
import com.garbelix.sdk.survey.utils.AndroidBug5497WorkaroundDialog;
import com.garbelix.sdk.survey.utils.ImmersiveUtils;
import com.unity3d.player.UnityPlayer;

public class WebViewDialogFragment extends DialogFragment implements IJavaScriptOperationListener {

    private final String TAG = WebViewDialogFragment.class.getSimpleName();
    /***
     * 是否加载错误
     */
    private boolean isWebLoadError = false;

    private String url = "";


    private RelativeLayout layoutError;

    private View view;

    private JavaScriptHandlerImpl jsHandler;
    private WebView webView;

    private void initView() {
        layoutError = view.findViewById(R.id.layout_error);
        // The close button takes the same path as a close request from the page: it reports CLOSE
        // and dismisses.
        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            onCloseWebView();
        });
        webView = view.findViewById(R.id.webview);

        if (getArguments() != null) {
            url = getArguments().getString(DialogRouterFragment.URL);
        }

        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed because the page talks to jsHandler; DOM storage is on, saving
        // passwords and form data is off, and from Lollipop mixed http content on an https page is
        // blocked.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                // 在应用内打开新的链接
                return true;
            }
        });

        // Decides visibility once each page finishes, from the flag that onReceivedError may have
        // set during that load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isWebLoadError) {
                    webView.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; a failed image or script on a page that
                // otherwise loaded leaves the page visible.
                if (request.isForMainFrame()) {
                    isWebLoadError = true;
                }
            }
        });

        // The handler receives this fragment, the WebView and this listener; page scripts reach it
        // under the name "Pappus".
        jsHandler = new JavaScriptHandlerImpl(WebViewDialogFragment.this, webView, this);
        webView.addJavascriptInterface(jsHandler, "Pappus");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view is already set here, since onCreateView runs before onActivityCreated.
        AndroidBug5497WorkaroundDialog.assistDialog(view);
    }


    /**
     * Takes no listener: results go to whatever DialogRouterFragment.onActionListener holds at the
     * time, set by DialogRouterFragment.showDialog.
     */
    public static void showDialog(String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DialogRouterFragment.URL, url);
        fragment.setArguments(bundle);
        fragment.show(UnityPlayer.currentActivity.getFragmentManager(), "webview");
    }


    @Override
    public void onCloseWebView() {
        onSurveyCloseView(SurveyResultStatus.CLOSE.value());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops cancelling by back press or outside touch; the key listener also consumes BACK, so
        // only the close button or the page can end the dialog.
        setCancelable(false);//不可取消
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);

        ImmersiveUtils.immersive(getDialog());
        view = inflater.inflate(R.layout.survey_u_webview_activity, container, false);
        initView();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        ImmersiveUtils.immersive(getDialog());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.00f;
        window.setAttributes(params);
    }

    @Override
    public void onSurveyComplete() {
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(SurveyResultStatus.COMPLETE.value());
        }
    }

    @Override
    public void onSurveyQuit() {
        onSurveyCloseView(SurveyResultStatus.QUIT.value());
    }


    /**
     * 问卷关闭
     *
     * @param status 结果状态
     */
    protected void onSurveyCloseView(int status) {
        // Shared by close and quit: the status is reported before dismissing, and a null listener
        // only skips the report.
        if (DialogRouterFragment.onActionListener != null) {
            DialogRouterFragment.onActionListener.onResult(status);
        }
        dismiss();
    }
}
