/*
 * A process-wide singleton that shows short toasts from any thread using one Toast created by
 * init. Each public show overload posts to the main looper when called off the main thread and
 * otherwise shows at once. The private showMessage overloads then set the text on the shared toast
 * and show it, or log a warning when init has not run.
 */
package com.garbelix.sdk.unity;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.garbelix.wrapper.sdk.error.GPCException;

public class GlobalToast {

    private static final String TAG = "GlobalToast";

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whatever thread
     * called show.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static GlobalToast instance;

    private Toast toast;

    private boolean isInited = false;

    public static synchronized GlobalToast sharedInstance() {
        if (instance == null) {
            instance = new GlobalToast();
        }
        return instance;
    }

    /**
     * Creates the toast with empty text on the application context. A second call replaces it, and
     * later messages use the newest toast.
     */
    public void init(Application application) {
        toast = Toast.makeText(application, "", Toast.LENGTH_SHORT);
        isInited = true;
    }

    public void show(int messageId) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(messageId);
                }
            });
        } else {
            showMessage(messageId);
        }
    }

    private void showMessage(int messageId) {
        if (isInited) {
            // The int overload of setText treats the value as a string resource id, so it must
            // name a resource in the app.
            toast.setText(messageId);
            toast.show();
        } else {
            Log.w(TAG, "Not Initialized");
        }
    }

    public void show(final GPCException ex) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(ex);
                }
            });
        } else {
            showMessage(ex);
        }
    }

    private void showMessage(GPCException ex) {
        if (isInited) {
            // Only the exception's code is shown, as "Error:" followed by that code; no other text
            // from the exception is displayed.
            toast.setText("Error:" + ex.getCode());
            toast.show();
        } else {
            Log.w(TAG, "Not Initialized");
        }
    }

    public void show(final String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessage(message);
                }
            });
        } else {
            showMessage(message);
        }
    }

    private void showMessage(String message) {
        if (isInited) {
            toast.setText(message);
            toast.show();
        } else {
            Log.w(TAG, "Not Initialized");
        }
    }
}
