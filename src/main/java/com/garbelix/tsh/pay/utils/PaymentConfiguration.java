/*
 * Keeps one lazily created payment configuration whose price tag text getter returns an explicitly
 * set value when it is non-empty. Otherwise it falls back to the localized "buy" string for the
 * current proxy's game id. The setter and getter are synchronized on the instance.
 */
package com.garbelix.tsh.pay.utils;

import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;

public class PaymentConfiguration  implements PaymentLocalize {
    public static PaymentConfiguration instance;

    public static void resetInstance() {
        instance = null;
    }

    public static PaymentConfiguration getInstance() {
        if (instance == null) {
            instance = new PaymentConfiguration();
        }
        return instance;
    }

    protected String gameItemDefaultPriceTagText;

    public synchronized void setGameItemDefaultPriceTagText(String gameItemDefaultPriceTagText) {
        this.gameItemDefaultPriceTagText = gameItemDefaultPriceTagText;
    }

    @Override
    public synchronized String getGameItemDefaultPriceTagText() {
        if (!TextUtils.isEmpty(gameItemDefaultPriceTagText)){
            return gameItemDefaultPriceTagText;
        }

        // With no proxy registered there is no game id to look up, so the stored value is returned
        // as it is, null or empty.
        if(CompatProxyManager.sharedInstance().getProxy()==null) return gameItemDefaultPriceTagText;
        return I18N.getString(CompatProxyManager.sharedInstance().getProxy().getGameId(), "buy");
    }
}
