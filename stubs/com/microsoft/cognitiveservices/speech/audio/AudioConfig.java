// Stand-in for Microsoft's Cognitive Services Speech SDK: where a recogniser takes its audio from.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    private final PushAudioInputStream stream;

    private AudioConfig(PushAudioInputStream stream) {
        this.stream = stream;
    }

    public static AudioConfig fromStreamInput(PushAudioInputStream stream) {
        return new AudioConfig(stream);
    }

    public PushAudioInputStream getStream() {
        return stream;
    }
}
