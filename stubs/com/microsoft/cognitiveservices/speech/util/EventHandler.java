// Stand-in for Microsoft's Cognitive Services Speech SDK: an event listener.
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
    void onEvent(Object sender, T e);
}
