/*
 * Starting the launcher activity must leave the process-wide singletons pointing at the same
 * objects: GlobalApplication's instance, UnityPlayer.currentActivity, OperationsSDK's application,
 * and an activity count of 1 in SDKActivityStatistics. assertSame checks identity, so a second
 * Application or activity created during startup would fail the test.
 */
package com.garbelix.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.wrapper.util.backgroundcheck.SDKActivityStatistics;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity.
 * Run it alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithTheUnityActivity() {
        UnityMainActivity activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();

        assertSame(activity.getApplication(), GlobalApplication.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(1, SDKActivityStatistics.sharedInstance().getCount());
        assertSame(GlobalApplication.getInstance(), OperationsSDK.sharedInstance().getApplication());
        // Only prints the started activity, package and count for whoever runs the test; nothing
        // is asserted here.
        System.out.println("Started " + activity.getLocalClassName() + " in " + GlobalApplication.getInstance().getPackageName()
                + ", started activities: " + SDKActivityStatistics.sharedInstance().getCount());
    }
}
