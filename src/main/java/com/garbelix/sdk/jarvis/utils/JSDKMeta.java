/*
 * An immutable name and version pair. JSDKMetaUtil builds one for each SDK found in the build and
 * writes it out in getJson.
 */
package com.garbelix.sdk.jarvis.utils;

/**
 * One SDK the app carries: its name and version.
 */
public class JSDKMeta {
    private final String name;
    private final String version;

    public JSDKMeta(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
