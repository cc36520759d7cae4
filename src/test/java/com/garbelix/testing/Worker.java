/*
 * Runs one callable on a new single-thread executor and blocks until its result is ready. Any
 * failure, including the callable's own exception wrapped in an ExecutionException, becomes an
 * AssertionError. Unlike Wait.until, nothing idles the main looper while it blocks.
 */
package com.garbelix.testing;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, as the game's scripts call blocking SDK methods.
 */
public final class Worker {
    private Worker() {}

    public static <T> T call(Callable<T> work) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // shutdown in finally lets the executor's thread end whether or not the work
            // succeeded.
            executor.shutdown();
        }
    }
}
