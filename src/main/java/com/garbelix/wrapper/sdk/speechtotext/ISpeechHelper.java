/*
 * Declares a speech service's life: init stores settings and the listener, startVoiceRecorder
 * returns whether recording began, stopVoiceRecorder ends the session, and the two update calls
 * change language and credentials for later sessions.
 */
package com.garbelix.wrapper.sdk.speechtotext;

/**
 * A speech-to-text service: one recognition session per start and stop.
 */
public interface ISpeechHelper {
    void destory();

    void init(String auth2Token, String region, long expirationTime, String gameid, String sourceLanguage, String minorLanguages,
              boolean automaticPunctuation, String encoding, boolean profanityFilter, long sampleRateHertz, long initialTimeoutMs,
              long endTimeoutMs, String knowActionTip, String goActionTip, String permissionsMessageTip, String permissionsTitleTip,
              SpeechStateListener speechStateListener);

    boolean startVoiceRecorder();

    void stopVoiceRecorder();

    void updateSourceLanguage(String forceSourceLanguage);

    void updateToken(String auth2Token, String region);
}
