// Stand-in for Play Review's ReviewManager: a review can be asked for while the Play Store is
// installed; each review flow launched is counted, as the review card Play would show.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import standin.Apps;

public class ReviewManager {
    public static final String PLAY_STORE = "com.android.vending";
    private static int launchedFlows;
    private final Context context;

    ReviewManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized int getLaunchedFlows() {
        return launchedFlows;
    }

    public ReviewTask<ReviewInfo> requestReviewFlow() {
        return Apps.installed(context, PLAY_STORE) ? ReviewTask.of(new ReviewInfo(), null)
                : ReviewTask.of(null, new IllegalStateException("Play Store is not installed"));
    }

    /**
     * Shows nothing and only counts, whatever reviewInfo is; the real call may show Play's review
     * card.
     */
    public ReviewTask<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchedFlows++;
        }
        return ReviewTask.of(null, null);
    }
}
