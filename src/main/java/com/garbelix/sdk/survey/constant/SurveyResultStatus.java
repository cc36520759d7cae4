/*
 * Five survey steps whose position is also their int code.
 */
package com.garbelix.sdk.survey.constant;

/**
 * How the survey invitation or page ended, as the code reported to the game.
 */
public enum SurveyResultStatus {
    NEXT,
    OPEN,
    CLOSE,
    COMPLETE,
    QUIT;

    /**
     * Reordering or inserting constants changes every code after them; CLOSE is 2.
     */
    public int value() {
        return ordinal();
    }
}
