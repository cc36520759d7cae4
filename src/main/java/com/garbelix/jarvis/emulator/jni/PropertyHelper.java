/*
 * Looks up android.os.SystemProperties.get by reflection on every call and invokes it statically.
 * Off Android, or on any reflection or invocation failure, the catch turns the lookup into an
 * empty result.
 */
package com.garbelix.jarvis.emulator.jni;

import java.lang.reflect.Method;

/**
 * Reads Android system properties; "" when a property is not set or can't be read.
 */
public class PropertyHelper {

    public static String getString(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
