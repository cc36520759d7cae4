package com.garbelix.wrapper.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writes a mail with the user's choice of mail app.
 */
public class EmailUtils {

    public static void sendEmailWithAllApps(Context context, String email, String subject, String body, String cc) {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        if (cc != null && !cc.isEmpty()) {
            mail.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        context.startActivity(Intent.createChooser(mail, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
