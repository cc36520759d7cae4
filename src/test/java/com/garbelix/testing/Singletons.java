/*
 * Sets a static field to null through reflection. A missing name or a final field becomes an
 * AssertionError, so a renamed field fails the test loudly. An instance field gets a
 * NullPointerException from set(null, null), and that escapes uncaught.
 */
package com.garbelix.testing;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for all test classes, so process-wide singletons outlive a
 * test. Tests that change one drop it afterwards, as a new process would start without it.
 */
public final class Singletons {
    private Singletons() {}

    public static void drop(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
