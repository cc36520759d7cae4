/*
 * Streams microphone audio to Google Cloud Speech's streaming recognizer and hands one transcript
 * per session to a SpeechStateListener. init stores the settings and builds a SpeechClient through
 * createSpeechClient, and updateToken rebuilds it with a new token. startVoiceRecorder opens a
 * bidirectional stream and starts an AudioEmitter; each audio chunk becomes a request, with the
 * recognition config sent first, and each response's top transcript is added to transcriptResult.
 * stopVoiceRecorder stops the recorder, half-closes the stream and arms a 4-second fallback timer.
 * Whichever of onCompleted, the timer or an empty report on failure comes first reaches the
 * listener, because hasRecognized lets only one through per session; init must run before
 * startVoiceRecorder.
 */
package com.garbelix.wrapper.sdk.speechtotext;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.rpc.ApiStreamObserver;
import com.google.auth.Credentials;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.speech.v1p1beta1.RecognitionConfig;
import com.google.cloud.speech.v1p1beta1.RecognitionConfig.AudioEncoding;
import com.google.cloud.speech.v1p1beta1.SpeechClient;
import com.google.cloud.speech.v1p1beta1.SpeechSettings;
import com.google.cloud.speech.v1p1beta1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1p1beta1.StreamingRecognizeResponse;
import com.google.protobuf.ByteString;
import com.garbelix.wrapper.sdk.speechtotext.common.AudioEmitter;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.PermissionsChecker;
import com.unity3d.player.UnityPlayer;

import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only one session runs at a time: each startVoiceRecorder replaces apiStreamObserver and
 * audioEmitter, and the session counter makes callbacks of older streams return early.
 */
public class GoogleSpeechHelper implements ISpeechHelper {
    private static final String TAG = "GoogleSpeechHelper";
    private static final String TAG_RESULT = "GoogleSpeechHelper_RESULT";

    private SpeechClient speechClient;
    private ApiStreamObserver apiStreamObserver;
    private AudioEmitter audioEmitter;
    /**
     * Set true only after the stream, the recorder and the start callback are all in place; while
     * it is false, stopVoiceRecorder reports an empty result at once instead of waiting for the
     * service.
     */
    private boolean startSuccess = false;
    private SpeechStateListener speechStateListener;

    // region SpeechHelper init params
    private String auth2Token;
    private String region;
    private long expirationTime;
    private String gameid;
    private String sourceLanguage;
    private String forceSourceLanguage;
    private String minorLanguages;
    private boolean automaticPunctuation;
    private String encoding;
    private boolean profanityFilter;
    private long sampleRateHertz;
    private long initialTimeoutMs;
    private long endTimeoutMs;
    private String knowActionTip;
    private String goActionTip;
    private String permissionsMessageTip;
    private String permissionsTitleTip;
    // endregion


    private ArrayList<String> getAllAlternativeLanguageCodes() {
        // Splits minorLanguages on commas without trimming, so "fr-FR, de-DE" gives "fr-FR" and "
        // de-DE"; a null or empty value gives an empty list, so no alternative languages are sent.
        ArrayList<String> languageCodes = new ArrayList<>();
        if (!TextUtils.isEmpty(minorLanguages)) {
            String[] strings = minorLanguages.split(",");
            for (String minorLanguageCode : strings) {
                LogUtils.e(TAG, "minorLanguageCode:" + minorLanguageCode);
                languageCodes.add(minorLanguageCode);
            }
        }
        return languageCodes;
    }

    /**
     * The encoding name must match an AudioEncoding constant exactly, case included. Any other
     * name, or none, keeps LINEAR16.
     */
    private AudioEncoding getAudioEncoding() {
        AudioEncoding value = AudioEncoding.LINEAR16;
        try {
            value = AudioEncoding.valueOf(encoding);
        } catch (RuntimeException | Error error) {
            LogUtils.e(TAG, "getAudioEncoding", error);
        }
        return value;
    }

    /**
     * Holds the top transcript of each result in the running session, joined with no separator:
     * results "hello" and " world" give "hello world". It is cleared on start and after delivery.
     */
    private StringBuilder transcriptResult = new StringBuilder();

