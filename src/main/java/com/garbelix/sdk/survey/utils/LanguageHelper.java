/*
 * Normalises a locale-style tag and maps it to one of the survey's language codes.
 */
package com.garbelix.sdk.survey.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The survey's language for a language tag: "zh-CN" or "zh-TW" for Chinese, else the language
 * code when the survey is translated into it, else "en".
 */
public class LanguageHelper {
    private static final List<String> TRANSLATED = Arrays.asList("en", "ja", "ko", "de", "fr", "es", "pt", "ru", "th", "vi", "it", "tr", "ar");

    public static String getCurrentLanguageByMapping(Context context, String lang) {
        // Underscores become hyphens and case is dropped, so zh_Hant_TW and ZH-tw are handled
        // alike. A null lang throws.
        String tag = lang.replace('_', '-').toLowerCase(Locale.US);
        if (tag.startsWith("zh")) {
            // Any zh tag with tw, hk or hant anywhere picks traditional, so zh-hk gives zh-TW;
            // plain zh or zh-sg gives zh-CN.
            return tag.contains("tw") || tag.contains("hk") || tag.contains("hant") ? "zh-TW" : "zh-CN";
        }
        String language = tag.split("-")[0];
        // Only the primary subtag counts, so pt-BR gives pt and nl-NL gives en.
        return TRANSLATED.contains(language) ? language : "en";
    }
}
