/*
 * Holds the per-packet results of one ping run and derives delay and loss statistics from them. A
 * packet is valid only if it is non-null, its status is CMD_STATUS_SUCCESSFUL and its delay is
 * non-zero; every other entry, nulls included, counts as lost. isSuccessful needs a non-empty
 * targetIp and at least one valid packet. Each delay, loss and deviation method returns 0 when it
 * fails, and analyse returns null, which also keeps their divisions by the valid count above zero.
 * analyse works out all values in its own passes, while analyseLazy calls each per-metric method,
 * so each one rescans the list.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import android.text.TextUtils;
import android.util.Log;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.sdk.cpd.helper.FloatExt;

import java.util.ArrayList;
import java.util.List;

public class PingResult {

    private String targetIp;
    private long timestamp;

    private String targetHost;

    /**
     * The list is created once in the constructor and never replaced. setPingPackages clears it or
     * appends to it, and getPingPackages returns this same list.
     */
    private List<SinglePackagePingResult> pingPackages;

    protected PingResult(String targetHost, String targetIp, long timestamp) {
        this.targetHost = targetHost;
        this.targetIp = targetIp;
        this.timestamp = timestamp;
        pingPackages = new ArrayList<>();
    }

    /**
     * 是否有ping结果
     *
     * @return 是否有ping结果
     */
    private boolean isExistValidResult() {
        if (pingPackages != null && pingPackages.size() > 0) {
            for (SinglePackagePingResult result : pingPackages) {
                if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                        && result.delay != 0f) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the TTL of the first valid packet, or 0 when there is none. It does not check
     * targetIp, so it can return a TTL even when isSuccessful is false.
     */
    public int accessTTL() {
        for (SinglePackagePingResult result : pingPackages) {
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0f) {
                return result.TTL;
            }
        }
        return 0;
    }

    public PingAnalyseResult analyse() {
        if (!isSuccessful()) {
            Log.d("PingResult", "ping result is error.");
            return null;
        }
        PingAnalyseResult analyseResult = new PingAnalyseResult();

        // Only valid packets overwrite this index. Since isSuccessful guaranteed at least one
        // valid packet, it ends up pointing at the last valid one.
        int lastValidDelayIndex = 0;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so any
        // positive delay replaces it as the worst.
        float rttLast = 0f, rttBest = Float.MAX_VALUE, rttWorst = Float.MIN_VALUE, rttAvg;
        float rttStDev = 0f;
        float delaySum = 0f, diffSum = 0f;
        float loss;

        int validDelayCount = 0, invalidDelayCount = 0;
        for (int i = 0; i < pingPackages.size(); i++) {
            SinglePackagePingResult result = pingPackages.get(i);
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                validDelayCount++;
                lastValidDelayIndex = i;
                if (result.delay < rttBest) {
                    rttBest = result.delay;
                }
                if (result.delay > rttWorst) {
                    rttWorst = result.delay;
                }
                delaySum += result.delay;
            } else {
                invalidDelayCount++;
            }
        }
        // validDelayCount is at least 1 here because of the isSuccessful check above.
        rttAvg = delaySum / validDelayCount;
        // The denominator counts every entry: for example, 1 null entry among 4 gives a loss of
        // 0.25.
        loss = (invalidDelayCount * 1.0f) / pingPackages.size();

        for (SinglePackagePingResult result : pingPackages) {
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0f) {
                diffSum += ((result.delay - rttAvg) * (result.delay - rttAvg));
            }
        }
        SinglePackagePingResult last = pingPackages.get(lastValidDelayIndex);
        if (last != null && last.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                && last.delay != 0) {
            rttLast = last.delay;
        }
        // Square root of the mean of squared differences from the average; delays 10 and 20 give
        // average 15 and sqrt((25 + 25) / 2) = 5.
        rttStDev = (float) Math.sqrt(diffSum / validDelayCount);

        // Each setter formats its value, so the stored numbers are the formatted forms of these
        // raw floats.
        analyseResult.setRttLast(rttLast);
        analyseResult.setRttBest(rttBest);
        analyseResult.setRttWorst(rttWorst);
        analyseResult.setRttAvg(rttAvg);
        analyseResult.setRttStDev(rttStDev);
        analyseResult.setLoss(loss);
        analyseResult.setHost(this.targetHost);
        return analyseResult;
    }

    /**
     * stDev works from the already formatted averageDelay, while analyse uses the raw average, so
     * the two deviations can differ slightly.
     */
    public PingAnalyseResult analyseLazy() {
        if (!isSuccessful()) {
            Log.d("PingResult", "ping result is error.");
            return null;
        }

        PingAnalyseResult analyseResult = new PingAnalyseResult();
        analyseResult.setRttLast(lastDelay());
        analyseResult.setRttBest(bestDelay());
        analyseResult.setRttWorst(worstDelay());
        analyseResult.setRttAvg(averageDelay());
        analyseResult.setRttStDev(stDev());
        analyseResult.setLoss(lossRate());
        analyseResult.setHost(this.targetHost);
        return analyseResult;
    }

    /**
     * 平均延迟
     *
     * @return 平均延迟
     */
    public float averageDelay() {
        if (!isSuccessful()) {
            return 0f;
        }

        float delaySum = 0f;
        int validDelayCount = 0;
        for (SinglePackagePingResult result : pingPackages) {
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                validDelayCount++;
                delaySum += result.delay;
            }
        }
        // Delays 10, 0 and 20 count only 10 and 20, giving 30 / 2 = 15.
        return FloatExt.formatStyle(delaySum / validDelayCount);
    }

    /**
     * 获取最好的延迟 Best Delay
     *
     * @return 最好的延迟
     */
    public float bestDelay() {
        if (!isSuccessful()) {
            return 0f;
        }

        float bestDelay = Float.MAX_VALUE;
        for (SinglePackagePingResult result : pingPackages) {
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                if (result.delay < bestDelay) {
                    bestDelay = result.delay;
                }
            }
        }
        // With at least one valid packet, Float.MAX_VALUE is always replaced by a real delay.
        return FloatExt.formatStyle(bestDelay);
    }

    /**
     * ping包的结果
     *
     * @return ping包的结果
     */
    public List<SinglePackagePingResult> getPingPackages() {
        return pingPackages;
    }

    /**
     * 获取实际的IP（通过域名）
     *
     * @return 实际的IP（通过域名）
     */
    public String getTargetIp() {
        return targetIp;
    }

    /**
     * 时间戳
     *
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 本次执行是否成功 <br>
     * 判定依据 <br>
     * 1、是否有targetIp<br>
     * 2、是否有有效的ping结果
     *
     * @return 本次任务执行的结果
     */
    public boolean isSuccessful() {
        // TextUtils.isEmpty is true for both null and the empty string.
        if (TextUtils.isEmpty(targetIp)) {
            return false;
        }
        return isExistValidResult();
    }

    /**
     * 最后一次延迟信息 Last delay
     *
     * @return 最后一次连接的时间信息
     */
    public float lastDelay() {
        if (!isSuccessful()) {
            return 0f;
        }

        // Scans backwards and stops at the first valid packet: for example, delays 12, 15 and then
        // a lost packet give 15.
        float lastDelay = 0f;
        int size = pingPackages.size();
        if (size > 0) {
            int i = size - 1;
            for (; i >= 0; i--) {
                SinglePackagePingResult result = pingPackages.get(i);
                if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                        && result.delay != 0) {
                    lastDelay = result.delay;
                    break;
                }
            }
        }

        return FloatExt.formatStyle(lastDelay);
    }

    /**
     * 丢包率（0.00 ~ 1.00）
     *
     * @return 丢包率
     */
    public float lossRate() {
        if (!isSuccessful()) {
            return 0f;
        }

        // A float total makes the division floating-point: 1 lost packet out of 5 gives 0.2 rather
        // than 0.
        float totalCount = pingPackages.size();
        int lossCount = 0;
        for (SinglePackagePingResult result : pingPackages) {
            if (result == null
                    || result.getStatus() != CommandStatus.CMD_STATUS_SUCCESSFUL
                    || result.delay == 0) {
                lossCount++;
            }
        }
        return FloatExt.formatStyle(lossCount / totalCount);
    }

    /**
     * 标准差
     *
     * @return 标准差
     */
    public float stDev() {
        if (!isSuccessful()) {
            return 0f;
        }

        // This average is already formatted, so the deviation is measured from the rounded mean.
        float averageDelay = averageDelay();
        float stDev = 0f;
        int count = 0;

        for (SinglePackagePingResult result : pingPackages) {
            if (result != null && result.getStatus() == CommandStatus.CMD_STATUS_SUCCESSFUL
                    && result.delay != 0) {
                stDev += ((result.getDelay() - averageDelay) * (result.getDelay() - averageDelay));
                count++;
            }

        }

        // Divides by the number of valid packets, not by that number minus one: delays 10 and 20
        // around 15 give sqrt(50 / 2) = 5.
        return FloatExt.formatStyle((float) Math.sqrt(stDev / count));
    }

    /**
     * 最差的延迟 Worst Delay
     */
    public float worstDelay() {
        if (!isSuccessful()) {
            return 0f;
        }
        // Only positive delays can replace this start value.
        float worstDelay = Float.MIN_VALUE;
        for (SinglePackagePingResult result : pingPackages) {
            if (result == null
                    || result.getStatus() != CommandStatus.CMD_STATUS_SUCCESSFUL
                    || result.delay == 0) {
                continue;
            }
            if (result.delay > worstDelay) {
                worstDelay = result.delay;
            }
        }
        return FloatExt.formatStyle(worstDelay);
    }

    /**
     * A null argument empties the list. Otherwise the entries are appended to any already held
     * rather than replacing them, and this instance is returned so calls can be chained.
     */
    PingResult setPingPackages(List<SinglePackagePingResult> pingPackages) {
        if (pingPackages == null) {
            this.pingPackages.clear();
        } else {
            this.pingPackages.addAll(pingPackages);
        }
        return this;
    }
}
