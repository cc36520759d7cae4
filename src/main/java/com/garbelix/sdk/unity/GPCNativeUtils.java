/*
 * Small static helpers for Unity code: one opens a URL in a browser, the other shows a short toast
 * on the UI thread.
 */
package com.garbelix.sdk.unity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class GPCNativeUtils {

    private static final String TAG = "GPCNativeUtils";

    /**
     * Any exception from parsing or starting the activity is only printed, so the caller gets no
     * sign that nothing opened.
     */
    public static void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            UnityPlayer.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A single toast is reused across calls, so a new message replaces the text of the current one
     * instead of queueing another. It is created with the activity current at the first call and
     * is touched only inside runOnUiThread.
     */
    private static Toast toast;

    public static void showToast(final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                } catch (Exception e) {
                    Log.e(TAG, "showToast", e);
                }
            }
        });
    }
}
