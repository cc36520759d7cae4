/*
 * Plain public-field holder; any field may be null unless the poster sets it.
 */
package com.garbelix.wrapper.sdk.bridge;

import java.util.Map;

/**
 * One bridge notification: its name, its parameters and an extended payload.
 */
public class GPCBridgeNotification {
    public String name;
    public Map<String, String> param;
    public Map<String, Object> extend;
}
