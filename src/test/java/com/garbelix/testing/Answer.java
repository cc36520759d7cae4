/*
 * Keeps its list under the object's lock so listener threads can add while the test reads. all()
 * hands out a copy, and await polls through Wait.until, which also runs main-thread tasks. Counts
 * are totals since creation, not since the last await.
 */
package com.garbelix.testing;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a listener is called with, and waits for it.
 */
public final class Answer<T> {
    private final List<T> values = new ArrayList<>();

    public synchronized void add(T value) {
        values.add(value);
    }

    public synchronized List<T> all() {
        return new ArrayList<>(values);
    }

    /** Waits until the listener was called at least {@code count} times; returns the last value. */
    public T await(int count) {
        Wait.until(() -> all().size() >= count);
        List<T> got = all();
        // Returns the newest value, so await(n) after more than n calls gives the latest value,
        // not the n-th.
        return got.get(got.size() - 1);
    }

    public T await() {
        return await(1);
    }
}
