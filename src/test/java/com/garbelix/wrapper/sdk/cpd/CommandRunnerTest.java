/*
 * Runs GPCCommandRunner's ping against the loopback address and against a host name that does not
 * resolve, recording each PingCallback in Answer queues. A run reports prepared, one onPing per
 * packet, finish with a result and status, and then the analysis. The test waits on those queues
 * because the callbacks arrive later. The second test also starts one long run with another queued
 * behind it, then checks that clear and cancel stop the current run and keep the queued one from
 * starting.
 */
package com.garbelix.wrapper.sdk.cpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbelix.testing.Answer;
import com.garbelix.testing.Wait;
import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.sdk.cpd.helper.FloatExt;
import com.garbelix.wrapper.sdk.cpd.ping.PingAnalyseResult;
import com.garbelix.wrapper.sdk.cpd.ping.PingCallback;
import com.garbelix.wrapper.sdk.cpd.ping.PingResult;
import com.garbelix.wrapper.sdk.cpd.ping.SinglePackagePingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandRunnerTest {

    /**
     * The Recorder gives each callback kind its own queue so each can be awaited separately;
     * events keeps the prepared and analysed lines in arrival order.
     */
    private static class Recorder implements PingCallback {
        final Answer<String> events = new Answer<>();
        final Answer<SinglePackagePingResult> replies = new Answer<>();
        final Answer<PingResult> results = new Answer<>();
        final Answer<PingAnalyseResult> analyses = new Answer<>();
        final Answer<CommandStatus> statuses = new Answer<>();

        public void onPingPrepared(long id) { events.add("prepared " + id); }
        public void onPing(long id, SinglePackagePingResult reply) { replies.add(reply); }
        public void onPingFinish(long id, PingResult result, CommandStatus status) { results.add(result); statuses.add(status); }
        public void onPingAnalyzeFinish(long id, PingAnalyseResult analysis, CommandStatus status) { events.add("analysed " + id); analyses.add(analysis); }
    }

    @Test
    public void pingsTheHostAndAnalysesTheReplies() {
        GPCCommandRunner runner = new GPCCommandRunner();
        Recorder recorder = new Recorder();
        // ping returns an ID that every callback of this run echoes; the 3 becomes three onPing
        // replies.
        long id = runner.ping("127.0.0.1", 3, 1000, 200, recorder);
        PingResult result = recorder.results.await();
        assertEquals("prepared " + id, recorder.events.all().get(0));
        List<SinglePackagePingResult> replies = recorder.replies.all();
        assertEquals(3, replies.size());
        for (SinglePackagePingResult reply : replies) {
            assertEquals(CommandStatus.CMD_STATUS_SUCCESSFUL, reply.getStatus());
            assertTrue(reply.getDelay() > 0 && reply.getTTL() > 0);
        }
        assertTrue(result.isSuccessful());
        assertEquals("127.0.0.1", result.getTargetIp());
        assertEquals(CommandStatus.CMD_STATUS_SUCCESSFUL, recorder.statuses.await());
        PingAnalyseResult analysis = recorder.analyses.await();
        // All three replies arrived, so the loss is exactly 0.
        assertEquals(0f, analysis.getLoss(), 0f);
        assertTrue(analysis.getRttBest() <= analysis.getRttAvg() && analysis.getRttAvg() <= analysis.getRttWorst());
        // The test recomputes the population standard deviation: the mean is sum/3 and the squared
        // deviations are divided by 3. For delays 1, 2 and 3 that gives sqrt(2/3) ≈ 0.816.
        // FloatExt.formatStyle applies the analysis's own rounding, so the values can be compared
        // exactly.
        float sum = 0f, squares = 0f;
        for (SinglePackagePingResult reply : replies) {
            sum += reply.getDelay();
        }
        for (SinglePackagePingResult reply : replies) {
            squares += (reply.getDelay() - sum / 3) * (reply.getDelay() - sum / 3);
        }
        assertEquals(FloatExt.formatStyle((float) Math.sqrt(squares / 3)), analysis.getRttStDev(), 0f);
        // accessTTL matches the TTL of the first reply.
        assertEquals(replies.get(0).getTTL(), result.accessTTL());
        runner.destroy();
    }

    @Test
    public void unknownHostFailsAndRunsCanBeCancelledOrCleared() {
        GPCCommandRunner runner = new GPCCommandRunner();
        Recorder unknown = new Recorder();
        runner.ping("nonexistent.invalid", 2, 1000, 200, unknown);
        // A failed lookup still calls onPingFinish, with an unsuccessful result and the FAILED
        // status.
        assertFalse(unknown.results.await().isSuccessful());
        assertEquals(CommandStatus.CMD_STATUS_FAILED, unknown.statuses.await());
        // No analysis is available for the failed run, so await yields null.
        assertNull(unknown.analyses.await());

        Recorder longRun = new Recorder();
        Recorder queued = new Recorder();
        // Fifty packets keep the first run busy long enough; the second ping waits behind it.
        runner.ping("127.0.0.1", 50, 1000, 200, longRun);
        runner.ping("127.0.0.1", 50, 1000, 200, queued);
        Wait.until(() -> !longRun.replies.all().isEmpty());
        assertTrue(runner.isRunning());
        // clear runs before cancel, so nothing is waiting to start when the current run stops; the
        // queued recorder then never even sees prepared.
        runner.clear();
        runner.cancel();
        assertEquals(CommandStatus.CMD_STATUS_CANCELLED, longRun.statuses.await());
        // Wait.until polls until the runner reports it is idle before the queued run is checked.
        Wait.until(() -> !runner.isRunning());
        assertTrue(queued.events.all().isEmpty());
        runner.destroy();
    }
}
