package com.garbelix.wrapper.util.backgroundcheck;

/**
 * Holds the number of activities that are started and not yet stopped.
 */
public class SDKActivityStatistics {
    private static SDKActivityStatistics instance;
    private int count;

    public static synchronized SDKActivityStatistics sharedInstance() {
        if (instance == null) {
            instance = new SDKActivityStatistics();
        }
        return instance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
