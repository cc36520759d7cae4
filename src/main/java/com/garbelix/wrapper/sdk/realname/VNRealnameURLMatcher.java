/*
 * Gives the VN panel its base verification address from the matcher context's domain.
 */
package com.garbelix.wrapper.sdk.realname;

import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcher;
import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

public class VNRealnameURLMatcher extends ServiceURLMatcher {

    public VNRealnameURLMatcher(ServiceURLMatcherContext context) {
        super(context);
    }

    @Override
    protected String FamilyRootDomain() {
        return context.getDomain();
    }

    @Override
    public String URL() {
        // The inherited method fills this template; FamilyRootDomain returns the context's domain.
        return FamilyBasedURLWithTemplate("https://verify.%s/");
    }
}
