/*
 * Polls the payment client for purchases on a java.util.Timer and forwards each result to one
 * listener. start runs only once until stop, reads the interval in seconds from PaymentStorage,
 * creates a TransactionQuerier and schedules QueryTask to run at once and then every interval.
 * Each run asks the querier, whose callback returns through onQueriedFinish, which forwards
 * results only while the scheduler runs. updateInterval replaces task and timer with a new period,
 * and stop cancels both and destroys the querier.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.ops.PaymentStorage;
import com.garbelix.wrapper.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.wrapper.sdk.GPCSDKConstant.PaymentType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryPurchasesScheduler implements TransactionQuerier.GPCQueryTransactionListener {
    public static final String TAG = "QueryPurchasesSchedule";

    /**
     * Set by start and cleared by stop; gates both restarting and the forwarding of results.
     */
    public AtomicBoolean isRunning = new AtomicBoolean(false);
    public PaymentStorage intervalConfig;
    public Activity activity;
    public PaymentType paymentType;

    public GPCQueryPurchasesScheduleResultListener resultListener;
    public TransactionQuerier querier;

    public TimerTask queryTask;
    public Timer timer;

    public interface GPCQueryPurchasesScheduleResultListener {
        void onQueryPurchasesScheduleResult(GPCException error, List<GPCPaymentClientPurchase> purchasesForConsume);
    }

    public QueryPurchasesScheduler(Activity activity, PaymentType paymentType) {
        intervalConfig = new PaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    /**
     * isRunning is cleared first, so a query callback that arrives afterwards is dropped in
     * onQueriedFinish.
     */
    public void stop() {
        isRunning.set(false);
        if (queryTask != null) {
            queryTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        queryTask = null;
        timer = null;
        if (querier != null) {
            querier.destroy();
        }

    }

    /**
     * Does nothing before start or after stop. A cancelled Timer or TimerTask can't be scheduled
     * again, hence both are rebuilt. The first run waits a full interval, unlike start: 10 gives
     * 10000 ms before the first query and between later ones. The stored interval is left
     * unchanged.
     */
    public void updateInterval(int newInterval) {
        if (queryTask == null || timer == null) {
            return;
        }
        queryTask.cancel();
        timer.cancel();
        LogUtils.i(TAG, "retryInterval:" + newInterval);
        final int milliseconds = newInterval * 1000;
        queryTask = new QueryTask();
        timer = new Timer();
        timer.schedule(queryTask, milliseconds, milliseconds);
    }

    public void start(final GPCQueryPurchasesScheduleResultListener listener) {
        if (!isRunning.compareAndSet(false, true)) {
            return;
        }
        // Interval in seconds; 30 when none is stored.
        int retryInterval = intervalConfig.getRetryInterval();
        if (retryInterval == 0) {
            retryInterval = 30;
        }
        this.resultListener = listener;
        querier = new TransactionQuerier(activity, paymentType);
        queryTask = new QueryTask();
        timer = new Timer();
        // Delay 0 runs the first query immediately; the period is in milliseconds, so the default
        // 30 gives 30000.
        timer.schedule(queryTask, 0, retryInterval * 1000);
    }

    /**
     * Results are passed on unchanged, error and list alike.
     */
    @Override
    public void onQueriedFinish(GPCException error, List<GPCPaymentClientPurchase> paymentClientPurchases) {
        if (resultListener != null && isRunning.get()) {
            resultListener.onQueryPurchasesScheduleResult(error, paymentClientPurchases);
        }
    }

    /**
     * Runs on the timer thread. Exceptions are caught because one escaping run would cancel the
     * Timer and end all later queries.
     */
    public class QueryTask extends TimerTask {
        @Override
        public void run() {
            try {
                LogUtils.d(TAG, "QueryInventory");
                querier.queryPurchases(QueryPurchasesScheduler.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }

}
