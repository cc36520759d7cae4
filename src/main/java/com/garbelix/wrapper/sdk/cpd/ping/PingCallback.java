/*
 * Callbacks arrive in order: prepared, one onPing per parsed echo, then finish and analysis with
 * the same status; every callback carries the ping's id.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;

/**
 * Told a ping's progress: prepared, each echo, the whole result and its analysis.
 */
public interface PingCallback {
    void onPingPrepared(long commandId);

    void onPing(long commandId, SinglePackagePingResult pingResult);

    void onPingFinish(long commandId, PingResult result, CommandStatus status);

    void onPingAnalyzeFinish(long commandId, PingAnalyseResult analyseResult, CommandStatus status);
}
