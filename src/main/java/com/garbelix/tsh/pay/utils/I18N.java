/*
 * Looks up a shop text by key for the given game through the localization helper, using the
 * application context from ModulesManager.
 */
package com.garbelix.tsh.pay.utils;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.module.operations.internal.GPCLocalizationHelper;

/**
 * The shop's texts in the game's language, from the localised tips.
 */
public class I18N {

    public static String getString(String gameId, String key) {
        return GPCLocalizationHelper.localStringByKey(ModulesManager.getContext(), gameId, key);
    }
}
