/*
 * Picks a speech backend by name and forwards every ISpeechHelper call to it unchanged, adding
 * logging on init and updateToken. Only "Azure" and "Google" pick those helpers, and the match is
 * exact and case-sensitive.
 */
package com.garbelix.wrapper.sdk.speechtotext;

import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.LogUtils;

public class SpeechHelper implements ISpeechHelper {

    private static final String TAG = "SpeechHelper";

    /**
     * Any other name, null included, keeps this default, so calls never hit a null helper.
     */
    private ISpeechHelper speechHelper = new EmptySpeechHelper();
    public SpeechHelper(String speechName) {
        // TextUtils.equals accepts null, so a null name falls through to the default helper.
        if (TextUtils.equals(speechName, "Azure")) {
            speechHelper = new AzureSpeechHelper();
        }
        if (TextUtils.equals(speechName, "Google")) {
            speechHelper = new GoogleSpeechHelper();
        }
    }
    @Override
    public void destory() {
        speechHelper.destory();
    }

    @Override
    public void init(String auth2Token, String region, final long expirationTime, String gameid, String sourceLanguage, String minorLanguages, boolean automaticPunctuation, String encoding, boolean profanityFilter, long sampleRateHertz, long initialTimeoutMs, long endTimeoutMs,String knowActionTip, String goActionTip, String permissionsMessageTip, String permissionsTitleTip, SpeechStateListener speechStateListener) {

        // Logs every setting except the token.
        LogUtils.i(TAG, "Speech info(region:" + region
                + ", expirationTime:" + expirationTime
                + ", gameid:" + gameid
                + ", sourceLanguage:" + sourceLanguage
                + ", automaticPunctuation:" + automaticPunctuation
                + ", minorLanguages" + minorLanguages
                + ", encoding:" + encoding
                + ", profanityFilter:" + profanityFilter
                + ", sampleRateHertz:" + sampleRateHertz
                + ", initialTimeoutMs:" + initialTimeoutMs
                + ", endTimeoutMs:" + endTimeoutMs
                + ", knowActionTip:" + knowActionTip
                + ", goActionTip:" + goActionTip
                + ", permissionsMessageTip:" + permissionsMessageTip
                + ", permissionsTitleTip:" + permissionsTitleTip
        );

        speechHelper.init(auth2Token, region, expirationTime, gameid, sourceLanguage, minorLanguages, automaticPunctuation, encoding, profanityFilter, sampleRateHertz, initialTimeoutMs, endTimeoutMs, knowActionTip, goActionTip, permissionsMessageTip, permissionsTitleTip, speechStateListener);
    }

    @Override
    public boolean startVoiceRecorder() {
        return speechHelper.startVoiceRecorder();
    }

    @Override
    public void stopVoiceRecorder() {
        speechHelper.stopVoiceRecorder();
    }

    @Override
    public void updateSourceLanguage(String forceSourceLanguage) {
        speechHelper.updateSourceLanguage(forceSourceLanguage);
    }

    @Override
    public void updateToken(String auth2Token, String region) {
        LogUtils.i(TAG, "Speech info(region:" + region);
        // The token is forwarded but not logged.
        speechHelper.updateToken(auth2Token, region);
    }
}
