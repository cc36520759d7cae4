/*
 * Drives the Google sign-in helpers under Robolectric against a GoogleAccount whose signed-in
 * state each test sets. The first test queries the Play Games helper for authentication,
 * server-side access, the player and install state, first with no account and no games app, then
 * after signing in and installing the package. The second test walks the token fetch through a
 * chain of activities: the helper starts a proxy activity for a result, and the proxy starts a
 * screen for a result. The test answers that screen with GoogleAccount's reply and returns the
 * listener's code and value.
 */
package com.garbelix.wrapper.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.Base64;

import com.garbelix.sdk.unity.GPCGooglePlayLoginUtils;
import com.garbelix.sdk.unity.GetGoogleAccountTokenProxyActivity;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.wrapper.sdk.account.googlepgs.GPCGooglePGSHelper;
import com.garbelix.wrapper.sdk.account.googlepgs.bean.PGSPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import standin.GoogleAccount;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {
    private UnityMainActivity activity;

    @Before
    public void start() {
        // fetch reads the proxy intent from this activity's started-for-result queue, so the token
        // helpers are expected to launch from it.
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // GoogleAccount's signed-in state outlives a test; signing out restores the signed-out
        // start that the first half of each test depends on.
        GoogleAccount.signOut();
    }

    @Test
    public void playGamesHelperAnswersForTheSignedInAccountAndForNone() {
        GPCGooglePGSHelper helper = new GPCGooglePGSHelper("web-client");
        Answer<Boolean> authenticated = new Answer<>();
        // Answer collects callback values in arrival order; await() returns the first one and
        // await(n) the nth.
        helper.isAuthenticated((e, inner, ok) -> authenticated.add(ok));
        assertFalse(authenticated.await());
        Answer<String> access = new Answer<>();
        helper.requestServerSideAccess((e, inner, code) -> access.add(e.getCode() + ":" + code));
        // With no account the access callback reports error code 9020 and an empty code, so the
        // joined string is "9020:".
        assertEquals("9020:", access.await());
        Answer<PGSPlayer> player = new Answer<>();
        helper.getPlayer((e, inner, p) -> player.add(p));
        assertNull(player.await());
        assertFalse(helper.hasInstalled());

        GoogleAccount.signIn("1001", "ada@example.com", "Ada");
        Devices.install(activity, "com.google.android.play.games");
        // A new helper is built so the second round runs on an instance created after the account
        // and package exist.
        helper = new GPCGooglePGSHelper("web-client");
        Answer<Boolean> signedIn = new Answer<>();
        helper.signIn((e, inner, ok) -> signedIn.add(ok));
        assertTrue(signedIn.await());
        helper.requestServerSideAccess((e, inner, code) -> access.add(e.getCode() + ":" + code));
        // The same Answer now holds two entries, and await(2) reads the new one; a success carries
        // code 0 followed by the prefix checked here.
        assertTrue(access.await(2).startsWith("0:4/"));
        helper.getPlayer((e, inner, p) -> player.add(p));
        // The player ID is the account ID "1001" with a "g" in front.
        assertEquals("g1001", player.await(2).getPlayerId());
        assertEquals("Ada", player.await(2).getDisplayName());
        assertTrue(helper.hasInstalled());
    }

    /**
     * Runs one token request end to end and returns the listener's "code:value" string. legacy
     * chooses fetchGoogleTokenLegacy over fetchGoogleToken, and screen maps the intent that the
     * proxy started to the result the test feeds back.
     */
    private String fetch(boolean legacy, Function<Intent, Instrumentation.ActivityResult> screen) {
        Answer<String> token = new Answer<>();
        GPCGooglePlayLoginUtils.GoogleAccountTokenListener listener = (code, value) -> token.add(code + ":" + value);
        if (legacy) {
            GPCGooglePlayLoginUtils.fetchGoogleTokenLegacy(listener);
        } else {
            GPCGooglePlayLoginUtils.fetchGoogleToken(listener);
        }
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The proxy is built from the exact intent the helper started, so it sees the extras the
        // helper put on it.
        GetGoogleAccountTokenProxyActivity proxy = Robolectric.buildActivity(GetGoogleAccountTokenProxyActivity.class, start).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(proxy).getNextStartedActivityForResult();
        Instrumentation.ActivityResult result = screen.apply(asked.intent);
        // Delivering the result makes the proxy call the listener; the isFinishing check confirms
        // that the proxy closes itself afterwards.
        shadowOf(proxy).receiveResult(asked.intent, result.getResultCode(), result.getResultData());
        String answer = token.await();
        assertTrue(proxy.isFinishing());
        return answer;
    }

    @Test
    public void googleTokenFlowsAnswerForTheSignedInAccountOrCancel() throws Exception {
        // Signed out, the screen's reply gives code 0 (Activity.RESULT_CANCELED) and an empty
        // value.
        assertEquals("0:", fetch(false, GoogleAccount::signInScreen));

        GoogleAccount.signIn("1001", "ada@example.com", "Ada");
        String answer = fetch(false, GoogleAccount::signInScreen);
        assertTrue(answer.startsWith(Activity.RESULT_OK + ":"));
        // RESULT_OK is -1, so the prefix "-1:" is three characters and substring(3) leaves only
        // the ID token.
        String idToken = answer.substring(3);
        // The token has dot-separated segments; the middle one is decoded as URL-safe Base64 into
        // JSON claims, where "sub" holds the account ID and "aud" holds the web client ID.
        JSONObject claims = new JSONObject(new String(Base64.decode(idToken.split("\\.")[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("1001", claims.getString("sub"));
        assertEquals("frozenwar-web.apps.googleusercontent.com", claims.getString("aud"));

        // The legacy path uses the account picker and returns an access token with the prefix
        // asserted next.
        String access = fetch(true, GoogleAccount::pickerScreen);
        assertTrue(access.startsWith(Activity.RESULT_OK + ":ya29."));
    }
}
