// Stand-in for Microsoft's Cognitive Services Speech SDK: one recognised utterance.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
    private final String text;

    SpeechRecognitionResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
