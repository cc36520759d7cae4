/*
 * Holds one domain string, fixed at construction, for the URL matchers to read.
 */
package com.garbelix.wrapper.sdk.urlmatcher;

/**
 * The domain a service's URLs are built on.
 */
public class ServiceURLMatcherContext {
    private final String domain;

    public ServiceURLMatcherContext(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }
}
