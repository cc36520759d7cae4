// Stand-in for Microsoft's Cognitive Services Speech SDK: the format of pushed audio (the stand-in
// service counts bytes and reads no format).
package com.microsoft.cognitiveservices.speech.audio;

public class AudioStreamFormat {
    public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
        // This ignores its arguments, unlike the SDK, which keeps them.
        return new AudioStreamFormat();
    }
}
