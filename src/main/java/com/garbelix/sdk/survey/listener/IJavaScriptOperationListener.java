/*
 * Three no-argument callbacks; JavaScriptHandlerImpl calls each on the UI thread.
 */
package com.garbelix.sdk.survey.listener;

/**
 * What the survey page may report.
 */
public interface IJavaScriptOperationListener {
    void onCloseWebView();

    void onSurveyComplete();

    void onSurveyQuit();
}
