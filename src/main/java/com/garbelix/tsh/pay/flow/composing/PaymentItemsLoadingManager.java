/*
 * Runs at most one load of point-card items at a time. loadItems fetches items from the platform
 * through PaymentCardsLoader; the result is handed to a single-thread executor, which keeps only
 * category 11 items, saves them to the PaymentItemsStore and the cache, and then, when the store
 * asks for it, fetches SKU details through PaymentItemsComposer. Every path ends in
 * onLoadFinished, which informs the ILoadItemsListener and calls resetState to free the slot for
 * the next load. stage records which step is pending. destroy leaves cleanup of composer, timer
 * and executor to the end of a running load.
 */
package com.garbelix.tsh.pay.flow.composing;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentItemsCache;
import com.garbelix.ops.PaymentItemsStore;
import com.garbelix.tsh.pay.bean.GPCGameItem;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;
import com.garbelix.tsh.pay.flow.cache.ITEMS_SOURCE;
import com.garbelix.tsh.pay.flow.listener.ILoadItemsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentItemsLoadingManager implements BasePaymentCardsLoader.GPCPaymentCardsLoadedListener
        , PaymentItemsComposer.GPCPaymentCardsComposedListener {
    public static final String TAG = "PaymentItemsLoadingManager";

    /**
     * Static, so the thread counter is shared by all managers: threads are named "LoadItemsTask
     * #1", "#2" and so on.
     */
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "LoadItems newThread");
            return new Thread(r, "LoadItemsTask #" + counter.getAndIncrement());
        }
    };

    /**
     * True from an accepted loadItems call until resetState; guards against a second load.
     */
    public AtomicBoolean isLoading = new AtomicBoolean(false);
    public boolean hasPendingLoad;
    /**
     * Set once by destroy and never cleared, so a destroyed manager accepts no further load.
     */
    public AtomicBoolean isDestroyed = new AtomicBoolean(false);
    public ILoadItemsListener listener;
    public PaymentItemsStore itemsStore;
    public PaymentCardsLoader cardsLoader;
    public PaymentItemsComposer composer;

    public STAGE stage = STAGE.NONE;

    /**
     * Capacity Integer.MAX_VALUE, so execute queues work behind a busy worker instead of rejecting
     * it.
     */
    public final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    // Single worker thread, so loaded results are handled one at a time. cleanup shuts it down.
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            1, TimeUnit.SECONDS, taskQueue, threadFactory);

    public Timer timer;

    public enum STAGE {
        NONE,
        TO_LOAD_ITEMS_FROM_PLATFORM,
        TO_LOAD_ITEMS_FROM_STORE;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static STAGE[] allStages() {
            return new STAGE[]{NONE, TO_LOAD_ITEMS_FROM_PLATFORM, TO_LOAD_ITEMS_FROM_STORE};
        }
    }

    /**
     * Creating the composer starts its payment client initialisation right away. The store is
     * written by saveItems and read by onLoadFinished.
     */
    public PaymentItemsLoadingManager(Activity activity,
                                      PaymentType paymentType, final String gameCode,
                                      final String serverCode,
                                      final PaymentItemsStore itemsStore) {
        timer = new Timer();
        this.composer = new PaymentItemsComposer(activity, paymentType);
        this.cardsLoader = new PaymentCardsLoader(gameCode, serverCode);
        this.itemsStore = itemsStore;
    }

    /**
     * When the store needs no composing, the load finishes at once with success and the items
     * already saved.
     */
    public void composeIfNeeded() {
        LogUtils.i(TAG, "composeIfNeed");
        if (itemsStore.needsCompose()) {
            stage = STAGE.TO_LOAD_ITEMS_FROM_STORE;
            composer.composeItems(itemsStore.getProductIds(),
                    itemsStore.getSubProductIds(), this);
        } else {
            onLoadFinished(GPCException.noneException());
        }
    }

    /**
     * Synchronized with loadItems and destroy. The listener is skipped once destroyed; if destroy
     * came during the load it skipped cleanup because isLoading was still true, so cleanup runs
     * here instead. resetState comes last so isLoading clears only after the listener has been
     * called.
     */
    public synchronized void onLoadFinished(GPCException exception) {
        LogUtils.i(TAG, "onLoadFinished");
        if (listener != null && !isDestroyed.get()) {
            LogUtils.d(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(exception, itemsStore.getItems());
        }
        if (isDestroyed.get()) {
            cleanup();
        }
        resetState();
    }

    /**
     * Keeps only items whose category is 11; a null or empty input gives a new empty list, never
     * null.
     */
    public final List<GPCGameItem> filterPointCardItems(List<GPCGameItem> from) {
        List<GPCGameItem> to = new ArrayList<>();
        if (from != null && from.size() > 0) {
            for (GPCGameItem gameItem : from) {
                if (gameItem.getCategory() == 11) {
                    to.add(gameItem);
                }
            }
        }
        return to;
    }

    /**
     * Called with consumable items as items and durable items as subItems; setItems receives
     * subItems first, and only subItems are written to the cache.
     */
    public void saveItems(ITEMS_SOURCE src, List<GPCGameItem> items, List<GPCGameItem> subItems) {
        itemsStore.setItemsSource(src);
        itemsStore.setItems(subItems, items);
        PaymentItemsCache.save(subItems);
    }

    /**
     * Returns true only when it started a load; false while another load runs or after destroy.
     */
    public synchronized boolean loadItems(ILoadItemsListener listener) {
        LogUtils.i(TAG, "loadItems");
        if (isLoading.compareAndSet(false, true) && !isDestroyed.get()) {
            this.listener = listener;
            stage = STAGE.TO_LOAD_ITEMS_FROM_PLATFORM;
            loadFromPlatform();
            return true;
        } else {
            LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
            return false;
        }
    }

    public synchronized void destroy() {
        // Only the first call sees true, so cleanup runs at most once from here. destroy waits for
        // a finishing load, so one of the two cleans up.
        boolean destroyedBySelf = isDestroyed.compareAndSet(false, true);
        // A running load cleans up itself when it finishes.
        if (destroyedBySelf && !isLoading.get()) {
            cleanup();
        }
    }

    /**
     * shutdown lets already queued tasks finish but rejects new ones.
     */
    public void cleanup() {
        composer.destroy();
        timer.cancel();
        executor.shutdown();
    }

    /**
     * Clears the listener and frees the loading slot; called at the end of every load.
     */
    public void resetState() {
        this.listener = null;
        stage = STAGE.NONE;
        this.isLoading.set(false);
        this.hasPendingLoad = false;
    }

    /**
     * The loader's callback only queues the work, so result handling runs on the executor thread,
     * not the loader's thread.
     */
    public void loadFromPlatform() {
        LogUtils.d(TAG, "to platform load items");
        BasePaymentCardsLoader.GPCPaymentCardsLoadedListener listener = (exception, loadResult) -> executor.execute(() -> {
            LogUtils.d(TAG, "onPaymentCardsLoaded");
            onPaymentCardsLoaded(exception, loadResult);
        });
        cardsLoader.load(listener);
    }

    /**
     * An error ends the load at once; otherwise consumable and durable items are filtered
     * separately before being saved.
     */
    @Override
    public void onPaymentCardsLoaded(GPCException exception,
                                     BasePaymentCardsLoader.LoadResult result) {
        LogUtils.i(TAG, "onPaymentCardsLoaded");
        if (exception.isOccurred()) {
            onLoadFinished(exception);
        } else {
            saveItems(ITEMS_SOURCE.LOADED_FROM_NETWORK,
                    filterPointCardItems(result.getConsumableItems()),
                    filterPointCardItems(result.getDurableItems())
            );
            composeIfNeeded();
        }
    }

    /**
     * A failed SKU query is still reported as success with noneException: the items saved earlier
     * stand, but no SKU details are stored.
     */
    @Override
    public void onPaymentCardsComposed(GPCException exception,
                                       List<GPCPaymentClientSkuDetails> paymentClientSkuDetailsList) {
        if (exception.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred");
            onLoadFinished(GPCException.noneException());
        } else {
            itemsStore.setSkuDetails(paymentClientSkuDetailsList, true);
            LogUtils.i(TAG, "get item list finish");
            onLoadFinished(exception);
        }
        LogUtils.d(TAG, "compose end");
    }
}
