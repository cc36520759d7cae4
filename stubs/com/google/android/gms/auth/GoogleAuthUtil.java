// Stand-in for Play services auth's GoogleAuthUtil: an OAuth access token for an account on the
// device (standin.GoogleAccount); an account that isn't there fails.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import standin.GoogleAccount;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        GoogleAccount account = GoogleAccount.device();
        if (account == null || !account.email.equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("InvalidScope");
        }
        return "ya29." + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Does nothing here; the real call drops the token from the cache so getToken fetches a new
     * one.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
