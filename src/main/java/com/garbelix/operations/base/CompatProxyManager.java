/*
 * Exposes one eagerly created shared instance. Its getProxy reads OperationsSDK's proxy afresh on
 * every call, so it never holds a stale copy and reflects any later change.
 */
package com.garbelix.operations.base;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.compact.OperationsCompatProxy;

/**
 * The game's proxy, as it was handed to the operations SDK; null before the game set one.
 */
public class CompatProxyManager {
    private static final CompatProxyManager instance = new CompatProxyManager();

    public static CompatProxyManager sharedInstance() {
        return instance;
    }

    public OperationsCompatProxy getProxy() {
        return OperationsSDK.sharedInstance().getProxy();
    }
}
