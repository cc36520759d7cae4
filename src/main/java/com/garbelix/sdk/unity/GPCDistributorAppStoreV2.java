/*
 * Sends the player to rate the app, either through the Play in-app review flow or through the
 * store page, with a browser page as the fallback. The in-app review is capped by a counter kept
 * in a local storage file. bundleId decides whether the store path is used and which app must
 * handle the market link. webURL is the browser fallback, and gameID and name feed the localized
 * confirmation dialog. Every method works through UnityPlayer.currentActivity, and the storage
 * field reads it while the object is being built.
 */
package com.garbelix.sdk.unity;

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

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.garbelix.wrapper.sdk.apprating.DistributorAppStore;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class GPCDistributorAppStoreV2 {

    private static final String TAG = "GPCDistributorAppStoreV2";

    private static final String RATE_CACHE_FILE_NAME = "rate_cache";
    private static final String RATE_TIMES_PER_YEAR_KEY = "rate_time_pre_year";
    private static final int RATE_MAX_TIMES_PER_YEAR = 3;
    private String name;
    private String bundleId;
    private String webURL;
    private String gameID;

    /**
     * Built on the application context as each instance is constructed, so
     * UnityPlayer.currentActivity must already be non-null then. It holds the rate counter used by
     * openInAppRattingDailog.
     */
    private LocalStorage localStorage =
            new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), RATE_CACHE_FILE_NAME);

    public GPCDistributorAppStoreV2(String name, String gameID, String bundleId, String webURL) {
        this.name = name;
        this.gameID = gameID;
        this.bundleId = bundleId;
        this.webURL = webURL;
    }

    private String getAppPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Collects every installed package name and checks whether the given one is among them; a null
     * list gives false. Callers pass bundleId, the package that the market link is pinned to in
     * openStore.
     */
    private boolean isMarketInstall(String packageName) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                packageNames.add(packageInfo.packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Sends a VIEW intent for webURL to whichever app handles it. Unlike the two-argument
     * openStore, it has no catch of its own.
     */
    private void openBrowser() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(webURL);
        intent.setData(content_url);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    private void openStore(String packageName, String app) {
        try {
            LogUtils.i(TAG, "openStore : " + packageName + " , " + app);
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(app)) {
                intent.setPackage(app);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            openBrowser();
        }
    }

    /**
     * True only when the bundleId package is installed and the device runs API 21 or later.
     */
    public boolean canUseInAppRattingDailog() {
        LogUtils.i(TAG, "canUseInAppRattingDailog v2");

        return isMarketInstall(bundleId) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * A stored count of 0, 1 or 2 is raised by one and the Play review flow is requested; at 3 or
     * more the store page opens instead. The count is written before the flow runs, so a request
     * that fails or shows no dialog still uses up one of the three.
     */
    public void openInAppRattingDailog() {
        LogUtils.i(TAG, "openInAppRattingDailog v2");
        int rateTimes = localStorage.readInt(RATE_TIMES_PER_YEAR_KEY);
        if (rateTimes >= RATE_MAX_TIMES_PER_YEAR) {
            openStore();
            return;
        }
        localStorage.writeInt(RATE_TIMES_PER_YEAR_KEY, rateTimes + 1);

        final ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Runs when the ReviewInfo request finishes; on failure nothing is shown and no store
        // fallback is tried.
        request.addOnCompleteListener(requested -> {
            if (requested.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = requested.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(launched -> {
                    // The flow has finished; the result is ignored.
                });
            }
        });
    }

    /**
     * open store page for this app
     */
    public void openStore() {
        LogUtils.i(TAG, "openStore v2");

        // When the bundleId app is installed, opens the market link for this running app's own
        // package inside that app; otherwise it goes straight to webURL.
        if (isMarketInstall(bundleId)) {
            openStore(getAppPackageName(), bundleId);
        } else {
            openBrowser();
        }
    }

    /**
     * Shows a dialog whose message is the localized goto_market_tip text formatted with name. The
     * rate_later button reports onCancel, and the rate button reports onOK and then opens the
     * store. Because the dialog is cancelable and has no cancel listener, closing it with back or
     * an outside tap calls neither listener method.
     */
    public void openStoreWithConfirmation(DistributorAppStore.GPCAppRatingConfirmationListener listener) {
        LogUtils.i(TAG, "openStoreWithConfirmation v2");
        AlertDialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(String.format(GPCLocalizationHelper.localStringByKey(
                        UnityPlayer.currentActivity, gameID, "goto_market_tip"), name))
                .setNegativeButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate_later"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        }).setPositiveButton(GPCLocalizationHelper.localStringByKey(UnityPlayer.currentActivity, gameID, "rate"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onOK();
                                GPCDistributorAppStoreV2.this.openStore();
                            }
                        }).create();
        dialog.setCancelable(true);
        dialog.show();

        // The message view can be found only after show(), so the centering is done here. Below
        // API 17 the text keeps its default alignment, because setTextAlignment is not called
        // there.
        TextView messageText = dialog.findViewById(android.R.id.message);
        if (messageText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtils.i(TAG, "openStoreWithConfirmation —— set center");
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } else {
            LogUtils.i(TAG, "openStoreWithConfirmation —— messageText is null");
        }

    }
}
