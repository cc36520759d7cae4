/*
 * Extends Serializable so an implementation can travel as an intent extra; its fields must
 * therefore be serializable too.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * What the passport page needs, handed to its activity in the start intent.
 */
public interface IGPCPassportParamsProxy extends Serializable {
    String getDomain();

    int getHeaderBackground();

    Map<String, String> getHeaders(String url);

    boolean getIsForAuditing();

    int getScenario();

    String getUserAgent();
}
