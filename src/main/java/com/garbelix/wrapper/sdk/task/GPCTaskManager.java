/*
 * Queues each task on GPCExcutor, whose worker builds a JSON body of business, function, package
 * name and data and posts it with JsonPost. The server URL is read from a JVM system property at
 * send time, so setting it later still reaches tasks not yet sent. Failures are only logged;
 * nothing is retried or reported to the caller.
 */
package com.garbelix.wrapper.sdk.task;

import android.content.Context;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.network.JsonPost;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Hands tasks to the central control backend, one HTTP POST each, on the SDK's worker thread. The
 * backend's address is the setting {@code gpc.task.url}; without it tasks are dropped.
 */
public class GPCTaskManager {
    private static final String TAG = "GPCTaskManager";
    public static final String SERVER_URL_SETTING = "gpc.task.url";

    /**
     * Returns at once; the context is used on the worker thread only for its package name.
     */
    public void addTask(final Context context, final String business, final String function, final JSONObject privateInfo) {
        GPCExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                send(context, business, function, privateInfo);
            }
        });
    }

    private void send(Context context, String business, String function, JSONObject privateInfo) {
        String serverUrl = System.getProperty(SERVER_URL_SETTING);
        if (serverUrl == null || serverUrl.isEmpty()) {
            LogUtils.w(TAG, "no task server set, dropped " + business + "/" + function);
            return;
        }
        try {
            JSONObject task = new JSONObject();
            task.put("business", business);
            task.put("function", function);
            task.put("package", context.getPackageName());
            // A null privateInfo leaves "data" out, since JSONObject.put with null removes the
            // key.
            task.put("data", privateInfo);
            JsonPost.post(serverUrl, task.toString());
            LogUtils.d(TAG, business + "/" + function + " sent");
        } catch (JSONException | IOException e) {
            LogUtils.e(TAG, "task " + business + "/" + function + " failed", e);
        }
    }
}
