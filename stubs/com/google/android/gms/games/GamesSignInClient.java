// Stand-in for Play Games Services v2 sign-in: signed in while the device has a Google account
// (standin.GoogleAccount); server-side access gives an auth code for the web client asked for.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import standin.GoogleAccount;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(GoogleAccount.device() != null));
    }

    public Task<AuthenticationResult> signIn() {
        // Shows no sign-in screen and changes no state, unlike the real call, which prompts the
        // player.
        return isAuthenticated();
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (GoogleAccount.device() == null) {
            return Tasks.forException(new ApiException(GoogleAccount.SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        }
        return Tasks.forResult("4/" + serverClientId.hashCode() + "-" + UUID.randomUUID().toString().substring(0, 8));
    }
}
