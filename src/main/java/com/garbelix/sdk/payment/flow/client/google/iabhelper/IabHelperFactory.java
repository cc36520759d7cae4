/*
 * Picks the store package name a new IabHelper is built with, from the payment type alone.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.garbelix.wrapper.sdk.GPCSDKConstant;

/**
 * An in-app billing v3 helper bound to the store app of the payment type: Bazaar's, or Google
 * Play's for every other type.
 */
public class IabHelperFactory {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    public static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";

    /**
     * Only PaymentType.BAZAAR selects BAZAAR_PACKAGE; every other type, including any added later,
     * gets GOOGLE_PLAY_PACKAGE. Each call makes a new helper.
     */
    public static IabHelper createIabHelper(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        return new IabHelper(activity, paymentType == GPCSDKConstant.PaymentType.BAZAAR ? BAZAAR_PACKAGE : GOOGLE_PLAY_PACKAGE);
    }
}
