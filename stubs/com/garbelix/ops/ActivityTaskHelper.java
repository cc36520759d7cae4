// Stand-in for TsH's single-task helper: keeps whether the panel's task is shown, hidden or released.
package com.garbelix.ops;

public class ActivityTaskHelper {
    private static String state = "shown";

    public static void hideTask() {
        state = "hidden";
    }

    public static void showTask() {
        state = "shown";
    }

    public static void releaseTask() {
        state = "released";
    }

    public static String getState() {
        return state;
    }
}
