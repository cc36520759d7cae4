/*
 * Tests DialogRouterFragment's survey flow. With its fourth argument false, showDialog first shows
 * an invitation dialog tagged "dialog" in the requested language. Its left and right buttons
 * report NEXT or OPEN to the listener, and OPEN shows a dialog tagged "webview" that loads the
 * survey URL. The page's "Pappus" JavaScript interface reports COMPLETE, QUIT or CLOSE through the
 * same listener. All statuses go to one shared Answer, so later awaits pass running totals.
 */
package com.garbelix.sdk.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.sdk.survey.constant.SurveyResultStatus;
import com.garbelix.sdk.survey.listener.JavaScriptHandlerImpl;
import com.garbelix.sdk.survey.view.DialogRouterFragment;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private UnityMainActivity activity;
    /**
     * Counts add up across a test: in the first test NEXT is value 1, OPEN 2, COMPLETE 3 and QUIT
     * 4, which is why the await arguments grow.
     */
    private final Answer<Integer> results = new Answer<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    private DialogFragment shown(String tag) {
        // Fragment commits and dialog showing are posted to the main looper, so without this idle
        // findFragmentByTag could still return null.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private String text(DialogFragment fragment, int id) {
        return ((TextView) fragment.getDialog().findViewById(id)).getText().toString();
    }

    private WebView surveyPage() {
        DialogFragment page = shown("webview");
        assertTrue(page.getDialog().isShowing());
        return page.getDialog().findViewById(R.id.webview);
    }

    @Test
    public void invitationInTheGivenLanguageLeadsToTheSurveyPage() {
        String ok = activity.getString(R.string.survey_u_ok);
        DialogRouterFragment.showDialog("https://survey.example.com/s/1", "zh-CN", true, false, results::add);
        DialogFragment invite = shown("dialog");
        assertEquals("参与问卷调查即可获得奖励！", text(invite, R.id.tv_title));
        // Showing a zh-CN invitation must not change the language the activity's own resources
        // resolve in.
        assertEquals(ok, activity.getString(R.string.survey_u_ok));
        assertEquals("下次再说", text(invite, R.id.tv_func_left));
        assertEquals("好的", text(invite, R.id.tv_func_right));
        invite.getDialog().findViewById(R.id.tv_func_left).performClick();
        assertEquals(SurveyResultStatus.NEXT.value(), (int) results.await());

        DialogRouterFragment.showDialog("https://survey.example.com/s/1", "de-DE", false, false, results::add);
        invite = shown("dialog");
        assertEquals("Möchtest du an unserer Umfrage teilnehmen?", text(invite, R.id.tv_title));
        invite.getDialog().findViewById(R.id.tv_func_right).performClick();
        // await(2) because NEXT from the first invitation is still the first recorded value.
        assertEquals(SurveyResultStatus.OPEN.value(), (int) results.await(2));
        WebView page = surveyPage();
        assertEquals("https://survey.example.com/s/1", shadowOf(page).getLastLoadedUrl());

        JavaScriptHandlerImpl pappus = (JavaScriptHandlerImpl) shadowOf(page).getJavascriptInterface("Pappus");
        // The handler is called directly from the test thread. The idle after it runs the work it
        // posts to the main thread before the status is checked.
        pappus.complete();
        ShadowLooper.idleMainLooper();
        assertEquals(SurveyResultStatus.COMPLETE.value(), (int) results.await(3));
        pappus.quit();
        ShadowLooper.idleMainLooper();
        assertEquals(SurveyResultStatus.QUIT.value(), (int) results.await(4));
        // After quit, the page dialog must be removed, so shown("webview") finds either no
        // fragment or one that is no longer added.
        assertFalse(shown("webview") != null && shown("webview").isAdded());
    }

    @Test
    public void gameSurveyOpensThePageAtOnceAndThePageCanClose() {
        // The fourth argument true skips the invitation, so OPEN is the first status and the page
        // dialog is already up.
        DialogRouterFragment.showDialog("https://survey.example.com/s/2", "en", false, true, results::add);
        assertEquals(SurveyResultStatus.OPEN.value(), (int) results.await());
        WebView page = surveyPage();
        assertEquals("https://survey.example.com/s/2", shadowOf(page).getLastLoadedUrl());
        // A failed favicon request that is not for the main frame, followed by a finished page
        // load, must leave the error layout hidden, as the last assertion checks.
        shadowOf(page).getWebViewClient().onReceivedError(page, Pages.request("https://survey.example.com/favicon.ico", false),
                Pages.error(-2, "net::ERR_NAME_NOT_RESOLVED"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://survey.example.com/s/2");
        ((JavaScriptHandlerImpl) shadowOf(page).getJavascriptInterface("Pappus")).close();
        ShadowLooper.idleMainLooper();
        List<Integer> all = results.all();
        // Earlier entries, such as OPEN, are still in the list, so only the last value is checked
        // against CLOSE.
        assertEquals(SurveyResultStatus.CLOSE.value(), (int) all.get(all.size() - 1));
        assertEquals(View.GONE, ((View) page.getParent()).findViewById(R.id.layout_error).getVisibility());
    }
}
