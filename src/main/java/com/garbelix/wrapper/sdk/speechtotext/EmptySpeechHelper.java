/*
 * Implements ISpeechHelper with no behaviour: every call returns at once, start reports false, and
 * the listener passed to init is never kept, so no start or recognized event is ever delivered.
 */
package com.garbelix.wrapper.sdk.speechtotext;

/**
 * For a speech service the app doesn't know: nothing is recorded or recognised.
 */
public class EmptySpeechHelper implements ISpeechHelper {
    @Override
    public void destory() {
    }

    @Override
    public void init(String auth2Token, String region, long expirationTime, String gameid, String sourceLanguage, String minorLanguages,
                     boolean automaticPunctuation, String encoding, boolean profanityFilter, long sampleRateHertz, long initialTimeoutMs,
                     long endTimeoutMs, String knowActionTip, String goActionTip, String permissionsMessageTip, String permissionsTitleTip,
                     SpeechStateListener speechStateListener) {
    }

    @Override
    public boolean startVoiceRecorder() {
        // False tells the caller no recording began, as the Azure helper does when permission is
        // refused.
        return false;
    }

    @Override
    public void stopVoiceRecorder() {
    }

    @Override
    public void updateSourceLanguage(String forceSourceLanguage) {
    }

    @Override
    public void updateToken(String auth2Token, String region) {
    }
}
