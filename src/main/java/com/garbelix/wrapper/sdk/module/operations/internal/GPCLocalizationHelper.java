/*
 * Turns a language choice into a string looked up by key from a JSON asset table. The language
 * comes from a custom override if one is set, otherwise from two digits of a game id (codes that
 * aren't listed, and bad ids, give "en"). getFileName maps that language to an asset path,
 * getTipsFromCache reads the file once per language into a static map, and getTipFromAssets picks
 * one key out of it. setGameId and SetCustomLanguage set the static state that getLanguage and
 * isArabic read. localStringByKey reads neither: it works only from the game id passed to it.
 */
package com.garbelix.wrapper.sdk.module.operations.internal;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class for gpc localization helper.
 */
public class GPCLocalizationHelper {
    private static final String TAG = "GPCLocalizationHelper";
    /**
     * An empty string means no override; null is treated the same way by getLanguage.
     */
    private static String customLanguage = "";

    /**
     * Stays null until setGameId is called, and a null id makes getLanguage return "en".
     */
    private static String gameId;

    public static void SetCustomLanguage(String value) {
        customLanguage = value;
    }

    /**
     * Gets tip file name.
     *
     * @param language language
     * @return tip file name
     */
    private static String getFileName(String language) {
        String fileName = "guideline-localization/tips/strings.json";
        // Covers "en", null and any tag not listed below by keeping the default path. Asset folder
        // names don't always match the tag, for example "kr" reads tips-ko and "id" reads
        // tips-in-rID. This table and the one in getLanguageName must name the same tags.
        if (TextUtils.equals(language, "en")) {
            fileName = "guideline-localization/tips/strings.json";
        } else {
            if (TextUtils.equals(language, "zh-Hant")) {
                fileName = "guideline-localization/tips-zh-rTW/strings.json";
            } else if (TextUtils.equals(language, "de")) {
                fileName = "guideline-localization/tips-de/strings.json";
            } else if (TextUtils.equals(language, "fr")) {
                fileName = "guideline-localization/tips-fr/strings.json";
            } else if (TextUtils.equals(language, "ru")) {
                fileName = "guideline-localization/tips-ru/strings.json";
            } else if (TextUtils.equals(language, "ja")) {
                fileName = "guideline-localization/tips-ja/strings.json";
            } else if (TextUtils.equals(language, "es")) {
                fileName = "guideline-localization/tips-es/strings.json";
            } else if (TextUtils.equals(language, "th")) {
                fileName = "guideline-localization/tips-th/strings.json";
            } else if (TextUtils.equals(language, "id")) {
                fileName = "guideline-localization/tips-in-rID/strings.json";
            } else if (TextUtils.equals(language, "it")) {
                fileName = "guideline-localization/tips-it/strings.json";
            } else if (TextUtils.equals(language, "kr")) {
                fileName = "guideline-localization/tips-ko/strings.json";
            } else if (TextUtils.equals(language, "my")) {
                fileName = "guideline-localization/tips-ms-rMY/strings.json";
            } else if (TextUtils.equals(language, "vi")) {
                fileName = "guideline-localization/tips-vi/strings.json";
            } else if (TextUtils.equals(language, "tr")) {
                fileName = "guideline-localization/tips-tr-rTR/strings.json";
            } else if (TextUtils.equals(language, "ar")) {
                fileName = "guideline-localization/tips-ar/strings.json";
            } else if (TextUtils.equals(language, "zh-Hans")) {
                fileName = "guideline-localization/tips-zh-rCN/strings.json";
            } else if (TextUtils.equals(language, "pt")) {
                fileName = "guideline-localization/tips-pt/strings.json";
            } else if (TextUtils.equals(language, "uk")) {
                fileName = "guideline-localization/tips-uk-rUA/strings.json";
            }
        }
        return fileName;
    }

    /**
     * Gets language.
     *
     * @return language
     */
    public static String getLanguage() {
        // A non-empty override wins even when it isn't a tag that getFileName knows.
        if (customLanguage != null && customLanguage.length() > 0) {
            return customLanguage;
        }
        return getLanguageName(gameId);
    }

