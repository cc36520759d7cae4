/*
 * Subclasses supply the root domain and their URL; FamilyBasedURLWithTemplate joins the two
 * through String.format.
 */
package com.garbelix.wrapper.sdk.urlmatcher;

/**
 * A service's base URL, built from a template on the family's root domain.
 */
public abstract class ServiceURLMatcher {
    protected ServiceURLMatcherContext context;

    public ServiceURLMatcher(ServiceURLMatcherContext context) {
        this.context = context;
    }

    protected abstract String FamilyRootDomain();

    public abstract String URL();

    /**
     * The template with its %s replaced by the root domain, e.g. "https://account.%s/".
     */
    protected String FamilyBasedURLWithTemplate(String template) {
        // A template without %s comes back unchanged; one with two %s throws
        // MissingFormatArgumentException.
        return String.format(template, FamilyRootDomain());
    }
}
