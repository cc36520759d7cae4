/*
 * Runs queued Ping commands on one dedicated worker thread, taking them from an unbounded blocking
 * queue in the order they were added. The worker blocks in take() while the queue is empty and
 * records the running command in current, which isRunning and cancel read from other threads.
 * start must be called once before anything runs; starting the same thread twice throws.
 */
package com.garbelix.wrapper.sdk.cpd;

import com.garbelix.wrapper.sdk.cpd.helper.LogUtils;
import com.garbelix.wrapper.sdk.cpd.ping.Ping;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the queued commands one at a time, in order, on its own thread.
 */
public class CommandRunner {
    private static final String TAG = "CommandRunner";
    private final BlockingQueue<Ping> queue = new LinkedBlockingQueue<>();
    private final Thread worker = new Thread(this::loop, "GPC-CommandRunner");
    private volatile Ping current;

    public void start() {
        worker.start();
    }

    public void addCommand(Ping ping) {
        queue.add(ping);
    }

    private void loop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Ping next = queue.take();
                current = next;
                try {
                    next.run();
                } catch (RuntimeException e) {
                    LogUtils.i(TAG, "command failed: " + e);
                } finally {
                    current = null;
                }
            }
        } catch (InterruptedException e) {
            LogUtils.i(TAG, "command runner stopped");
        }
    }

    public boolean isRunning() {
        return current != null;
    }

    /** Stops the command that runs now; the queued ones still run. */
    public void cancel() {
        // current is read once, so it can't turn null between the check and the cancel.
        Ping running = current;
        if (running != null) {
            running.cancel();
        }
    }

    /** Drops the commands that haven't started. */
    public void clear() {
        queue.clear();
    }

    /** Drops the queue, stops the running command and the thread. */
    public void shutdownNow() {
        // The queue is cleared first, so nothing waiting starts once the running command is
        // cancelled.
        clear();
        cancel();
        worker.interrupt();
    }
}
