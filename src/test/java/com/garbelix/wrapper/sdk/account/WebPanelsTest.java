/*
 * Checks the SDK's web panels under Robolectric: the passport activity, the logged-in devices and
 * real-name verification dialogs, the general web dialog with its JavaScript bridge, and the URL
 * building in GPCEnvHelper. Each panel is opened through its public entry point. The test then
 * finds the shared WebView by R.id.webview_web in the window's decor view and reads what its
 * shadow recorded: the last URL, the extra headers, the registered JavaScript interfaces and the
 * WebViewClient. Page actions are simulated by calling that client or interface directly, and
 * ShadowLooper.idleMainLooper runs the UI work those calls post to the main thread.
 */
package com.garbelix.wrapper.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Pages;
import com.garbelix.wrapper.sdk.GPCEnvHelper;
import com.garbelix.wrapper.sdk.R;
import com.garbelix.wrapper.sdk.account.LoggedInDevice.GPCLoggedInDeviceManager;
import com.garbelix.wrapper.sdk.account.passport.bean.GPCPassportScenario;
import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportParamsDefaultProxy;
import com.garbelix.wrapper.sdk.account.passport.view.GPCPassportWebViewActivity;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.sdk.realname.GPCRealNameVerificationPanelHelper;
import com.garbelix.wrapper.sdk.realname.GPCVNRealNameVerificationPanelHelper;
import com.garbelix.wrapper.sdk.utils.common.GPCWebviewDialog;
import com.garbelix.wrapper.sdk.utils.webview.CommonWebViewLayout;
import com.garbelix.wrapper.sdk.utils.webview.JavaScriptHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPanelsTest {
    /**
     * Holds only the two localisation keys that the error screen shows; the web dialog test reads
     * both back.
     */
    private static final String I18N = "{\"web_reload\":\"Retry\",\"web_load_failed\":\"No connection\"}";
    private UnityMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    /**
     * Every panel inflates a layout with the WebView under this id, so one lookup serves both the
     * activity and the dialogs.
     */
    private static WebView web(View root) {
        return root.findViewById(R.id.webview_web);
    }

    /**
     * Opens the passport activity the way calling code does: the static starter asks the host
     * activity to start it for a result with request code 7. The test takes that intent and builds
     * the activity from it, so the activity reads the proxy's parameters from its extras. The
     * headers and URL asserted below show which arguments become the game ID, UDID, version, user
     * agent and host domain.
     */
    private GPCPassportWebViewActivity passport(int scenario) {
        GPCPassportParamsDefaultProxy proxy = new GPCPassportParamsDefaultProxy(scenario, "1010100001", "secret", false,
                "1.2", "udid-1", "uiid-1", "FrozenWar/1.0", 0, "example.com", "fam");
        GPCPassportWebViewActivity.startActivityForResult(activity, 7, proxy, I18N);
        Intent start = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GPCPassportWebViewActivity.class, start).setup().get();
    }

    @Test
    public void passportPageSignsInAndReturnsItsResult() throws Exception {
        GPCPassportWebViewActivity signIn = passport(GPCPassportScenario.GPCPassportScenarioLogin.getScenario());
        WebView web = web(signIn.getWindow().getDecorView());
        // The login scenario maps to scenario=sign_in and carries for_audting=0, which the bind
        // and auth URLs below do not have.
        assertEquals("https://account.example.com/embed/entry?scenario=sign_in&for_audting=0", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("1010100001", headers.get("x-gpc-game-id"));
        assertEquals("udid-1", headers.get("x-gpc-udid"));
        assertEquals("1.2", headers.get("x-gpc-ver"));
        // The expected signature sorts the signed parameters by name and joins them as key=value
        // with "&". That string is followed by the lowercase MD5 hex of the secret and then hashed
        // again. The nonce changes on every load, so it is read back from the headers.
        String signed = "for_audting=0&resource=embed/entry&scenario=sign_in&x-gpc-game-id=1010100001"
                + "&x-gpc-nonce=" + headers.get("x-gpc-nonce") + "&x-gpc-udid=udid-1&x-gpc-uiid=uiid-1" + md5("secret").toLowerCase();
        assertEquals(md5(signed), headers.get("x-gpc-sign"));
        assertEquals("FrozenWar/1.0", web.getSettings().getUserAgentString());

        // Navigating to the result URL is intercepted. code=0 finishes the activity with result
        // code 16897, puts the token under GPC_PASSPORT_TOKEN, and turns is_new_user=1 into a true
        // boolean extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://account.example.com/embed/result?code=0&token=t&is_new_user=1");
        assertTrue(signIn.isFinishing());
        assertEquals(16897, shadowOf(signIn).getResultCode());
        Intent result = shadowOf(signIn).getResultIntent();
        assertEquals("t", result.getStringExtra("GPC_PASSPORT_TOKEN"));
        assertTrue(result.getBooleanExtra("GPC_PASSPORT_IS_NEW_USER", false));

        GPCPassportWebViewActivity failed = passport(GPCPassportScenario.GPCPassportScenarioLogin.getScenario());
        WebView failedWeb = web(failed.getWindow().getDecorView());
        // A nonzero code finishes with result code 16898 and passes the code on as a string under
        // KEY_EXCEPTION_CODE.
        shadowOf(failedWeb).getWebViewClient().shouldOverrideUrlLoading(failedWeb, "https://account.example.com/embed/result?code=5&msg=no");
        assertEquals(16898, shadowOf(failed).getResultCode());
        assertEquals("5", shadowOf(failed).getResultIntent().getStringExtra("KEY_EXCEPTION_CODE"));

        GPCPassportWebViewActivity unreachable = passport(GPCPassportScenario.GPCPassportScenarioLogin.getScenario());
        WebView unreachableWeb = web(unreachable.getWindow().getDecorView());
        // A load error also ends with 16898 instead of leaving the activity open.
        shadowOf(unreachableWeb).getWebViewClient().onReceivedError(unreachableWeb,
                Pages.request("https://account.example.com/embed/login/index", true), Pages.error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(16898, shadowOf(unreachable).getResultCode());

        GPCPassportWebViewActivity closed = passport(GPCPassportScenario.GPCPassportScenarioBinding.getScenario());
        assertEquals("https://account.example.com/embed/entry?scenario=bind", shadowOf(web(closed.getWindow().getDecorView())).getLastLoadedUrl());
        // The close button finishes with a third result code, 16899.
        closed.findViewById(R.id.webview_btn_close).performClick();
        assertEquals(16899, shadowOf(closed).getResultCode());

        GPCPassportWebViewActivity auth = passport(GPCPassportScenario.GPCPassportScenarioAuth.getScenario());
        assertEquals("https://account.example.com/embed/entry?scenario=auth", shadowOf(web(auth.getWindow().getDecorView())).getLastLoadedUrl());
        // The layout is left-to-right by default; setting the custom language to "ar" switches the
        // decor view to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_LTR, auth.getWindow().getDecorView().getLayoutDirection());

        GPCLocalizationHelper.SetCustomLanguage("ar");
        try {
            GPCPassportWebViewActivity arabic = passport(GPCPassportScenario.GPCPassportScenarioLogin.getScenario());
            assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
        } finally {
            // The custom language is static state, so it is reset in finally to keep later tests
            // from inheriting Arabic.
            GPCLocalizationHelper.SetCustomLanguage("");
        }
    }

    /**
     * Returns uppercase hex with two digits per byte, so leading zeros are kept; the test
     * lowercases it where the signature needs that.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void loggedInDevicesPanelShowsThePageAndReportsClosing() {
        Answer<Boolean> closed = new Answer<>();
        // The close callback feeds the Answer; ShadowDialog.getLatestDialog then picks up the
        // dialog that showPanel just displayed.
        GPCLoggedInDeviceManager.showPanel("https://account.example.com/devices", I18N, () -> closed.add(true));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals("https://account.example.com/devices", shadowOf(web(panel.getWindow().getDecorView())).getLastLoadedUrl());
        panel.findViewById(R.id.webview_btn_close).performClick();
        assertFalse(panel.isShowing());
        assertTrue(closed.await());
    }

    @Test
    public void realNamePanelsLoadTheVerificationPageWithTheSsoToken() throws Exception {
        Answer<Boolean> closed = new Answer<>();
        // The token supplier answers synchronously with "sso-1". The page URL is built from that
        // token, the member ID and the game ID on the verify host of the given domain.
        GPCRealNameVerificationPanelHelper.showPanel("key", "m1", "g1", "example.com", I18N, "UA",
                listener -> listener.onGotten("sso-1"), () -> closed.add(true));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals("https://verify.example.com/cn/user?sso_token=sso-1&user_id=m1&g_id=g1",
                shadowOf(web(panel.getWindow().getDecorView())).getLastLoadedUrl());
        // closePanel dismisses the dialog from outside and still runs the close callback.
        GPCRealNameVerificationPanelHelper.closePanel();
        assertFalse(panel.isShowing());
        assertTrue(closed.await());

        GPCVNRealNameVerificationPanelHelper.showPanel("key", "m2", "g2", "example.com", I18N, "UA",
                listener -> listener.onGotten("sso-2"), () -> closed.add(true));
        Dialog vn = ShadowDialog.getLatestDialog();
        WebView vnWeb = web(vn.getWindow().getDecorView());
        // The VN variant also puts the game ID in the path.
        assertEquals("https://verify.example.com/client/vn/g2/profile?sso_token=sso-2&user_id=m2&g_id=g2", shadowOf(vnWeb).getLastLoadedUrl());
        // The VN variant registers a "webkit" interface. Its gmoCloseScreen is invoked by
        // reflection because the test cannot see its class, and the close is posted, so the looper
        // is idled before the check.
        Object webkit = shadowOf(vnWeb).getJavascriptInterface("webkit");
        webkit.getClass().getMethod("gmoCloseScreen").invoke(webkit);
        ShadowLooper.idleMainLooper();
        assertFalse(vn.isShowing());
        // Both panels share one Answer, so two entries show that each close callback ran once.
        assertEquals(2, closed.all().size());
    }

    @Test
    public void webDialogLoadsWithHeadersAndObeysThePage() {
        // The header is stored statically and sent with the next dialog's page load.
        GPCWebviewDialog.addHttpHeaders("x-session", "s1");
        Answer<String> states = new Answer<>();
        GPCWebviewDialog.showDialog("https://help.example.com/faq", I18N, new GPCWebviewDialog.IWebviewDialogStateListener() {
            public void onShow() { states.add("show"); }
            public void onClose() { states.add("close"); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        WebView web = web(root);
        assertEquals("show", states.await());
        assertEquals("https://help.example.com/faq", shadowOf(web).getLastLoadedUrl());
        assertEquals("s1", shadowOf(web).getLastAdditionalHttpHeaders().get("x-session"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // "gpc" is the JavaScriptHandler that page scripts call; its setters change views through
        // posted work, hence the looper idle.
        JavaScriptHandler page = (JavaScriptHandler) shadowOf(web).getJavascriptInterface("gpc");
        page.setTitle("FAQ");
        page.setNavBarBackGround("#ff0000");
        page.setNavBarCloseButton(true);
        ShadowLooper.idleMainLooper();
        assertEquals("FAQ", ((TextView) root.findViewById(R.id.webview_title)).getText().toString());
        assertEquals(0xffff0000, ((ColorDrawable) root.findViewById(R.id.webview_rl_title).getBackground()).getColor());
        // setNavBarCloseButton(true) makes the close button INVISIBLE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.webview_btn_close).getVisibility());
        // Unparseable colours are ignored without an exception: the bar stays red after "dark
        // red", and "#12" as a title colour does not throw.
        page.setNavBarBackGround("dark red");
        page.setTitleColor("#12");
        ShadowLooper.idleMainLooper();
        assertEquals(0xffff0000, ((ColorDrawable) root.findViewById(R.id.webview_rl_title).getBackground()).getColor());

        // openNativeWeb starts an ACTION_VIEW intent from the host activity. sendMail and share
        // start an intent that carries the real one under EXTRA_INTENT, so the test unwraps it.
        page.openNativeWeb("https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/news"), browser.getData());
        page.sendMail("help@example.com", "Hi", "Body", "");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        page.share("help@example.com", "Look", "Body", "");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Body", share.getStringExtra(Intent.EXTRA_TEXT));

        // A load error shows the error layout with the I18N texts; the reload button hides it
        // again and reloads the same URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, Pages.request("https://help.example.com/faq", true),
                Pages.error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.webview_rl_error).getVisibility());
        assertEquals("No connection", ((TextView) root.findViewById(R.id.webview_text_reload)).getText().toString());
        assertEquals("Retry", ((TextView) root.findViewById(R.id.webview_btn_reload)).getText().toString());
        root.findViewById(R.id.webview_btn_reload).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.webview_rl_error).getVisibility());
        assertEquals("https://help.example.com/faq", shadowOf(web).getLastLoadedUrl());

        page.closeView();
        // closeView is posted; once the looper runs, the dialog is gone and onClose is the second
        // state recorded.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("close", states.await(2));

        // Clicking close on a standalone layout with no dialog behind it must complete without
        // throwing.
        new CommonWebViewLayout(activity).findViewById(R.id.webview_btn_close).performClick();
    }

    @Test
    public void envHelperBuildsPassportUrlsAndPicksTheClusterUrl() {
        // The host is https, "account." in front of the domain and a trailing slash. The result
        // URL and the auth URL template, with %s for the scenario, build on that host.
        assertEquals("https://account.example.org/", GPCEnvHelper.getGPCPassportHost("example.org"));
        assertEquals("https://account.example.org/embed/result", GPCEnvHelper.getGPCPassportResultURL("example.org"));
        assertEquals("https://account.example.org/embed/entry?scenario=bind", String.format(GPCEnvHelper.getGPCPassportAuthURL("example.org"), "bind"));
        GPCEnvHelper.URLCluster cluster = new GPCEnvHelper.URLCluster("dev", "test", "prod");
        // URLCluster picks the dev, test or prod URL by the current global environment, which is
        // product by default.
        assertEquals("prod", cluster.getURL());
        GPCEnvHelper.switchEnv(GPCEnvHelper.ENV_DEV);
        assertEquals("dev", cluster.getURL());
        GPCEnvHelper.switchEnv(GPCEnvHelper.ENV_TEST);
        assertEquals("test", cluster.getURL());
        // Switching back to product restores the global environment for other tests; only a
        // non-null URL is asserted.
        GPCEnvHelper.switchEnv(GPCEnvHelper.ENV_PRODUCT);
        assertNotNull(cluster.getURL());
    }
}
