/*
 * A separate type with the same single method as GPCRealNameVerificationDelegate; the game answers
 * through onGotten on the given listener.
 */
package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.realname.listener.GPCGetSSOTokenListener;

/**
 * The game, asked for the SSO token of the signed-in user for the Vietnamese page; it may answer on any thread.
 */
public interface GPCVNRealNameVerificationDelegate {
    void getSSOToken(GPCGetSSOTokenListener listener);
}
