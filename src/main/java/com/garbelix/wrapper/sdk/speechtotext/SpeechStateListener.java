/*
 * Two callbacks, one when a session starts and one with its final text.
 */
package com.garbelix.wrapper.sdk.speechtotext;

/**
 * Told when recording starts, and the text recognised when the session ends ("" for none).
 */
public interface SpeechStateListener {
    void onSpeechRecognizeStart();

    void onSpeechRecognized(String text);
}
