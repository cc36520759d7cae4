/*
 * Keeps one replacement object per class in a static map that every caller shares. Both methods
 * lock on the class, so sets and gets from different threads don't interleave.
 */
package com.garbelix.sdk.utils.factory;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets an object stand in for a factory's default implementation of a type: when one is set,
 * the factory hands it out instead.
 */
public class ModuleBaseFactory {
    private static final Map<Class<?>, Object> spies = new HashMap<>();

    public static synchronized <T> void setSpyObject(Class<T> type, T spy) {
        // Passing null removes the entry, so getSpyObject returns null again.
        if (spy == null) {
            spies.remove(type);
        } else {
            spies.put(type, spy);
        }
    }

    public static synchronized <T> T getSpyObject(Class<T> type) {
        // type.cast checks the stored object against type; with nothing stored it returns null.
        return type.cast(spies.get(type));
    }
}
