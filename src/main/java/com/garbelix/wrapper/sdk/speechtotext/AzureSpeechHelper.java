/*
 * Streams 16-bit mono PCM from the microphone into an Azure continuous recognizer and reports the
 * joined text once per session. init only stores settings; startVoiceRecorder checks the record
 * permission, builds the recognizer on a push stream, waits for it to start, then starts an
 * AudioEmitter feeding that stream. Recognized phrases are appended to transcriptResult.
 * stopVoiceRecorder stops the emitter, closes the stream, waits for the recognizer to stop and
 * passes the joined text on. hasRecognized, reset at each start, lets only a session's first
 * result through.
 */
package com.garbelix.wrapper.sdk.speechtotext;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream;
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat;
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream;
import com.garbelix.wrapper.sdk.speechtotext.common.AudioEmitter;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pushes microphone audio to Azure Speech, one continuous recognition per start/stop cycle. The
 * token and region of init, or of the last updateToken, are used from the next start.
 */
public class AzureSpeechHelper implements ISpeechHelper {
    private static final String TAG = "AzureSpeechHelper";

    private String auth2Token;
    private String region;
    private String sourceLanguage;
    /**
     * Set by updateSourceLanguage; when non-empty it wins over sourceLanguage at the next start.
     */
    private String forceSourceLanguage;
    /**
     * Used for both the push stream format and the AudioRecord rate, so the two always agree.
     */
    private long sampleRateHertz;
    private String knowActionTip;
    private String goActionTip;
    private String permissionsMessageTip;
    private String permissionsTitleTip;
    private SpeechStateListener speechStateListener;

    /**
     * Non-null only between a successful start and the next stop; stop uses it to tell a live
     * session from a refused or failed one.
     */
    private SpeechRecognizer speechRecognizer;
    private PushAudioInputStream pushStream;
    private AudioEmitter audioEmitter;
    /**
     * Cleared at each granted start, appended by the recognized handler, read once at stop.
     */
    private final StringBuilder transcriptResult = new StringBuilder();
    /**
     * Guards the listener so each session delivers at most one result, even when stop runs again
     * through destory.
     */
    private final AtomicBoolean hasRecognized = new AtomicBoolean(false);

    private void onSpeechRecognized(String value) {
        // compareAndSet flips false to true once; later calls in the same session are dropped
        // until startVoiceRecorder resets it.
        if (hasRecognized.compareAndSet(false, true)) {
            speechStateListener.onSpeechRecognized(value);
        }
    }

    @Override
    public void destory() {
        stopVoiceRecorder();
    }

    @Override
    public void init(String auth2Token, String region, long expirationTime, String gameid, String sourceLanguage, String minorLanguages,
                     boolean automaticPunctuation, String encoding, boolean profanityFilter, long sampleRateHertz, long initialTimeoutMs,
                     long endTimeoutMs, String knowActionTip, String goActionTip, String permissionsMessageTip, String permissionsTitleTip,
                     SpeechStateListener speechStateListener) {
        // Stores settings only; nothing talks to the service until startVoiceRecorder.
        this.auth2Token = auth2Token;
        this.region = region;
        this.sourceLanguage = sourceLanguage;
        this.sampleRateHertz = sampleRateHertz;
        this.knowActionTip = knowActionTip;
        this.goActionTip = goActionTip;
        this.permissionsMessageTip = permissionsMessageTip;
        this.permissionsTitleTip = permissionsTitleTip;
        this.speechStateListener = speechStateListener;
    }

    @Override
    public boolean startVoiceRecorder() {
        // Reset before the permission check, so a refused start followed by stop still yields one
        // empty result.
        hasRecognized.set(false);
        // Without RECORD_AUDIO it asks for it with the stored tip strings and returns false;
        // recording needs another start once granted.
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionsChecker.request(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO, knowActionTip, goActionTip, permissionsMessageTip, permissionsTitleTip);
            return false;
        }
        transcriptResult.setLength(0);
        // A fresh config per session picks up the latest updateToken values.
        SpeechConfig speechConfig = SpeechConfig.fromAuthorizationToken(auth2Token, region);
        speechConfig.setSpeechRecognitionLanguage(TextUtils.isEmpty(forceSourceLanguage) ? sourceLanguage : forceSourceLanguage);
        // Must match AudioEmitter's format: 16 bits per sample, one channel, sampleRateHertz
        // samples a second, e.g. 16000 Hz gives 32000 bytes a second.
        pushStream = AudioInputStream.createPushStream(AudioStreamFormat.getWaveFormatPCM(sampleRateHertz, (short) 16, (short) 1));
        speechRecognizer = new SpeechRecognizer(speechConfig, AudioConfig.fromStreamInput(pushStream));
        // Each final phrase is appended with no separator between phrases.
        speechRecognizer.recognized.addEventListener((sender, e) -> {
            LogUtils.i(TAG, "value:" + e.getResult().getText());
            transcriptResult.append(e.getResult().getText());
        });
        try {
            // Blocks the calling thread until the service confirms recognition has started; a
            // failure closes the recognizer and reports false.
            speechRecognizer.startContinuousRecognitionAsync().get();
        } catch (Exception e) {
            LogUtils.e(TAG, "startVoiceRecorder", e);
            // Nulling it makes a later stop take the empty-result path.
            speechRecognizer.close();
            speechRecognizer = null;
            return false;
        }
        audioEmitter = new AudioEmitter();
        // Each chunk the emitter reads goes straight into the push stream, on the emitter's
        // thread.
        audioEmitter.start(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, (int) sampleRateHertz, pushStream::write);
        // Start is reported only once the recognizer and the microphone are both running.
        speechStateListener.onSpeechRecognizeStart();
        return true;
    }

    @Override
    public void stopVoiceRecorder() {
        // The emitter is stopped before the stream is closed, so the microphone feed ends first.
        if (audioEmitter != null) {
            audioEmitter.stop();
            audioEmitter = null;
        }
        if (speechRecognizer == null) {
            // A start that was refused or failed still gets one, empty, result.
            onSpeechRecognized("");
            return;
        }
        // Closing the push stream marks the end of the audio before the recognizer is asked to
        // stop.
        pushStream.close();
        try {
            // Waits for the stop so the last recognized phrases are in transcriptResult before it
            // is read.
            speechRecognizer.stopContinuousRecognitionAsync().get();
        } catch (Exception e) {
            LogUtils.e(TAG, "stopVoiceRecorder", e);
        }
        speechRecognizer.close();
        speechRecognizer = null;
        // Phrases are joined as they came, e.g. "Hello." and "World." give "Hello.World.".
        onSpeechRecognized(transcriptResult.toString());
    }

    @Override
    public void updateSourceLanguage(String forceSourceLanguage) {
        // Takes effect at the next start; an empty value returns to sourceLanguage.
        this.forceSourceLanguage = forceSourceLanguage;
    }

    @Override
    public void updateToken(String auth2Token, String region) {
        // A running session keeps the token it started with; these apply from the next start.
        this.auth2Token = auth2Token;
        this.region = region;
    }
}
