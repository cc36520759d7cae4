// Stand-in for Microsoft's Cognitive Services Speech SDK: audio the app writes for recognition.
package com.microsoft.cognitiveservices.speech.audio;

import java.io.ByteArrayOutputStream;

public class PushAudioInputStream {
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private boolean closed;

    public synchronized void write(byte[] data) {
        if (!closed) {
            audio.write(data, 0, data.length);
        }
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized int size() {
        return audio.size();
    }
}