    /**
     * The fallback armed by stopVoiceRecorder; it is only cancelled when the next session starts
     * successfully.
     */
    private  Timer timer;
    /**
     * Tells the audio callback to attach the recognition config to the next request. It is reset
     * when each session starts, so every stream begins with its config.
     */
    private AtomicBoolean isFirstRequest = new AtomicBoolean(true);
    /**
     * Reset at each start; onSpeechRecognized flips it so the listener hears at most one result
     * per session.
     */
    private AtomicBoolean hasRecognized = new AtomicBoolean(false);
    /**
     * Counts the sessions. A stream's callbacks act only while its session is the latest, so a
     * late answer to an earlier stream doesn't end the one that runs.
     */
    private volatile int session = 0;

    /**
     * compareAndSet lets only the first caller through: if onCompleted delivers "hi" at 1.2 s, the
     * timer's empty report at 4 s is dropped. Later calls stay dropped until startVoiceRecorder
     * resets the flag.
     */
    private void onSpeechRecognized(final String value) {
        if (hasRecognized.compareAndSet(false, true)){
            speechStateListener.onSpeechRecognized(value);
        }
    }

    @Override
    public void destory() {
        // Stopping first half-closes any open stream; once speechClient is null,
        // startVoiceRecorder returns false until updateToken builds a new client.
        stopVoiceRecorder();
        if (speechClient != null) {
            speechClient.shutdown();
            speechClient = null;
        }
    }

    /**
     * The listener must not be null, because the start and result callbacks call it without a
     * check.
     */
    @Override
    public void init(String auth2Token, String region, final long expirationTime, String gameid, String sourceLanguage, String minorLanguages, boolean automaticPunctuation, String encoding, boolean profanityFilter, long sampleRateHertz, long initialTimeoutMs, long endTimeoutMs, String knowActionTip, String goActionTip, String permissionsMessageTip, String permissionsTitleTip, SpeechStateListener speechStateListener) {
        this.auth2Token = auth2Token;
        this.region = region;
        this.expirationTime = expirationTime;
        this.gameid = gameid;
        this.sourceLanguage = sourceLanguage;
        this.minorLanguages = minorLanguages;
        this.automaticPunctuation = automaticPunctuation;
        this.encoding = encoding;
        this.profanityFilter = profanityFilter;
        this.sampleRateHertz = sampleRateHertz;
        this.initialTimeoutMs = initialTimeoutMs;
        this.endTimeoutMs = endTimeoutMs;
        this.knowActionTip = knowActionTip;
        this.goActionTip = goActionTip;
        this.permissionsMessageTip = permissionsMessageTip;
        this.permissionsTitleTip = permissionsTitleTip;
        this.speechStateListener = speechStateListener;
        // Logs only whether a token is present, never the token itself.
        LogUtils.i(TAG, "create auth2Token" + (TextUtils.isEmpty(auth2Token) ? " empty" : " set"));
        LogUtils.i(TAG, "create expirationTime" + expirationTime);
        createSpeechClient();
    }

    /**
     * Builds the client from the current token, so a session started after updateToken
     * authenticates with the new one.
     */
    private void createSpeechClient() {
        SpeechSettings.Builder builder = SpeechSettings.newBuilder();

        // Expiry is counted from each getCredentials call: expirationTime 3600 gives now +
        // 3,600,000 ms.
        builder.setCredentialsProvider(new CredentialsProvider() {public Credentials getCredentials() throws IOException {
            return new GoogleCredentials(new AccessToken(auth2Token, new Date(System.currentTimeMillis() + (expirationTime * 1000))));
            }
        });
        // The service's address is a setting; gRPC sends no token over plain text.
        String endpoint = System.getProperty("gpc.speech.endpoint");
        // An absent or empty property keeps the library's default endpoint and the token provider
        // set above.
        if (!TextUtils.isEmpty(endpoint)) {
            builder.setTransportChannelProvider(SpeechSettings.defaultGrpcTransportProviderBuilder().setEndpoint(endpoint)
                    .setChannelConfigurator(ManagedChannelBuilder::usePlaintext).build());
            builder.setCredentialsProvider(NoCredentialsProvider.create());
        }
        try {
            // The new client is built before the old one is shut down; if building fails,
            // speechClient keeps the previous client, and later sessions use it.
            SpeechClient previous = speechClient;
            speechClient = SpeechClient.create(builder.build());
            if (previous != null) {
                // A running session keeps its stream until it ends.
                previous.shutdown();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "create SpeechClient", e);
            return;
        }
        LogUtils.i(TAG, "create SpeechClient");
    }

