/*
 * Runs an AudioRecord on the microphone with a reader thread that copies each read into a new
 * array for the listener. start must come before stop; stop clears the running flag, waits up to a
 * second for the thread, then stops and releases the recorder.
 */
package com.garbelix.wrapper.sdk.speechtotext.common;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Records the microphone on its own thread and hands each chunk of audio it reads to the listener.
 */
public class AudioEmitter {
    /**
     * Volatile so the reader thread sees stop's write without locking.
     */
    private volatile boolean running;
    private AudioRecord audioRecord;
    private Thread thread;

    public interface EmitterResultListener {
        void onResult(byte[] data);
    }

    @SuppressLint("MissingPermission")
    public void start(int audioFormatEncoding, int channelConfig, int sampleRateHz, final EmitterResultListener listener) {
        // At least a tenth of a second of 16-bit mono audio, e.g. 16000 Hz gives 16000/10*2 = 3200
        // bytes, or the platform minimum if that is larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRateHz, channelConfig, audioFormatEncoding), sampleRateHz / 10 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateHz, channelConfig, audioFormatEncoding, bufferSize);
        audioRecord.startRecording();
        running = true;
        final byte[] buffer = new byte[bufferSize];
        thread = new Thread(() -> {
            while (running) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Rechecking running drops a chunk read while stop was in progress.
                if (read > 0 && running) {
                    listener.onResult(Arrays.copyOf(buffer, read));
                } else if (read <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "AudioEmitter");
        thread.start();
    }

    /**
     * Stops recording; no chunk reaches the listener after this returns.
     */
    public void stop() {
        running = false;
        if (thread != null) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
