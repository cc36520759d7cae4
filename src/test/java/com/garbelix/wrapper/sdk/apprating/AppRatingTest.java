/*
 * Covers the two store classes, DistributorAppStore and GPCDistributorAppStoreV2, and
 * AppRatingConfirmationDialog under Robolectric. Whether the in-app review can be used follows
 * whether the market package is installed. Launched review flows are counted through
 * ReviewManager.getLaunchedFlows against a value captured beforehand. The second test checks the
 * prompts and button labels of the confirmation dialogs, and checks that each button calls the
 * listener and that OK opens the store.
 */
package com.garbelix.wrapper.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.garbelix.sdk.unity.GPCDistributorAppStoreV2;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Devices;
import com.garbelix.wrapper.sdk.R;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {
    private static final String MARKET = "com.android.vending";
    /**
     * This is the fallback page that is opened while the market package is not installed.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.syvitia.android.frozenwar";
    private UnityMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storesRateInAppThreeTimesThenOpenTheMarketOrTheWeb() {
        DistributorAppStore v1 = new DistributorAppStore("Google Play", "1010050001", MARKET, WEB);
        GPCDistributorAppStoreV2 v2 = new GPCDistributorAppStoreV2("Google Play", "1010050001", MARKET, WEB);
        assertFalse(v1.canUseInAppRattingDailog());
        assertFalse(v2.canUseInAppRattingDailog());
        // With no market app, openStore opens the web page.
        v1.openStore();
        assertEquals(Uri.parse(WEB), nextStarted().getData());

        Devices.install(activity, MARKET);
        assertTrue(v1.canUseInAppRattingDailog());
        assertTrue(v2.canUseInAppRattingDailog());
        // The flow counter is global and cumulative, so only the difference from this snapshot is
        // checked.
        int before = ReviewManager.getLaunchedFlows();
        v1.openInAppRattingDailog();
        v2.openInAppRattingDailog();
        // Three requests spread over v1 and v2 all launch a review flow. The fourth, made through
        // v2 after only one earlier v2 call, opens the market instead, which shows the limit is
        // counted across both instances.
        v1.openInAppRattingDailog();
        ShadowLooper.idleMainLooper();
        assertEquals(before + 3, ReviewManager.getLaunchedFlows());
        // Launching a review flow starts no activity.
        assertNull(nextStarted());

        v2.openInAppRattingDailog();
        Intent market = nextStarted();
        assertEquals(Uri.parse("market://details?id=com.syvitia.android.frozenwar"), market.getData());
        // The market intent is pinned to the market package, not left to any app that handles the
        // URI.
        assertEquals(MARKET, market.getPackage());
        // Idling the looper confirms that the fourth request queued no further review flow.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 3, ReviewManager.getLaunchedFlows());
    }

    @Test
    public void confirmationDialogsAskInTheGamesLanguageAndReportTheAnswer() {
        Answer<String> answers = new Answer<>();
        DistributorAppStore.GPCAppRatingConfirmationListener listener = new DistributorAppStore.GPCAppRatingConfirmationListener() {
            public void onOK() { answers.add("ok"); }
            public void onCancel() { answers.add("cancel"); }
        };
        new GPCDistributorAppStoreV2("Google Play", "1010050001", MARKET, WEB).openStoreWithConfirmation(listener);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The two stores, built with different names and game IDs, prompt in different languages;
        // this one is German and names the store in the question.
        assertEquals("Gefällt dir Google Play? Bitte bewerte uns im Store.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Bewerten", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("ok", answers.await());
        // OK reports back and then opens the web page, since no market app is installed in this
        // test.
        assertEquals(Uri.parse(WEB), nextStarted().getData());

        new DistributorAppStore("Store", "1010010001", MARKET, WEB).openStoreWithConfirmation(listener);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // await(2) reads the second answer, the cancel from the second store's dialog.
        assertEquals("cancel", answers.await(2));

        // This dialog has its own layout with tv_title, bt_ok and bt_cancel.
        AppRatingConfirmationDialog confirmation = new AppRatingConfirmationDialog(activity);
        confirmation.setListener(new AppRatingConfirmationDialog.GPCAppRatingConfirmationListener() {
            public void onOK() { answers.add("dialog ok"); }
            public void onCancel() { answers.add("dialog cancel"); }
        });
        confirmation.show();
        assertEquals("Enjoying the game? Rate us in the store.", ((TextView) confirmation.findViewById(R.id.tv_title)).getText().toString());
        confirmation.findViewById(R.id.bt_ok).performClick();
        confirmation.findViewById(R.id.bt_cancel).performClick();
        // Both buttons are clicked, so the answers are third (index 2, "dialog ok") and fourth
        // ("dialog cancel").
        assertEquals("dialog cancel", answers.await(4));
        assertEquals("dialog ok", answers.all().get(2));
    }
}
