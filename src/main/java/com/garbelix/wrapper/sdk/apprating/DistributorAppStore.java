package com.garbelix.wrapper.sdk.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class DistributorAppStore {
    private final static String TAG = "DistributorAppStore";

    // Store rate times data
    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    private static final String RATE_TIMES_PER_YEAR_KEY = "rate_time_pre_year";
    /**
     * This is initialized with the field, so UnityPlayer.currentActivity must already be set when
     * an instance is constructed, or the initializer throws.
     */
    private LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);
    /**
     * Upper bound for the counter stored under RATE_TIMES_PER_YEAR_KEY; at this value
     * openInAppRattingDailog stops requesting the review flow.
     */
    private static final int RATE_MAX_TIMES_PER_YEAR = 3;
    private String gameID;
    /**
     * the market name
     */
    private String name;
    /**
     * market package name
     */
    private String bundleId;
    /**
     * market web rate url
     */
    private String webURL;

    public DistributorAppStore(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    public interface GPCAppRatingConfirmationListener {
        public void onOK();

        public void onCancel();
    }

    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Collects every installed package name and checks whether the target is among them; a null
     * package list leaves the collection empty and gives false.
     */
    private boolean isMarketInstall(String targetPackageName) {
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(targetPackageName);
    }

    private void openBrowser() {
        LogUtils.i(TAG, "openBrowser");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(this.webURL);
        intent.setData(content_url);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    private void openStore(String appPackageName, String marketPackageName) {
        LogUtils.i(TAG, "openStore");
        try {
            if (TextUtils.isEmpty(appPackageName))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackageName))
                intent.setPackage(marketPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser();
        }

    }


    /**
     * This does not look at the stored request count, so a true result can still end in openStore
     * when openInAppRattingDailog is called.
     */
    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog");
        // In-app rating needs the market installed and Android 5.0 or later
        if(isMarketInstall(bundleId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return true;
        } else {
            return false;
        }
    }

    /**
     * The counter is raised before the review is requested, so it counts attempts whether or not
     * the flow succeeds. Example: with 2 stored, this call writes 3 and requests the flow; the
     * next call reads 3, which meets RATE_MAX_TIMES_PER_YEAR, and opens the store page instead. If
     * requestReviewFlow fails, nothing is shown and no fallback runs.
     */
    public void openInAppRattingDailog() {

        LogUtils.i(TAG, "openInAppRattingDailog");
        int rateTimes = localStorage.readInt(RATE_TIMES_PER_YEAR_KEY);

        if (rateTimes >= RATE_MAX_TIMES_PER_YEAR) {
            openStore();
            return;
        }

        localStorage.writeInt(RATE_TIMES_PER_YEAR_KEY, rateTimes+1);
        // The request and the launch both complete asynchronously. launchReviewFlow needs the
        // ReviewInfo from a successful requestReviewFlow, which is why it sits inside the
        // completion listener.
        ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);

        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()){
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                            // The flow has finished; no matter the result, the app flow continues.
                        }
                    });
                }
            }
        });

    }


    public void openStore() {
        LogUtils.i(TAG, "openStore start");
        if (isMarketInstall(this.bundleId)) {
            openStore(getAppPackageName(), this.bundleId);
        } else
            openBrowser();
    }


    public void openStoreWithConfirmation(final GPCAppRatingConfirmationListener listener) {
        LogUtils.i(TAG, "openStoreWithConfirmation");
        // The localized goto_market_tip text is used as a format string whose placeholder receives
        // the market name. The listener has no null check and must be non-null, since either
        // button calls it.
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOK();
                        openStore();
                    }
                }).create();

        // Cancelling with back closes the dialog without calling onOK or onCancel.
        dialog.setCancelable(true);
        dialog.show();

        // Center the message text
        TextView messageText = dialog.findViewById(android.R.id.message);
        // The message view only exists once show() has built the dialog, so this lookup must
        // follow show(). setTextAlignment needs API 17, hence the version check.
        if (messageText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtils.i(TAG, "openStoreWithConfirmation \u2014\u2014 set center");
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } else {
            LogUtils.i(TAG, "openStoreWithConfirmation \u2014\u2014 messageText is null");
        }

    }

}
