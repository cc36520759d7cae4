// Stand-in for the Google account on the device and Google's sign-in and account-picker screens,
// shared by the Google sign-in, auth and Play Games stand-ins. There is an account only when a test
// signed one in; without it sign-in is canceled and Play Games is not signed in.
package standin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleAccount {
    public static final String SIGN_IN_SCREEN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String PICKER_SCREEN = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_REQUIRED = 4;

    public final String id;
    public final String email;
    public final String displayName;

    private static GoogleAccount device;

    private GoogleAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public static synchronized void signIn(String id, String email, String displayName) {
        device = new GoogleAccount(id, email, displayName);
    }

    public static synchronized void signOut() {
        device = null;
    }

    public static synchronized GoogleAccount device() {
        return device;
    }

    /** An ID token for the account, issued to the given web client (an unsigned JWT). */
    public String idToken(String clientId) {
        try {
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                    .put("sub", id).put("email", email).put("name", displayName);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            // No exp or iat claim and no signature here, while an ID token from Google is signed
            // and expires.
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user goes through Google's sign-in screen: the device account, or canceled. */
    public static Instrumentation.ActivityResult signInScreen(Intent screen) {
        GoogleAccount account = device();
        if (account == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("statusCode", SIGN_IN_CANCELLED));
        }
        // A token is given even without a serverClientId extra (put drops the null aud), while
        // Google sign-in returns an ID token only when requestIdToken asked for one.
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("statusCode", 0)
                .putExtra("id", account.id).putExtra("email", account.email).putExtra("displayName", account.displayName)
                .putExtra("idToken", account.idToken(screen.getStringExtra("serverClientId"))));
    }

    /** The user goes through the account picker: the device account's name, or canceled. */
    public static Instrumentation.ActivityResult pickerScreen(Intent screen) {
        GoogleAccount account = device();
        if (account == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
    }
}