    /**
     * Gets language name.
     *
     * @param gameId game id
     * @return language name
     */
    public static String getLanguageName(String gameId) {
        // Only the id's length is checked, to 10 or 11 characters, which also keeps the substring
        // below in range.
        if (!isCorrectGameId(gameId)) {
            return "en";
        }
        String language = "en";
        // The 5th and 6th characters hold the code; for "ABCD081234" this gives "08", which maps
        // to "ja".
        String languageCode = gameId.substring(4, 6);
        LogUtils.i(TAG, "languageCode:" + languageCode);
        if (TextUtils.equals(languageCode, "01")) {
            language = "en";
        } else if (TextUtils.equals(languageCode, "02")) {
            language = "zh-Hant";
        } else if (TextUtils.equals(languageCode, "05")) {
            language = "de";
        } else if (TextUtils.equals(languageCode, "06")) {
            language = "fr";
        } else if (TextUtils.equals(languageCode, "07")) {
            language = "ru";
        } else if (TextUtils.equals(languageCode, "08")) {
            language = "ja";
        } else if (TextUtils.equals(languageCode, "09")) {
            language = "es";
        } else if (TextUtils.equals(languageCode, "10")) {
            language = "th";
        } else if (TextUtils.equals(languageCode, "11")) {
            language = "id";
        } else if (TextUtils.equals(languageCode, "12")) {
            language = "it";
        } else if (TextUtils.equals(languageCode, "13")) {
            language = "kr";
        } else if (TextUtils.equals(languageCode, "14")) {
            language = "my";
        } else if (TextUtils.equals(languageCode, "15")) {
            language = "vi";
        } else if (TextUtils.equals(languageCode, "16")) {
            language = "tr";
        } else if (TextUtils.equals(languageCode, "18")) {
            language = "ar";
        } else if (TextUtils.equals(languageCode, "19")) {
            language = "zh-Hans";
        } else if (TextUtils.equals(languageCode, "22")) {
            language = "pt";
        } else if (TextUtils.equals(languageCode, "24")) {
            language = "uk";
        }
        // Codes that aren't listed, such as "03", fall through and give "en".
        return language;
    }

    /**
     * Gets tip from assets.
     *
     * @param content content
     * @param key     key
     * @return tip from assets
     */
    private static String getTipFromAssets(String content, String key) {
        String text = "";
        try {
            JSONObject obj = new JSONObject(content);
            // Any failure is logged and gives "": unparsable content (including null content left
            // by a failed read) or a missing or non-string key.
            text = obj.getString(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return text;
    }

    /**
     * Holds file text keyed by language, not by file name, so each tag must always map to the same
     * asset.
     */
    private static HashMap<String, String> tipsCache = new HashMap<>();

    /**
     * Gets tips from cache.
     *
     * @param context context
     * @param fileName file name
     * @param language language
     * @return tips from cache.
     */
    private static String getTipsFromCache(Context context, String fileName, String language) {
        String content = tipsCache.get(language);
        // A missing entry or an empty cached text leads to reading the asset again, so an empty
        // file is read on every call.
        if (TextUtils.isEmpty(content)) {
            StringBuilder stringBuilder = new StringBuilder("");
            try {
                InputStream inputStream = context.getAssets().open(fileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                // readLine drops line breaks, so lines are joined directly; JSON needs no newlines
                // between tokens.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();
                content = stringBuilder.toString();
                // Stored only after a full successful read; on failure nothing is cached, and
                // content stays whatever the map held (null or "").
                tipsCache.put(language, content);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return content;
    }

    /**
     * Returns language is ARABIC or not.
     *
     * @return true if the language is ARABIC. Otherwise, return false
     */
    public static boolean isArabic() {
        // True when the override is "ar" or, with no override, when the stored game id carries
        // code "18".
        if (TextUtils.equals(getLanguage(), "ar")) {
            return true;
        }
        return false;
    }

    /**
     * Is correct or not.
     *
     * @param gameId game id
     * @return true if the game id is correct. Otherwise, return false
     */
    private static boolean isCorrectGameId(String gameId) {
        boolean suc = false;
        if (!TextUtils.isEmpty(gameId)) {
            // Length is the only check; the characters themselves are never checked.
            if (gameId.length() == 10 || gameId.length() == 11) {
                suc = true;
            }
        }

        return suc;
    }

    /**
     * Gets a string by key.
     *
     * @param context context
     * @param gameId game id
     * @param key key
     * @return a string by key.
     */
    public static String localStringByKey(Context context, String gameId, String key) {
        // Both calls get the same tag from the same id, so the cache key always matches the file
        // that was read.
        String fileName = getFileName(GPCLocalizationHelper.getLanguageName(gameId));
        String content = getTipsFromCache(context, fileName,
                GPCLocalizationHelper.getLanguageName(gameId));
        return getTipFromAssets(content, key);
    }

    public static void setGameId(String gameId) {
        // Has an effect only while no custom language is set.
        GPCLocalizationHelper.gameId = gameId;
    }
}
