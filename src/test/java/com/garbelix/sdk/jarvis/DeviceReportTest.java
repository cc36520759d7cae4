package com.garbelix.sdk.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.jarvis.helper.JECHelper;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.unity.UnityMainActivity;
import com.garbelix.testing.Singletons;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.LogHelper;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.utils.common.USDKMetaUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    private UnityMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    @After
    public void dropLoggers() throws Exception {
        Field adapters = JLogUtils.class.getDeclaredField("adapters");
        adapters.setAccessible(true);
        ((List<?>) adapters.get(null)).clear();
        Singletons.drop(LogHelper.class, "lowLogFilter");
        Field loaded = LogUtils.class.getDeclaredField("defaultLogAdaptersLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        LogUtils.setDebugModel(true);
        JLogUtils.setDebugMode(false);
    }

    @Test
    public void deviceReportAndSdkList() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        JSONObject report = JECHelper.value(activity, activity);
        assertEquals("com.syvitia.android.frozenwar", report.getString("app_id"));
        assertEquals("1.11.2", report.getString("app_version_name"));
        assertEquals("128", report.getString("app_version_code"));
        assertEquals(Build.MODEL, report.getString("device_model_name"));
        assertEquals(Build.BRAND, report.getString("device_brand_name"));
        assertEquals("android", report.getString("device_platform_name"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), report.getString("cpu_cores_number"));
        assertEquals(String.valueOf(4L << 30), report.getString("ram_size_number"));
        assertTrue(report.has("onboard_storage_size_number") && report.has("battery_capacity_number"));
        JSONArray logical = new JSONArray(report.getString("screen_logical_resolution_value"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), logical.getString(0));
        assertEquals(2, new JSONArray(report.getString("screen_physical_resolution_value")).length());
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().densityDpi), report.getString("screen_dpi_number"));
        assertTrue(Double.parseDouble(report.getString("screen_size_number")) > 0);
        assertEquals("0", report.getString("screen_cutouts_value"));
        assertEquals(Locale.getDefault().toString(), report.getString("user_locale_identifier"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), report.getString("android_version_code"));
        assertTrue(report.getString("android_is_rooted").matches("[01]"));
        assertTrue(report.has("opengl_es_version_name"));
        assertFalse(JECHelper.value(activity, null).has("screen_cutouts_value"));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertTrue(JECHelper.value(activity, activity).getString("screen_size_number").matches("\\d+\\.\\d\\d"));
        } finally {
            Locale.setDefault(locale);
        }

        JSONArray sdks = new JSONArray(USDKMetaUtil.getSDKMetasStr());
        assertEquals("brateno", sdks.getJSONObject(0).getString("name"));
        assertEquals("v1.29.1", sdks.getJSONObject(0).getString("version"));
        JSONObject byName = USDKMetaUtil.getJson(USDKMetaUtil.getSDKMetas(activity));
        assertEquals("0.1.0", byName.getString("cpd"));
        assertEquals("0.2.0", byName.getString("jarvis-emulator"));
    }

    @Test
    public void logHelperWritesMaskedLinesWhileOpen() throws Exception {
        File log = new File(activity.getCacheDir(), "sdk.log");
        LogHelper.addLogAdapter(activity, log.getPath(), true);
        JLogUtils.i("Login", "access_key=AK123456 token eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiIxIn0.c2lnbmF0dXJl done");
        LogHelper.addLogAdapter(activity, log.getPath(), false);
        JLogUtils.e("Login", "closed", new IllegalStateException("x"));
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).contains("INFO/Login GPCSDK: access_key=**** token eyJ**** done"));

        assertFalse(LogHelper.init(activity, "debug.gpc.log"));
        ShadowSystemProperties.override("debug.gpc.log", "com.syvitia.android.frozenwar");
        assertTrue(LogHelper.init(activity, "debug.gpc.log"));
    }

    @Test
    public void logcatAndFileAdaptersFollowTheirSwitches() throws Exception {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), activity.getPackageName());
        assertTrue(folder.mkdirs() || folder.isDirectory());
        assertTrue(new File(folder, "jarvis_log_open.txt").createNewFile());
        LogHelper.init(activity, "debug.gpc.log");
        LogHelper.init(activity, "debug.gpc.log");
        LogUtils.setDebugModel(false);
        ShadowLog.clear();
        JLogUtils.d("Tag", "hidden debug");
        JLogUtils.w("Tag", "shown warning");
        LogUtils.setDebugModel(true);
        JLogUtils.d("Tag", "shown debug");
        StringBuilder logcat = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tag")) {
            logcat.append(item.msg).append('|');
        }
        assertFalse(logcat.toString().contains("hidden debug"));
        assertTrue(logcat.toString().contains("shown debug"));
        assertEquals(1, logcat.toString().split("shown warning", -1).length - 1);

        Wait.until(() -> {
            File[] logs = folder.listFiles((dir, name) -> name.startsWith("jarvis_log_2"));
            return logs != null && logs.length == 1 && new String(readAll(logs[0])).contains("shown debug");
        });
        File written = folder.listFiles((dir, name) -> name.startsWith("jarvis_log_2"))[0];
        assertTrue(new String(readAll(written)).contains("shown warning"));
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
