/*
 * Checks GPCNativeUtils' static helpers and GlobalToast against a running activity. openBrowser
 * must start an ACTION_VIEW intent for the exact URL, and showToast keeps one toast in the static
 * "toast" field, which dropToast clears so a later test doesn't inherit a toast tied to this
 * test's application.
 */
package com.garbelix.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garbelix.testing.Singletons;
import com.garbelix.wrapper.sdk.error.GPCException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {

    @After
    public void dropToast() {
        Singletons.drop(GPCNativeUtils.class, "toast");
    }

    @Test
    public void browserAndToastsForTheGame() throws Exception {
        UnityMainActivity activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
        GPCNativeUtils.openBrowser("https://example.com/news");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/news"), browser.getData());

        GPCNativeUtils.showToast("first");
        GPCNativeUtils.showToast("second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        // distinct() compares Toast objects by identity, so a count of 1 means the second
        // showToast reused the first toast instead of creating another.
        assertEquals(1, shadowOf(activity.getApplication()).getShownToasts().stream().distinct().count());

        GlobalToast toast = GlobalToast.sharedInstance();
        // init must come before show, since GlobalToast is given the application here.
        toast.init(activity.getApplication());
        toast.show("x");
        assertEquals("x", ShadowToast.getTextOfLatestToast());
        toast.show(com.syvitia.android.frozenwar.R.string.app_name);
        assertEquals("Frozen War", ShadowToast.getTextOfLatestToast());
        // Showing a GPCException from another thread doesn't show the toast at once: the text
        // appears only after the main looper is idled, and it has the form "Error:" plus the
        // exception code.
        Thread worker = new Thread(() -> toast.show(GPCException.exception("120801")));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        assertEquals("Error:120801", ShadowToast.getTextOfLatestToast());
    }
}
