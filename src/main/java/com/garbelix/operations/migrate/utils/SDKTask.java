/*
 * Each instance owns a single worker thread, so tasks submitted to it run one at a time in
 * submission order. The returned Future yields the task's result or its exception.
 */
package com.garbelix.operations.migrate.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work on its own background thread, so a caller on the main thread can wait for it.
 */
public class SDKTask {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
