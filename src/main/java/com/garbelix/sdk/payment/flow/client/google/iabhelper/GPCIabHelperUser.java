/*
 * Base of the store request classes. Each instance builds its own IabHelper, and subclasses wrap
 * every request in whenReady. whenReady runs setup on first use, then calls either the request or
 * the failure callback.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.GPCSDKConstant;

/**
 * Owns a billing helper of its own, set up before the first request; a failed setup is tried again
 * on the next request.
 */
abstract class GPCIabHelperUser {
    protected final IabHelper iabHelper;
    /**
     * Set only from a setup result. It stays false after a failure, so the next whenReady calls
     * startSetup again.
     */
    private boolean ready;

    interface Failure {
        void onFailure(GPCException exception);
    }

    GPCIabHelperUser(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        iabHelper = IabHelperFactory.createIabHelper(activity, paymentType);
    }

    /**
     * Maps an IAB result to the SDK error type, using the numeric response as the code text; for
     * example, a response of 3 becomes code "3". A success maps to noneException.
     */
    static GPCException exception(IabResult result) {
        return result.isSuccess() ? GPCException.noneException() : GPCException.exception("" + result.getResponse());
    }

    protected void whenReady(final Runnable request, final Failure failure) {
        if (ready) {
            request.run();
            return;
        }
        iabHelper.startSetup(result -> {
            ready = result.isSuccess();
            if (ready) {
                request.run();
            } else {
                failure.onFailure(exception(result));
            }
        });
    }

    /**
     * disposeWhenFinished defers disposal until any async operation in progress is done.
     */
    public void destroy() {
        iabHelper.disposeWhenFinished();
    }
}
