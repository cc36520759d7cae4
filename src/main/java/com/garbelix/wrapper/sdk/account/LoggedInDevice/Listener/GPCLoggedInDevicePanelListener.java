/*
 * Has one callback without arguments, so the listener learns only that the panel closed.
 */
package com.garbelix.wrapper.sdk.account.LoggedInDevice.Listener;

/**
 * Told when the logged-in devices panel closes.
 */
public interface GPCLoggedInDevicePanelListener {
    void onClose();
}
