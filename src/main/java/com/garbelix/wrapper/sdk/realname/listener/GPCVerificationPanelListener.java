/*
 * A single, argument-free callback the caller implements to learn the panel closed.
 */
package com.garbelix.wrapper.sdk.realname.listener;

/**
 * Told when the real-name verification panel closes.
 */
public interface GPCVerificationPanelListener {
    void onClose();
}
