/*
 * Registers a global layout listener on a content view. Whenever the visible window height
 * changes, it sets the content's height to that height or back to MATCH_PARENT.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-screen dialog does not shrink for the soft keyboard; this resizes its content to the part
 * of the window the keyboard leaves visible, and back when the keyboard goes.
 */
public class AndroidBug5497Workaround {
    private final View content;
    /**
     * Starts at 0, so the first layout always runs the resize check.
     */
    private int usableHeightPrevious;

    public static void assistDialog(Dialog dialog) {
        FrameLayout frame = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the first child of the content frame is resized; an empty frame gets no listener.
        if (frame != null && frame.getChildCount() > 0) {
            assistView(frame.getChildAt(0));
        }
    }

    /**
     * The same for a dialog's content view.
     */
    public static void assistView(View content) {
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeContent);
    }

    private void possiblyResizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // The keyboard counts as shown when it covers over a quarter of the root height, e.g.
            // root 2000 and visible 1200 leave 800 > 500, so height becomes 1200.
            params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
