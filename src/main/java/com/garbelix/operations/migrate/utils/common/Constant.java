/*
 * Exposes the legacy field names through one shared DeprecatedField instance, reached as
 * Constant.DEPRECATED_FIELD. Each getter returns a fixed string and holds no state.
 */
package com.garbelix.operations.migrate.utils.common;

/**
 * Names of legacy stored fields.
 */
public class Constant {
    public static final DeprecatedField DEPRECATED_FIELD = new DeprecatedField();

    public static class DeprecatedField {
        /**
         * The legacy user-id key is kept hidden in the SDK and is not part of this build.
         */
        public String getP6() {
            return "";
        }
    }
}
