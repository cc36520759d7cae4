// Stand-in for the TsH dialog singleton (a Kotlin object reached through INSTANCE).
package com.garbelix.tsh.base;

public enum TSHybridDialogSingleton {
    INSTANCE;

    private final TSHybridDialogImpl dialog = new TSHybridDialogImpl();

    public TSHybridDialogImpl get() {
        return dialog;
    }
}
