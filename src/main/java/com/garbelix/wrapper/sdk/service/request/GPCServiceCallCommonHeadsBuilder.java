/*
 * Lets the caller supply header names and values for each request, computed from the resource and
 * its body map.
 */
package com.garbelix.wrapper.sdk.service.request;

import java.util.Map;

/**
 * Builds the common headers of a service call to a resource with its body.
 */
public interface GPCServiceCallCommonHeadsBuilder {
    Map<String, String> build(String resource, Map<String, String> body);
}
