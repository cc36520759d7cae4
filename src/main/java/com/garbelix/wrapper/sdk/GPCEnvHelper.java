/*
 * Builds passport URLs by appending fixed paths to a host that PassportURLMatcher resolves for a
 * domain. It also keeps a process-wide environment selector that URLCluster reads to choose among
 * its dev, test and product URLs. The two auth URLs are returned with their format specifiers
 * still in place, so callers must fill them with String.format.
 */
package com.garbelix.wrapper.sdk;

import com.garbelix.wrapper.sdk.account.passport.PassportURLMatcher;
import com.garbelix.wrapper.sdk.urlmatcher.ServiceURLMatcherContext;

public final class GPCEnvHelper {

    /**
     * Appended directly to the resolved host, so the host must carry its own trailing separator;
     * %s takes the scenario.
     */
    private static final String GPC_PASSPORT_ENTRY_API = "embed/entry?scenario=%s";
    /**
     * When formatted, %s takes the scenario and %d needs an integer argument; a non-integer value
     * for %d makes String.format throw.
     */
    private static final String GPC_PASSPORT_ENTRY_API_WITH_AUDITING = "embed/entry?scenario=%s&for_audting=%d";
    private static final String GPC_PASSPORT_RESULT_API = "embed/result";
    public static String getGPCPassportAuthURL(String domain) {
        return getGPCPassportHost(domain) + GPC_PASSPORT_ENTRY_API;
    }
    
    public static String getGPCPassportAuthURLWithAuditing(String domain) {
        return getGPCPassportHost(domain) + GPC_PASSPORT_ENTRY_API_WITH_AUDITING;
    }

    /**
     * A new matcher context and matcher are built on every call; nothing is cached.
     */
    public static String getGPCPassportHost(String domain) {
        ServiceURLMatcherContext urlMatcherContext = new ServiceURLMatcherContext(domain);
        PassportURLMatcher urlMatcher = new PassportURLMatcher(urlMatcherContext);
        return urlMatcher.URL();
    }

    public static String getGPCPassportResultURL(String domain) {
        return getGPCPassportHost(domain) + GPC_PASSPORT_RESULT_API;
    }

    // Defaults to ENV_PRODUCT
    private static int ENV;

    public static final int ENV_PRODUCT = 0;
    public static final int ENV_DEV = 1;
    public static final int ENV_TEST = 2;

    /**
     * Not validated: any value other than 0, 1 or 2 makes URLCluster fall back to the product URL.
     */
    public static void switchEnv(int env) {
        ENV = env;
    }

    public static class URLCluster {
        String dev;
        String test;
        String product;

        public URLCluster(String dev, String test, String product) {
            this.dev = dev;
            this.test = test;
            this.product = product;
        }

        /**
         * ENV is read at call time, so switching environments changes the URL that clusters
         * already created return.
         */
        public String getURL() {
            if (ENV == ENV_PRODUCT) {
                return product;
            } else if (ENV == ENV_DEV) {
                return dev;
            } else if (ENV == ENV_TEST) {
                return test;
            }
            return product;
        }
    }
}
