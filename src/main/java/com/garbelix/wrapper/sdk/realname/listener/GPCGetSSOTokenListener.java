/*
 * The callback through which a delegate hands back the token it obtained.
 */
package com.garbelix.wrapper.sdk.realname.listener;

/**
 * Given the SSO token the verification page is opened with.
 */
public interface GPCGetSSOTokenListener {
    void onGotten(String ssoToken);
}
