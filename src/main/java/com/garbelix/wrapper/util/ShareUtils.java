package com.garbelix.wrapper.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text with the user's choice of app.
 */
public class ShareUtils {

    public static void share(Context context, String email, String subject, String body) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(share, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
