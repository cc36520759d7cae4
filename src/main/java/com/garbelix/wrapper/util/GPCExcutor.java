package com.garbelix.wrapper.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker: runs each task on one shared thread, in the order given.
 */
public class GPCExcutor implements Executor {
    private static GPCExcutor instance;
    private final ExecutorService service = Executors.newSingleThreadExecutor();

    public static synchronized GPCExcutor instance() {
        if (instance == null) {
            instance = new GPCExcutor();
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        service.execute(command);
    }
}
