/*
 * Starts su or sh as a child process and feeds it the command followed by an exit through its
 * standard input. It then collects standard output, standard error and the exit status into a
 * CommandResult. Output is read to the end before waiting, so the call blocks until the shell
 * finishes.
 */
package com.garbelix.jarvis.emulator.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a shell command, as root through su or as the app through sh, and returns its exit code and
 * output; null when the shell can't be started.
 */
public class ShellAdbUtils {

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        try {
            Process process = new ProcessBuilder(isRoot ? "su" : "sh").start();
            try (OutputStream stdin = process.getOutputStream()) {
                // The trailing exit, together with closing stdin when this block ends, lets the
                // shell terminate. Without it the reads below would wait forever for end of
                // stream.
                stdin.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            }
            String output = read(process.getInputStream());
            String error = read(process.getErrorStream());
            // waitFor returns the shell's exit status, which is that of the last command run
            // unless the command itself exits.
            return new CommandResult(process.waitFor(), output, error);
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        // Trimming drops the trailing newline most commands print, so "ok\n" becomes "ok".
        return bytes.toString("UTF-8").trim();
    }
}
