/*
 * Thin entry point for dialogs that forwards the given content view to the shared
 * AndroidBug5497Workaround.assistView.
 */
package com.garbelix.sdk.survey.utils;

import android.view.View;

import com.garbelix.wrapper.sdk.utils.common.AndroidBug5497Workaround;

/**
 * Keeps a full-screen dialog's content above the soft keyboard.
 */
public class AndroidBug5497WorkaroundDialog {

    public static void assistDialog(View content) {
        AndroidBug5497Workaround.assistView(content);
    }
}
