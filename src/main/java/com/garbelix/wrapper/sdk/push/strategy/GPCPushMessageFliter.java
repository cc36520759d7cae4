/*
 * Takes the built-in verdict as show and returns whether the message is shown.
 */
package com.garbelix.wrapper.sdk.push.strategy;

/**
 * Decides whether a push message that passed the built-in checks is shown.
 */
public interface GPCPushMessageFliter {
    boolean canShow(boolean show);
}
