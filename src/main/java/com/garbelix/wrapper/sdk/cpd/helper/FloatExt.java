package com.garbelix.wrapper.sdk.cpd.helper;

/**
 * Rounds reported figures to two decimals.
 */
public class FloatExt {

    /**
     * Rounds at two decimals: 3.14159 becomes 314.159, rounds to 314, then 3.14.
     */
    public static float formatStyle(float value) {
        return Math.round(value * 100f) / 100f;
    }
}
