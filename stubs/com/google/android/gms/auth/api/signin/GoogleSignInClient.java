// Stand-in for Google sign-in (Play services auth): the sign-in screen to start, and signing out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.GoogleAccount;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleAccount.SIGN_IN_SCREEN).putExtra("serverClientId", options.getServerClientId());
    }

    /** Ends the app's sign-in; the account stays on the device. */
    public Task<Void> signOut() {
        // Clears nothing; the real call forgets the app's signed-in account.
        return Tasks.forResult(null);
    }
}
