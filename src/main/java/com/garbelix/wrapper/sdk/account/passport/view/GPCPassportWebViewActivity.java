/*
 * Runs a passport login, binding or verification page in a WebView and reports the outcome to the
 * launching activity. startActivityForResult passes the params proxy and i18n as extras. onCreate
 * reads them, picks the start URL by scenario and loads it with the proxy's signed headers. A
 * navigation to the passport result URL is parsed into a result intent. The result is 16897 when
 * the code equals SUCCESS_CODE, 16898 on any other code, a parse failure or a main-page error, and
 * 16899 when the user closes the page or backs out.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.passport.bean.GPCPassportScenario;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.GPCEnvHelper;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPCPassportWebViewActivity extends Activity {

    private static final String TAG = "GPCPassportWebView";

    private static final String PASSPORT_PARAMS_PROXY = "passportParamsProxy";
    private static final String I18N = "i18n";

    public static final String SUCCESS_CODE = "0";

    public static final String QUERY_CODE = "code";
    public static final String QUERY_MSG = "msg";
    public static final String QUERY_TOKEN = "token";
    public static final String IS_NEW_USER = "is_new_user";

    public static final int TRUE = 1;
    public static final int FALSE = 0;

    private String i18n;

    private RelativeLayout contentLayout;
    private CommonWebViewLayout commonWebViewLayout;

    private IGPCPassportParamsProxy passportParamsProxy;
    private OnBackInvokedCallback onBackInvokedCallback;

    // ignoreReceivedErrorByRequest if returns true
    private boolean isIgnoreReceivedErrorByRequest(WebResourceRequest request){
        // Errors are ignored below API 21, for an empty URL, and for any URL outside the
        // embed/login/index page. So only failures of that page end the flow; failing requests for
        // other resources do not.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || TextUtils.isEmpty(request.getUrl().toString())
                || !request.getUrl().toString().contains("embed/login/index");
    }

    // when request have error
    private void onRequestError(WebResourceRequest request){
        if(isIgnoreReceivedErrorByRequest(request)){
            return;
        }
        setResult(16898, "114107", "" , "", false);
        finish();
    }

    // set result when passport finished or has error
    private void setResult(int status, String code, String msg, String token, boolean isNewUser){
        // The launching activity reads these four extras. On a user cancel, code, message and
        // token are empty strings.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("KEY_EXCEPTION_CODE", code);
        resultIntent.putExtra("KEY_EXCEPTION_MSG", msg);
        resultIntent.putExtra("GPC_PASSPORT_TOKEN", token);
        resultIntent.putExtra("GPC_PASSPORT_IS_NEW_USER", isNewUser);

        setResult(status, resultIntent);
    }

    // start establish a GPCPassport Activity
    public static void startActivityForResult(Activity activity, int requestCode, IGPCPassportParamsProxy proxy, String i18n){
        // The proxy travels as an intent extra and is read back in onCreate with
        // getSerializableExtra. requestCode comes back to the caller together with the result.
        Intent startIntent = new Intent(activity, GPCPassportWebViewActivity.class);
        startIntent.putExtra(PASSPORT_PARAMS_PROXY, proxy);
        startIntent.putExtra(I18N, i18n);
        activity.startActivityForResult(startIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (GPCLocalizationHelper.isArabic()) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }

        setContentView(R.layout.activity_gpc_passport_webview);

        // On API 33 and later, back gestures reach this callback. It walks back through the
        // WebView history first and cancels with 16899 only when there is none. onDestroy
        // unregisters it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            onBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    if(commonWebViewLayout.getWebView().canGoBack()){
                        commonWebViewLayout.getWebView().goBack();
                    }else {
                        setResult(16899, "", "", "", false);
                        finish();
                    }
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }

        // The start URL built at the end of onCreate requires this proxy. Only the user-agent
        // provider tolerates null, returning an empty string.
        passportParamsProxy = (IGPCPassportParamsProxy) getIntent().getSerializableExtra(PASSPORT_PARAMS_PROXY);
        i18n = getIntent().getStringExtra(I18N);

        contentLayout = findViewById(R.id.rl_content);
        commonWebViewLayout = new CommonWebViewLayout(this, new CommonWebViewLayout.WebViewProvider() {
            @Override
            public String getJsName() {
                return "gpc";
            }

            @Override
            public String getUserAgent() {
                if(passportParamsProxy != null){
                    return passportParamsProxy.getUserAgent();
                }
                return "";
            }
        });
        commonWebViewLayout.setI18n(i18n);
        contentLayout.addView(commonWebViewLayout);
        commonWebViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
            @Override
            public void closeButtonClickListener() {
                setResult(16899, "", "", "", false);
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Without a domain the result URL cannot be built, so the navigation is only
                // logged.
                if(passportParamsProxy == null || passportParamsProxy.getDomain() == null){
                    LogUtils.e(TAG, "passportParamsProxy is null");
                    return;
                }
                // Matching is by substring, so any URL that contains the result URL, including one
                // with extra query text, ends the flow.
                if(url.contains(GPCEnvHelper.getGPCPassportResultURL(passportParamsProxy.getDomain()))){
                    String status = "";
                    String msg = "";
                    String token = "";
                    // With these defaults, a missing code fails the SUCCESS_CODE check and a
                    // missing is_new_user reads as not new.
                    String isNewUser = "0";

                    // URI.getQuery returns the decoded query, so percent-escaped characters are
                    // decoded before the split on '&' and '='.
                    String query = URI.create(url).getQuery();
                    if(query != null){
                        String[] params = query.split("&");
                        try{
                            for(String str : params){
                                String[] keyValue = new String[2];
                                // Each pair splits at its first '=', so a value may itself contain
                                // '='. A pair with no '=' throws and is handled by the catch, and
                                // a repeated key keeps its last value. Example:
                                // code=0&token=abc&is_new_user=1 gives status "0", token "abc" and
                                // isNewUser true, reported as 16897.
                                int index = str.indexOf("=");
                                keyValue[0] = str.substring(0, index);
                                keyValue[1] = str.substring(index + 1);

                                if(QUERY_CODE.equals(keyValue[0])){
                                    status = keyValue[1];
                                } else if(QUERY_MSG.equals(keyValue[0])){
                                    msg = keyValue[1];
                                } else if(QUERY_TOKEN.equals(keyValue[0])){
                                    token = keyValue[1];
                                } else if (IS_NEW_USER.equals(keyValue[0])){
                                    isNewUser = keyValue[1];
                                }
                            }
                            if(SUCCESS_CODE.equals(status)){
                                setResult(16897, status, msg, token, TextUtils.equals("1", isNewUser));
                            }else{
                                setResult(16898, status, msg, token, false);
                            }
                        }catch (Exception e){
                            LogUtils.e(TAG, "", e);
                            // Any parse failure discards the values already read and reports 16898
                            // with code 114101.
                            setResult(16898, "114101", "" , "", false);
                        }
                    }
                    // This finishes even when the URL has no query. In that case no result is set
                    // here, so the caller gets the activity's default result.
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onRequestError(request);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                onRequestError(request);
            }
        });
        // The default auth URL is used as a format template whose single %s takes "bind" or
        // "auth". Login uses a second template that takes "sign_in" and the auditing flag as 1 or
        // 0. An unknown scenario is logged and the unformatted template is loaded.
        String url = GPCEnvHelper.getGPCPassportAuthURL(this.passportParamsProxy.getDomain());
        if(GPCPassportScenario.GPCPassportScenarioLogin.getScenario() == this.passportParamsProxy.getScenario()){
            // login/register
            url = String.format(GPCEnvHelper.getGPCPassportAuthURLWithAuditing(this.passportParamsProxy.getDomain()), "sign_in", this.passportParamsProxy.getIsForAuditing() ? TRUE : FALSE);
        }
        else if(GPCPassportScenario.GPCPassportScenarioBinding.getScenario() == this.passportParamsProxy.getScenario()){
            // bind
            url = String.format(url, "bind");
        }
        else if (GPCPassportScenario.GPCPassportScenarioAuth.getScenario() == this.passportParamsProxy.getScenario()){
            // verify
            url = String.format(url, "auth");
        }
        else {
            LogUtils.e(TAG, "unknown scenario:" + this.passportParamsProxy.getScenario());
        }

        // Headers are signed for the final URL, so this must follow the scenario formatting. Keys
        // are lowercased with Locale.US so the result does not depend on the device locale.
        Map<String, String> headers = passportParamsProxy.getHeaders(url);
        Map<String, String> headersLowerCase = new HashMap<>(headers.size());
        for(String key: headers.keySet()){
            headersLowerCase.put(key.toLowerCase(Locale.US), headers.get(key));
        }
        commonWebViewLayout.loadUrl(url, headersLowerCase);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, which happens only on the same API levels.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if(onBackInvokedCallback != null){
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
            }
        }
    }

    /**
     * Handles the hardware back key like the API 33 callback. With WebView history it goes back
     * and consumes the event; otherwise it sets the 16899 cancel result, finishes, and still
     * passes the event to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听物理返回键事件
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(commonWebViewLayout.getWebView().canGoBack()){
                commonWebViewLayout.getWebView().goBack();
                return true;
            }else {
                setResult(16899, "", "", "", false);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
