// Stand-in for Microsoft's Cognitive Services Speech SDK: making audio input streams.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioInputStream {
    public static PushAudioInputStream createPushStream(AudioStreamFormat format) {
        // The format is ignored here; the SDK uses it.
        return new PushAudioInputStream();
    }
}
