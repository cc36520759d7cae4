package com.garbelix.sdk.survey.listener;

/**
 * Told each step of the survey, as a SurveyResultStatus value.
 */
public interface OnActionListener {
    void onResult(int status);
}
