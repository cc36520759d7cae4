/*
 * Runs network ping commands through a CommandRunner, which the constructor starts right away, so
 * each instance is ready to queue work as soon as it is built. ping builds a Ping command from
 * host, count, timeout and interval, queues it and returns the Ping's id. An anonymous
 * PingCallbackImpl relays each of the four ping events to the caller's callback and drops them
 * when that callback is null. cancel, clear and destroy forward to the runner, and destroy uses
 * shutdownNow. The static DEBUG flag decides whether the helper LogUtils prints any of these log
 * lines.
 */
package com.garbelix.wrapper.sdk.cpd;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.sdk.cpd.helper.LogUtils;
import com.garbelix.wrapper.sdk.cpd.ping.Ping;
import com.garbelix.wrapper.sdk.cpd.ping.PingAnalyseResult;
import com.garbelix.wrapper.sdk.cpd.ping.PingCallback;
import com.garbelix.wrapper.sdk.cpd.ping.PingCallbackImpl;
import com.garbelix.wrapper.sdk.cpd.ping.PingResult;
import com.garbelix.wrapper.sdk.cpd.ping.SinglePackagePingResult;

public class GPCCommandRunner {

    /**
     * Read by the cpd helper LogUtils on every call. While it is false, all i and d log lines in
     * this package are dropped.
     */
    public static boolean DEBUG = false;
    public final static String VERSION = "0.1.0";

    private final static String TAG = "GPCCommandRunner";

    private final CommandRunner commandRunner;

    public GPCCommandRunner() {
        LogUtils.i(TAG, "GPCCommandRunner created");

        this.commandRunner = new CommandRunner();
        // The runner is started before any command can be added through ping.
        this.commandRunner.start();
    }

    public void cancel() {
        LogUtils.i(TAG, "GPCCommandRunner cancel");
        commandRunner.cancel();
    }

    public void clear() {
        LogUtils.i(TAG, "GPCCommandRunner clear");
        commandRunner.clear();
    }

    public void destroy() {
        LogUtils.i(TAG, "GPCCommandRunner destroy");
        commandRunner.shutdownNow();
    }

    public boolean isRunning() {
        LogUtils.i(TAG, "GPCCommandRunner running:" + commandRunner.isRunning());
        return commandRunner.isRunning();
    }

    public long ping(String host, int count, int timeout, int interval, PingCallback callback) {
        LogUtils.i(TAG, "GPCCommandRunner start ping [host]:" + host);
        LogUtils.i(TAG, "GPCCommandRunner start ping [count]:" + count);
        LogUtils.i(TAG, "GPCCommandRunner start ping [timeout]:" + timeout);
        LogUtils.i(TAG, "GPCCommandRunner start ping [interval]:" + interval);

        Ping.Config config = new Ping.Config(host, count, timeout, interval);
        // The adapter lets a null callback be passed without a null check at each event.
        Ping ping = new Ping(config, new PingCallbackImpl() {
            @Override
            public void onPing(long commandId, SinglePackagePingResult pingResult) {
                if (callback != null) {
                    callback.onPing(commandId, pingResult);
                }
            }

            @Override
            public void onPingAnalyzeFinish(long commandId, PingAnalyseResult analyseResult, CommandStatus status) {
                if (callback != null) {
                    callback.onPingAnalyzeFinish(commandId, analyseResult, status);
                }
            }

            @Override
            public void onPingFinish(long commandId, PingResult result, CommandStatus status) {
                if (callback != null) {
                    callback.onPingFinish(commandId, result, status);
                }
            }

            @Override
            public void onPingPrepared(long commandId) {
                if (callback != null) {
                    callback.onPingPrepared(commandId);
                }
            }
        });
        commandRunner.addCommand(ping);
        // The id identifies this command among those queued on the runner.
        return ping.getId();
    }
}
