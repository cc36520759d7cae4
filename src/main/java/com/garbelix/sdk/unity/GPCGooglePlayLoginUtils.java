/*
 * Static entry points that hand a token listener to the proxy activity, choosing either the Google
 * Sign-In ID token path or the legacy account picker with an OAuth access token.
 */
package com.garbelix.sdk.unity;

public class GPCGooglePlayLoginUtils {

    private static final String TAG = "GPCGooglePlayLoginUtils";

    public interface GoogleAccountTokenListener {
        void onComplete(int errorCode, String token);
    }

    public static void fetchGoogleToken(GoogleAccountTokenListener listener) {
        GetGoogleAccountTokenProxyActivity.fetchToken(listener);
    }

    public static void fetchGoogleTokenLegacy(GoogleAccountTokenListener listener) {
        GetGoogleAccountTokenProxyActivity.fetchTokenLegacy(listener);
    }
}
