/*
 * A short-lived activity that obtains a Google token for Unity callers, reports it through a
 * static listener and then finishes. fetchToken or fetchTokenLegacy stores the listener and starts
 * the activity with a flag. onCreate shows a progress dialog and launches either Google Sign-In,
 * for an ID token built from the google_web_client_id string resource, or the account picker, for
 * an OAuth access token with the profile and email scopes. Results of launched activities return
 * through onActivityResult to parseResult, which routes them to the matching token step; the ends
 * reached in the shown paths call onComplete, which calls the listener and finishes. A second
 * fetch made before the first one ends replaces the listener.
 */
package com.garbelix.sdk.unity;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GetGoogleAccountTokenProxyActivity extends FragmentActivity {

    private static final String IS_USE_LEGACY = "is_use_legacy";
    private static final String OAUTH2 = "oauth2:";
    private static final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String EMAIL_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
    /**
     * Gives "oauth2:" followed by the two scope URLs separated by a space, the scope format
     * GoogleAuthUtil.getToken takes.
     */
    private static final String SCOPES = OAUTH2 + USER_INFO_SCOPE + " " + EMAIL_INFO_SCOPE;

    private static final String TAG = "GetGoogleAccountToken";
    private static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN = 55664;                  // 获取token
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY = 55665;     // 选择google账号(old)
    private static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55666;            // 选择google账号(new)
    private static final int REQUEST_AUTHORIZATION = 55667;

    private GoogleSignInOptions gso;

    private GoogleSignInClient googleSignInClient;

    private String email;

    private ProgressDialog progressDialog;

    /**
     * Static so that the static fetch methods can pass it to the activity instance the system
     * creates.
     */
    private static GPCGooglePlayLoginUtils.GoogleAccountTokenListener sGoogleAccountTokenListener;

    private boolean isUseLegacy = false;

    /**
     * The request code goes to Unity's activity, which gets its own result once this activity
     * finishes. The token itself reaches the caller only through the listener.
     */
    public static void fetchToken(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener) {
        Log.i(TAG, "fetchToken");
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, false);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    public static void fetchTokenLegacy(GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener) {
        sGoogleAccountTokenListener = listener;
        Intent intent = new Intent();
        intent.putExtra(IS_USE_LEGACY, true);
        intent.setClass(UnityPlayer.currentActivity, GetGoogleAccountTokenProxyActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        // The progress dialog closes before any result is handled, including a
        // REQUEST_AUTHORIZATION return that leads to another token attempt.
        hideLoading();
        parseResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        showLoading();
        // The flag defaults to false, so an intent without it takes the Sign-In path.
        isUseLegacy = getIntent().getBooleanExtra(IS_USE_LEGACY, false);
        if (!isUseLegacy) {
            showAccountPicker();
        } else {
            showAccountPickerLegacy();
        }
    }

    /**
     * 使用AccountPicker选择帐号
     */
    private void showAccountPickerLegacy() {
        // Lists only accounts of type com.google and does not force a prompt when a single account
        // is present. The chosen name comes back under AccountManager.KEY_ACCOUNT_NAME.
        Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(googlePicker, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY);
    }

    private void showAccountPicker() {
        String packageName = getBaseContext().getPackageName();
        // Looks the resource up by name at run time; 0 means no google_web_client_id string
        // exists, and the listener then gets RESULT_CANCELED with an empty token.
        int appResId = getBaseContext().getResources().getIdentifier("google_web_client_id", "string", packageName);
        if (appResId == 0) {
            Log.e(TAG, "app name resource id no found!");
            hideLoading();
            onComplete(RESULT_CANCELED, "");
            return;
        }
        String webClientId = getApplicationContext().getResources().getString(appResId);
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    /**
     * 解析返回结果
     */
    private void parseResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "resultCode=" + resultCode);
        // A successful authorization retry and a successful legacy pick both go to the OAuth token
        // step; the pick first stores the account name in email. Any Sign-In result is decoded
        // whatever its code. Anything else, such as a canceled picker, reports its own result code
        // with an empty token.
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            getGoogleAccountTokenLegacy();

        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED_LEGACY && resultCode == RESULT_OK) {
            email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            getGoogleAccountTokenLegacy();

        } else if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED) {
            getGoogleAccountToken(data);
        } else {
            onComplete(resultCode, "");
        }
    }

    /**
     * 获取Google账号Token (New API)
     */
    private void getGoogleAccountToken(Intent data) {
        // getResult throws ApiException for a failed sign-in, and that sends control to the catch
        // below.
        int returnCode = RESULT_OK;
        String idToken = "";
        GoogleSignInAccount account;
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            account = task.getResult(ApiException.class);
            idToken = account.getIdToken();
            Log.d(TAG, "idToken empty=" + TextUtils.isEmpty(idToken));
            // Signing out right after reading the token keeps the account from staying signed in
            // for the next fetch.
            googleSignInClient.signOut();
            if (!TextUtils.isEmpty(idToken)) {
                onComplete(RESULT_OK, idToken);
                return;
            }
        } catch (ApiException e) {
            Log.e(TAG, "", e);
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // 12501 is reported as RESULT_CANCELED. Other codes, 12502 among them, and an empty
            // token give RESULT_OK with "", so callers must check the token and not only the code.
            if (e.getStatusCode() == 12501) {
                returnCode = RESULT_CANCELED;
                onComplete(returnCode, "");
                return;
            }
        }
        onComplete(returnCode, "");
    }

    /**
     * 获取Google账号Token(Old API)
     */
    private void getGoogleAccountTokenLegacy() {
        // getToken blocks on network calls, so it runs on a new thread. onComplete, and with it
        // the listener and finish, is therefore called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int returnCode = RESULT_OK;
                String googleToken = "";
                Log.e(TAG, "getGooleAccountTokenLegacy(email):" + email);
                try {
                    googleToken = GoogleAuthUtil.getToken(
                            GetGoogleAccountTokenProxyActivity.this,
                            email,
                            SCOPES);
                    Log.i(TAG, "get google play account token, empty: " + TextUtils.isEmpty(googleToken));

                    // Clear google token cache
                    GoogleAuthUtil.invalidateToken(GetGoogleAccountTokenProxyActivity.this, googleToken);

                    if (!TextUtils.isEmpty(googleToken)) {
                        onComplete(RESULT_OK, googleToken);
                        return;
                    }
                } catch (UserRecoverableAuthException e){
                    // The exception's intent asks the user to grant access. Its result returns as
                    // REQUEST_AUTHORIZATION, and on RESULT_OK parseResult retries with the same
                    // stored email.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onComplete(returnCode, "");
            }
        }).start();
    }

    /**
     * hideLoading dereferences this field, so hideLoading only works after this method has run in
     * onCreate.
     */
    private void showLoading() {
        progressDialog = new ProgressDialog(this);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every route that reports ends here: the listener, when one is set, gets the code and token,
     * and the activity finishes either way.
     */
    private void onComplete(int code, String token) {
        if (sGoogleAccountTokenListener != null) {
            sGoogleAccountTokenListener.onComplete(code, token);
        }
        finish();
    }

}
