/*
 * Implements every PingCallback method as empty, so a subclass overrides only the events it needs,
 * such as onPingFinish for the whole result. All of them run on the thread that calls Ping.run.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;

/**
 * A ping callback that ignores everything; override what is needed.
 */
public class PingCallbackImpl implements PingCallback {
    @Override
    public void onPingPrepared(long commandId) {
    }

    @Override
    public void onPing(long commandId, SinglePackagePingResult pingResult) {
    }

    @Override
    public void onPingFinish(long commandId, PingResult result, CommandStatus status) {
    }

    @Override
    public void onPingAnalyzeFinish(long commandId, PingAnalyseResult analyseResult, CommandStatus status) {
    }
}
