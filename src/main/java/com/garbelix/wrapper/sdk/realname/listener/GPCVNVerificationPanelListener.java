/*
 * A single callback, with no arguments, for the Vietnamese panel closing.
 */
package com.garbelix.wrapper.sdk.realname.listener;

/**
 * Told when the Vietnamese real-name verification panel closes.
 */
public interface GPCVNVerificationPanelListener {
    void onClose();
}
