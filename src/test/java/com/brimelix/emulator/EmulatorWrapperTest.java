package com.brimelix.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbelix.jarvis.emulator.EmulatorManager;
import com.garbelix.testing.Answer;
import com.garbelix.testing.Singletons;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmulatorWrapperTest {

    @After
    public void quiet() {
        WrapperRegisterCenter.setDebug(false);
        Singletons.drop(WrapperRegisterCenter.class, "instance");
    }

    @Test
    public void emulatorEventsAnswerWithTheChecksOfThisMachine() throws Exception {
        WrapperRegisterCenter center = WrapperRegisterCenter.getInstance();
        Answer<String> replies = new Answer<>();
        center.call("GET_EMULATOR_RESULT", "", replies::add);
        assertTrue(replies.all().isEmpty());

        WrapperRegisterCenter.getInstance().register();
        center.call("GET_EMULATOR_RESULT", "", replies::add);
        JSONObject result = new JSONObject(replies.await()).getJSONObject("data");
        String arch = System.getProperty("os.arch");
        int expectedNative = arch.contains("86") || arch.contains("amd64") ? 1 : arch.contains("arm") || arch.contains("aarch64") ? 0 : -1;
        assertEquals(expectedNative, result.getInt("native"));
        assertTrue(result.getInt("client") == 0 || result.getInt("client") == 1);
        assertEquals(EmulatorManager.getVersion(), result.getString("version"));

        center.call("SET_EMULATOR_DEBUG", "{\"debug\":true}", replies::add);
        assertTrue(new JSONObject(replies.await(2)).getJSONObject("data").getBoolean("debug"));
        assertTrue(EmulatorManager.isDebug() && WrapperRegisterCenter.sDebug);
        center.call("SET_EMULATOR_DEBUG", "debug", replies::add);
        assertEquals(1, new JSONObject(replies.await(3)).getInt("code"));
    }
}
