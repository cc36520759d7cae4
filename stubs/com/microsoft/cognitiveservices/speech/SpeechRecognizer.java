// Stand-in for Microsoft's Cognitive Services Speech SDK and its service, which can't be had here:
// continuous recognition of pushed audio that, when stopped, recognises a text saying what the
// service received (the language and the number of audio bytes). A session without a token is
// refused and recognises nothing. The last session's token, region and language are kept.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechRecognizer implements AutoCloseable {
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    private static SpeechConfig lastSession;
    private final SpeechConfig config;
    private final AudioConfig audio;
    private boolean running;

    public SpeechRecognizer(SpeechConfig config, AudioConfig audio) {
        this.config = SpeechConfig.fromAuthorizationToken(config.getAuthorizationToken(), config.getRegion());
        this.config.setSpeechRecognitionLanguage(config.getSpeechRecognitionLanguage());
        this.audio = audio;
    }

    public static synchronized SpeechConfig getLastSession() {
        return lastSession;
    }

    public Future<Void> startContinuousRecognitionAsync() {
        synchronized (SpeechRecognizer.class) {
            lastSession = config;
        }
        running = config.getAuthorizationToken() != null && !config.getAuthorizationToken().isEmpty();
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        if (running) {
            running = false;
            // This recognises only once, when recognition stops, with a text naming the language
            // and the byte count, unlike the SDK, which streams the audio to the service and
            // transcribes the speech in it.
            recognized.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(
                    config.getSpeechRecognitionLanguage() + " " + audio.getStream().size() + " bytes")));
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void close() {
        running = false;
    }
}
