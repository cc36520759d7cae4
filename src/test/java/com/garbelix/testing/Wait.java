/*
 * Polls a condition every 20 ms for up to 10 seconds and idles the main looper before each check,
 * so until(() -> true) is a single idle pass. A condition that never holds fails the test with
 * "timed out".
 */
package com.garbelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that other threads finish, running what they post to the main thread meanwhile.
 */
public final class Wait {
    private Wait() {}

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The check comes after the idle, so results that callbacks post to the main thread
            // are seen in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
