/*
 * Pairs each passport scenario with a fixed integer code: login 0, binding 1, auth 2.
 */
package com.garbelix.wrapper.sdk.account.passport.bean;

/**
 * What the passport page is opened for: signing in, binding an account, or authorising.
 */
public enum GPCPassportScenario {
    GPCPassportScenarioLogin(0),
    GPCPassportScenarioBinding(1),
    GPCPassportScenarioAuth(2);

    private final int scenario;

    GPCPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    /**
     * Returns that code, e.g. 1 for GPCPassportScenarioBinding.
     */
    public int getScenario() {
        return scenario;
    }
}
