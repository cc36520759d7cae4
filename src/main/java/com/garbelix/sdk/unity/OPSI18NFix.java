/*
 * Registers a language for a game with the Operations SDK's I18N store, deriving the locale from
 * the game id. A valid id has 10 or 11 characters. Its characters at zero-based indexes 4 and 5
 * form a two-digit code, which is looked up in the private enum's table.
 */
package com.garbelix.sdk.unity;

import android.text.TextUtils;

import com.garbelix.i18n.I18NItem;
import com.garbelix.operations.OperationsSDK;

public class OPSI18NFix {

    public static void fixI18N(String gameIdString){

        String languageString = I18NFixHelper.getLocaleByGameId(gameIdString);
        OperationsSDK.sharedInstance().getI18N().add(gameIdString, languageString);

    }

    private enum I18NFixHelper {
        EN("01", "en"),
        TW("02", "zh-rTW"),
        DE("05", "de"),
        FR("06", "fr"),
        RU("07", "ru"),
        JP("08", "ja"),
        ES("09", "es"),
        TH("10", "th"),
        ID("11", "in-rID"),
        IT("12", "it"),
        KO("13", "ko"),
        VN("39", "vi"),
        TR("16", "tr-rTR"),
        ARB("18", "ar"),
        CN("19", "zh-rCN"),
        PT("22", "pt"),
        UA("24", "uk-rUA");


        private String code;
        private String locale;

        I18NFixHelper(String code, String locale) {
            this.code = code;
            this.locale = locale;
        }

        private static String getLocaleByCode(String code) {
            for (I18NFixHelper item : values()) {
                if (item.code.equals(code)) {
                    return item.locale;
                }
            }
            // Codes not in the table fall back to EN's locale, en.
            return EN.locale;
        }

        /**
         * Example: for a 10-character id whose characters at indexes 4 and 5 are 08, the code is
         * 08 and the locale is ja. A null, empty or wrongly sized id returns the I18NItem.EN
         * locale instead, and the length check makes the substring below always in range.
         */
        public static String getLocaleByGameId(String gameId) {
            if (!verifyGameId(gameId)) {
                return I18NItem.EN.getLocale();
            }

            String code = gameId.substring(4, 6);
            return getLocaleByCode(code);

        }

        private static boolean verifyGameId(String gameId) {
            if (TextUtils.isEmpty(gameId)) return false;
            return gameId.length() == 10 || gameId.length() == 11;
        }

        public String getCode() {
            return code;
        }

        public String getLocale() {
            return locale;
        }
    }
}