    @Override
    public boolean startVoiceRecorder() {
        // Cleared before any early return, so this attempt can report its own result even if the
        // previous one already did.
        hasRecognized.set(false);

        LogUtils.e(TAG, "startVoiceRecorder " + "0");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startSuccess = false;
        }
        // Without the microphone permission, the request is shown and no stream opens; the
        // listener gets no start callback, and a later stop reports an empty result.
        if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionsChecker.request(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO, knowActionTip, goActionTip, permissionsMessageTip, permissionsTitleTip);
            startSuccess = false;
            return  false;
        }
        if (speechClient == null) {
            // The client could not be built; this attempt reports an empty result on stop.
            LogUtils.e(TAG, "startVoiceRecorder without SpeechClient");
            startSuccess = false;
            return false;
        }
        // Fresh buffer, a config for the new stream's first request, and a new session number that
        // this stream's callbacks compare against.
        transcriptResult.setLength(0);
        isFirstRequest.set(true);
        final int thisSession = ++session;

        LogUtils.e(TAG, "startVoiceRecorder " + "1");
        // bidiStreamingCall returns the observer that requests are written to; the service's
        // answers arrive in the anonymous observer passed in.
        apiStreamObserver = speechClient.streamingRecognizeCallable().bidiStreamingCall(new ApiStreamObserver<StreamingRecognizeResponse>() {
            public void onNext(StreamingRecognizeResponse response) {
                if (thisSession != session) {
                    return;
                }

                // Only the first result's first alternative is kept; a response with no results
                // adds nothing.
                if (response.getResultsCount() > 0) {
                    if (transcriptResult != null) {
                        transcriptResult.append(response.getResults(0).getAlternatives(0).getTranscript());
                    }
                    LogUtils.i(TAG_RESULT, "value:" +response.getResults(0).getAlternatives(0).getTranscript());
                }else {
                    LogUtils.i(TAG_RESULT, "value:" + "Sorry, there was a problem!");
                }
            }

            public void onError(Throwable t) {
                LogUtils.e(TAG, "Recognize Error!!!", t);
                // A failure of the current stream marks the start as failed, so the
                // stopVoiceRecorder call below reports an empty result at once.
                if (thisSession != session) {
                    return;
                }
                startSuccess = false;
                stopVoiceRecorder();
            }

            public void onCompleted() {
                LogUtils.i(TAG, "Recognize Completed");
                // Called after the client half-closes and the service finishes; it delivers the
                // whole collected transcript and then clears it.
                if (thisSession != session) {
                    return;
                }
                LogUtils.i(TAG, "ret value:" + transcriptResult.toString());
                isFirstRequest.set(true);
                onSpeechRecognized(transcriptResult.toString());
                transcriptResult.setLength(0);
            }
        });

        LogUtils.e(TAG, "startVoiceRecorder " + "2");
        // Start recording and send the microphone audio to the stream.
        audioEmitter = new AudioEmitter();
        LogUtils.e(TAG, "startVoiceRecorder " + "3");
        // The recorder captures 16-bit mono PCM at sampleRateHertz, which fits LINEAR16, the
        // encoding used when none is named.
        audioEmitter.start(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, (int)sampleRateHertz, new AudioEmitter.EmitterResultListener() {
            @Override
            public void onResult(byte[] data) {
                StreamingRecognizeRequest.Builder requestBuilder;
                // getAndSet(false) returns true for just one chunk after each reset, so the config
                // is sent once per stream.
                if (isFirstRequest.getAndSet(false)) {
                    requestBuilder = StreamingRecognizeRequest.newBuilder();
                    StreamingRecognitionConfig.Builder recognitionConfigBuilder = StreamingRecognitionConfig.newBuilder();
                    RecognitionConfig.Builder configBuilder = RecognitionConfig.newBuilder();
                    configBuilder.setEncoding(getAudioEncoding());
                    configBuilder.setSampleRateHertz((int)sampleRateHertz);
                    configBuilder.setEnableAutomaticPunctuation(automaticPunctuation);
                    configBuilder.setProfanityFilter(profanityFilter);

                    // A language set through updateSourceLanguage replaces sourceLanguage and
                    // drops the alternatives. It is read when the first chunk is sent, so a change
                    // applies to streams that have not sent audio yet.
                    if(TextUtils.isEmpty(forceSourceLanguage)) {
                        LogUtils.i(TAG, "Recognize sourceLanguage:" + sourceLanguage);
                        configBuilder.setLanguageCode(sourceLanguage);
                        configBuilder.addAllAlternativeLanguageCodes(getAllAlternativeLanguageCodes());
                    }else {
                        LogUtils.i(TAG, "Recognize forceSourceLanguage:" + forceSourceLanguage);
                        configBuilder.setLanguageCode(forceSourceLanguage);
                    }

                    recognitionConfigBuilder.setConfig(configBuilder.build());
                    // No interim results, so only final transcripts are added; singleUtterance
                    // false keeps the stream open through pauses until the client closes it.
                    recognitionConfigBuilder.setInterimResults(false);
                    recognitionConfigBuilder.setSingleUtterance(false);
                    requestBuilder.setStreamingConfig(recognitionConfigBuilder.build());
                    // The config and the audio are one oneof, so the config goes in a request of
                    // its own, before this chunk's audio.
                    apiStreamObserver.onNext(requestBuilder.build());
                }
                requestBuilder = StreamingRecognizeRequest.newBuilder();
                requestBuilder.setAudioContent(ByteString.copyFrom(data));
                apiStreamObserver.onNext(requestBuilder.build());
            }
        });

        LogUtils.e(TAG, "startVoiceRecorder " + "4");
        // Set only here, after the stream and recorder exist, so every failed or early-returning
        // start leaves it false.
        startSuccess = true;
        speechStateListener.onSpeechRecognizeStart();

        // Without this cancel, a fallback timer from the previous stop could fire during this
        // session: hasRecognized is already reset, so its empty result would be delivered in place
        // of this session's transcript.
        if (timer != null) {
            try {
                LogUtils.e(TAG, "timer.cancel();");
                timer.cancel();
            } catch (Error error) {
                LogUtils.e(TAG, "timer.cancel", error);
            }
        }
        return true;
    }

    @Override
    public void stopVoiceRecorder() {
        // The recorder stops first, so no chunk reaches a closed or null stream.
        if (audioEmitter != null) {
            LogUtils.i(TAG, "stopVoiceRecorder audioEmitter");
            audioEmitter.stop();
            audioEmitter = null;
        }
        try {
            // onCompleted half-closes the request side. The 4000 ms fallback covers a service that
            // never answers; if the service's onCompleted comes first, the timer's empty report is
            // dropped.
            if (apiStreamObserver != null) {
                apiStreamObserver.onCompleted();
                apiStreamObserver = null;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        LogUtils.e(TAG, "stopVoiceRecorder timeout");
                        onSpeechRecognized("");
                    }
                }, 4000);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "stopVoiceRecorder", e);
        }
        // A failed start, a stream error, or a stop with no start gets an empty result right away
        // instead of waiting for the timer.
        if (!startSuccess) {
            onSpeechRecognized("");
        }
    }

    @Override
    public void updateSourceLanguage(String forceSourceLanguage) {
        this.forceSourceLanguage = forceSourceLanguage;
    }

    @Override
    public void updateToken(String auth2Token, String region) {
        this.auth2Token = auth2Token;
        this.region = region;
        createSpeechClient();
    }
}
