/*
 * Turns one load of payment items into a single call on a GPCPaymentCardsLoadedListener.
 * Subclasses start the load in load; createCallback wraps the listener in a LoadCallback, which
 * receives onPaymentItemsLoadFinished and either passes the result on or sorts the error by code
 * into auth, server or other. Each error branch wraps the original in a new exception with its own
 * code and gives the listener a null result. On success the listener gets a noneException and a
 * LoadResult holding new lists copied from the items result.
 */
package com.garbelix.tsh.pay.flow.composing;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentItemsResult;
import com.garbelix.ops.PaymentServiceFactory;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PaymentService;

import java.util.ArrayList;

public abstract class BasePaymentCardsLoader {
    public static final String TAG = "BasePaymentCardsLoader";

    public String gameCode;
    public String serverCode;
    public PaymentService paymentService;

    public BasePaymentCardsLoader(String gameCode, String serverCode) {
        paymentService = PaymentServiceFactory.getPaymentService();
        this.gameCode = gameCode;
        this.serverCode = serverCode;
    }

    /**
     * Implementations report the outcome to listener; createCallback supplies the adapter from the
     * service callback to that listener.
     */
    public abstract void load(final GPCPaymentCardsLoadedListener listener);

    /**
     * Splits a finished load into four hooks: one for success and three error groups chosen by
     * dispatchError.
     */
    public abstract static class LoadCallback implements PaymentItemsAndUserLimitListener {
        public abstract void onAuthError(GPCException error);
        public abstract void onLoaded(PaymentItemsResult itemsResult);
        public abstract void onServerError(GPCException error);
        public abstract void onOtherError(GPCException error);

        // Routes a failed load to the callback matching its error code; an unreadable code counts as 0.
        public final void dispatchError(GPCException gpcException) {
            int errCode;
            try {
                errCode = gpcException.getCodeInteger();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                errCode = 0;
            }

            // Codes 4000 and 6000 go to onAuthError, 5000 and 5001 to onServerError, and every
            // other code, including the 0 used when the code can't be read, to onOtherError. For
            // example, a code of 5001 reaches onServerError.
            if (errCode == 4000 || errCode == 6000) {
                onAuthError(gpcException);
            } else if (errCode == 5000 || errCode == 5001) {
                onServerError(gpcException);
            } else {
                onOtherError(gpcException);
            }
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException e, PaymentItemsResult itemsResult) {
            // The error is checked first, so itemsResult is only read when no error occurred; e
            // itself must not be null.
            if (e.isOccurred()) {
                dispatchError(e);
            } else {
                onLoaded(itemsResult);
            }
        }
    }

    public static class LoadResult {

        public ArrayList<GPCGameItem> consumableItems;
        public ArrayList<GPCGameItem> durableItems;
        public int totalCount;

        public LoadResult(ArrayList<GPCGameItem> consumableItems, ArrayList<GPCGameItem> durableItems, int totalCount) {
            this.consumableItems = consumableItems;
            this.durableItems = durableItems;
            this.totalCount = totalCount;
        }

        public ArrayList<GPCGameItem> getDurableItems() {
            return durableItems;
        }

        public ArrayList<GPCGameItem> getConsumableItems() {
            return consumableItems;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    public interface GPCPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(GPCException exception, LoadResult loadResult);
    }

    /**
     * Each call returns a new adapter bound to listener; the listener is called exactly once per
     * finished load, with either a result or an error, never both.
     */
    public LoadCallback createCallback(final GPCPaymentCardsLoadedListener listener) {
        return new LoadCallback() {
            @Override
            public void onAuthError(GPCException error) {
                // The original error is kept as the underlying exception, so its code stays
                // reachable from the new one.
                listener.onPaymentCardsLoaded(GPCException.exception("220101", "32").underlyingException(error), null);
            }

            @Override
            public void onLoaded(PaymentItemsResult itemsResult) {
                // The copy constructors need non-null collections, so getConsumableItems and
                // getDurableItems must not return null here.
                ArrayList<GPCGameItem> consumableList = new ArrayList<>(itemsResult.getConsumableItems());
                ArrayList<GPCGameItem> durableList = new ArrayList<>(itemsResult.getDurableItems());
                LoadResult result = new LoadResult(consumableList, durableList, itemsResult.getTotalCount());
                listener.onPaymentCardsLoaded(GPCException.noneException(), result);
            }

            @Override
            public void onServerError(GPCException error) {
                listener.onPaymentCardsLoaded(GPCException.exception("220102", "20").underlyingException(error), null);
            }

            @Override
            public void onOtherError(GPCException error) {
                listener.onPaymentCardsLoaded(GPCException.exception("220103", "20").underlyingException(error), null);
            }
        };
    }
}
