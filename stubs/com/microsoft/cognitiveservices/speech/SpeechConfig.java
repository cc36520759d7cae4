// Stand-in for Microsoft's Cognitive Services Speech SDK: the service's token, region and the language to recognise.
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
    private String authorizationToken;
    private final String region;
    private String speechRecognitionLanguage = "en-US";

    private SpeechConfig(String authorizationToken, String region) {
        this.authorizationToken = authorizationToken;
        this.region = region;
    }

    public static SpeechConfig fromAuthorizationToken(String authorizationToken, String region) {
        return new SpeechConfig(authorizationToken, region);
    }

    public void setAuthorizationToken(String token) {
        this.authorizationToken = token;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public String getRegion() {
        return region;
    }

    public void setSpeechRecognitionLanguage(String language) {
        this.speechRecognitionLanguage = language;
    }

    public String getSpeechRecognitionLanguage() {
        return speechRecognitionLanguage;
    }
}
