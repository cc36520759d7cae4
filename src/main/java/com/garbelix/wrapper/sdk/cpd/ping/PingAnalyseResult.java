/*
 * Holds one host's ping summary: the last, best, worst and average round-trip time, their standard
 * deviation, and the loss ratio. Each float setter passes its value through FloatExt.formatStyle
 * before storing it. The constructor that takes a loss and setHost store their values unchanged.
 * Fields that are never set stay at 0.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.helper.FloatExt;

public class PingAnalyseResult {

    private float rttLast;
    private float rttBest;
    private float rttWorst;
    private float rttAvg;
    private float rttStDev;
    private float loss;

    private String host;

    public PingAnalyseResult() {
    }

    public PingAnalyseResult(String host) {
        this.host = host;
    }

    public PingAnalyseResult(String host, float loss) {
        this.host = host;
        this.loss = loss;
    }

    public String getHost() {
        return host;
    }

    public float getLoss() {
        return loss;
    }

    public float getRttAvg() {
        return rttAvg;
    }

    public float getRttBest() {
        return rttBest;
    }

    public float getRttLast() {
        return rttLast;
    }

    public float getRttStDev() {
        return rttStDev;
    }

    public float getRttWorst() {
        return rttWorst;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * PingResult.analyse passes a fraction here: for example, 1 lost packet out of 4 gives 0.25
     * before formatting.
     */
    public void setLoss(float loss) {
        this.loss = FloatExt.formatStyle(loss);
    }

    public void setRttAvg(float rttAvg) {
        this.rttAvg = FloatExt.formatStyle(rttAvg);
    }

    public void setRttBest(float rttBest) {
        this.rttBest = FloatExt.formatStyle(rttBest);
    }

    public void setRttLast(float rttLast) {
        this.rttLast = FloatExt.formatStyle(rttLast);
    }

    public void setRttStDev(float rttStDev) {
        this.rttStDev = FloatExt.formatStyle(rttStDev);
    }

    public void setRttWorst(float rttWorst) {
        this.rttWorst = FloatExt.formatStyle(rttWorst);
    }
}
