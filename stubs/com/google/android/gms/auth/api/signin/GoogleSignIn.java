// Stand-in for Google sign-in (Play services auth): its entry point, and reading the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The activity is ignored here, whereas Play services binds the returned client to it.
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? GoogleAccount.SIGN_IN_CANCELLED : data.getIntExtra("statusCode", GoogleAccount.SIGN_IN_CANCELLED);
        if (status != 0) {
            return Tasks.forException(new ApiException(status, "sign-in failed"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken")));
    }
}
