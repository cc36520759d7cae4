/*
 * Runs the system ping binary against a resolved address, parses each output line into a per-echo
 * result and reports it to a PingCallback as it arrives. run resolves the host and calls echo,
 * then builds a PingResult and reports it and its analysis with one shared status. cancel may come
 * from another thread: it sets a volatile flag and destroys the child process, which ends echo's
 * read loop. A static counter gives each instance a unique id, passed to every callback.
 */
package com.garbelix.wrapper.sdk.cpd.ping;

import com.garbelix.wrapper.sdk.cpd.bean.CommandStatus;
import com.garbelix.wrapper.sdk.cpd.helper.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings a host with the system's ping: one result per echo as it arrives, then the run's result
 * and its analysis. A host that can't be resolved, or a run with no answer, fails; a cancelled run
 * reports what it had.
 */
public class Ping {
    private static final String TAG = "Ping";
    private static final AtomicLong ids = new AtomicLong();
    /**
     * Group 1 is the sequence, 2 the TTL, 3 the time in ms: icmp_seq=3 ttl=57 time=12.4 ms gives
     * 3, 57 and 12.4.
     */
    private static final Pattern REPLY = Pattern.compile("icmp_seq=(\\d+) ttl=(\\d+) time=([\\d.]+) ms");
    /**
     * Matches the line ping prints, because of -O, for an echo still unanswered.
     */
    private static final Pattern NO_ANSWER = Pattern.compile("no answer yet for icmp_seq=(\\d+)");

    private final long id = ids.incrementAndGet();
    private final Config config;
    private final PingCallback callback;
    /**
     * Set by echo once the process starts and null before that, so an early cancel only sets the
     * flag.
     */
    private volatile Process process;
    private volatile boolean cancelled;

    public static class Config {
        final String host;
        final int count;
        final int timeout;
        final int interval;

        /**
         * @param timeout  how long to wait for each echo, in ms
         * @param interval the time between echo requests, in ms
         */
        public Config(String host, int count, int timeout, int interval) {
            this.host = host;
            this.count = count;
            this.timeout = timeout;
            this.interval = interval;
        }
    }

    public Ping(Config config, PingCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public long getId() {
        return id;
    }

    public void cancel() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    public void run() {
        callback.onPingPrepared(id);
        String ip = "";
        List<SinglePackagePingResult> packages = new ArrayList<>();
        try {
            // A host that can't be resolved throws UnknownHostException, an IOException, which
            // leaves packages empty and ip at its initial value.
            ip = InetAddress.getByName(config.host).getHostAddress();
            if (!cancelled) {
                packages = echo(ip);
            }
        } catch (IOException e) {
            LogUtils.i(TAG, "ping " + config.host + " failed: " + e.getMessage());
        }
        PingResult result = new PingResult(config.host, ip, System.currentTimeMillis());
        result.setPingPackages(packages);
        // Cancellation outranks the result: a cancelled run reports CANCELLED even if every echo
        // was answered.
        CommandStatus status = cancelled ? CommandStatus.CMD_STATUS_CANCELLED
                : result.isSuccessful() ? CommandStatus.CMD_STATUS_SUCCESSFUL : CommandStatus.CMD_STATUS_FAILED;
        callback.onPingFinish(id, result, status);
        callback.onPingAnalyzeFinish(id, result.analyse(), status);
    }

    private List<SinglePackagePingResult> echo(String ip) throws IOException {
        List<SinglePackagePingResult> packages = new ArrayList<>();
        // -W takes whole seconds: a 2500 ms timeout gives 2, anything under 1000 ms gives 1. -i
        // takes seconds, and intervals under 200 ms are raised to 200: 1000 gives 1.0, 150 gives
        // 0.2. Locale.US keeps a dot as the decimal point.
        process = new ProcessBuilder("ping", "-n", "-O", "-c", String.valueOf(config.count),
                "-W", String.valueOf(Math.max(1, config.timeout / 1000)),
                "-i", String.format(Locale.US, "%.1f", Math.max(200, config.interval) / 1000f), ip)
                .redirectErrorStream(true).start();
        // Error output is merged into this stream, so it is read here too; lines that match
        // neither pattern are skipped.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                Matcher reply = REPLY.matcher(line);
                Matcher lost = NO_ANSWER.matcher(line);
                SinglePackagePingResult one = null;
                if (reply.find()) {
                    one = new SinglePackagePingResult(Integer.parseInt(reply.group(1)), CommandStatus.CMD_STATUS_SUCCESSFUL,
                            Float.parseFloat(reply.group(3)), Integer.parseInt(reply.group(2)));
                } else if (lost.find()) {
                    one = new SinglePackagePingResult(Integer.parseInt(lost.group(1)), CommandStatus.CMD_STATUS_TIMEOUT, 0f, 0);
                }
                if (one != null) {
                    packages.add(one);
                    callback.onPing(id, one);
                }
            }
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so CommandRunner's loop sees it and stops.
            Thread.currentThread().interrupt();
        }
        // Pads the list up to count with TIMEOUT entries numbered after those parsed: count 5 with
        // 3 parsed adds sequences 4 and 5; a cancelled run adds none.
        for (int sequence = packages.size() + 1; sequence <= config.count && !cancelled; sequence++) {
            packages.add(new SinglePackagePingResult(sequence, CommandStatus.CMD_STATUS_TIMEOUT, 0f, 0));
        }
        return packages;
    }
}
