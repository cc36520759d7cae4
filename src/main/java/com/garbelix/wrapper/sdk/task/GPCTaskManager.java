package com.garbelix.wrapper.sdk.task;

import android.content.Context;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.GPCExcutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Hands tasks to the central control backend, one HTTP POST each, on the SDK's worker thread. The
 * backend's address is the setting {@code gpc.task.url}; without it tasks are dropped.
 */
public class GPCTaskManager {
    private static final String TAG = "GPCTaskManager";
    public static final String SERVER_URL_SETTING = "gpc.task.url";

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
        HttpURLConnection connection = null;
        try {
            JSONObject task = new JSONObject();
            task.put("business", business);
            task.put("function", function);
            task.put("package", context.getPackageName());
            task.put("data", privateInfo);
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(task.toString().getBytes(StandardCharsets.UTF_8));
            }
            LogUtils.d(TAG, business + "/" + function + " -> HTTP " + connection.getResponseCode());
        } catch (JSONException | java.io.IOException e) {
            LogUtils.e(TAG, "task " + business + "/" + function + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
