/*
 * Holds one echo's sequence number, status, delay and TTL; the constructor is package-private, so
 * only the ping package creates these.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;

/**
 * One echo request: answered (with its delay in ms and the reply's TTL) or timed out.
 */
public class SinglePackagePingResult {
    final int sequence;
    final CommandStatus status;
    /**
     * For a timed-out echo, both delay and TTL are 0.
     */
    float delay;
    int TTL;

    SinglePackagePingResult(int sequence, CommandStatus status, float delay, int ttl) {
        this.sequence = sequence;
        this.status = status;
        this.delay = delay;
        this.TTL = ttl;
    }

    public int getSequence() {
        return sequence;
    }

    public CommandStatus getStatus() {
        return status;
    }

    public float getDelay() {
        return delay;
    }

    public int getTTL() {
        return TTL;
    }
}
