/*
 * Posts the panel work to the UI thread of UnityPlayer.currentActivity so callers on any thread
 * can use it. showPanel makes a new panel, stores it statically, forwards every dismissal to
 * listener.onClose and shows it. closePanel dismisses the stored panel only if it is showing.
 */
package com.garbelix.wrapper.sdk.realname;

import android.content.DialogInterface;
import android.view.Window;

import com.garbelix.wrapper.sdk.realname.listener.GPCVNVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

public class GPCVNRealNameVerificationPanelHelper {

    private static GPCVNRealNameVerification.VNRealNameVerificationPanel panel;

    public static void closePanel() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    if (panel.isShowing()) {
                        panel.dismiss();
                        // Cleared only after a dismiss here; a panel the user closed stays
                        // referenced until the next showPanel call.
                        panel = null;
                    }
                }
            }
        });
    }

    public static void showPanel(final String accessKey, final String mID, final String gID, final String domain,
                                 final String i18NJSon, final String ua,
                                 final GPCVNRealNameVerificationDelegate realNameVerificationDelegate,
                                 final GPCVNVerificationPanelListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call overwrites the stored reference; an earlier panel still on screen is
                // not dismissed.
                panel = new GPCVNRealNameVerification.VNRealNameVerificationPanel(UnityPlayer.currentActivity);
                panel.setUserAgent(ua);
                panel.setRealNameVerificationDelegate(realNameVerificationDelegate);
                // This must happen before show, since onCreate sets the content view.
                panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                panel.setCancelable(true);

                // Runs for every dismissal path: close button, page script, back press, or
                // closePanel.
                panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });

                panel.show(accessKey, mID, gID, domain, i18NJSon);
            }
        });
    }
}
