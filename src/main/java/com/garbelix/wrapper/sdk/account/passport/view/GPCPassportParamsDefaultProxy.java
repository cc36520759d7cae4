/*
 * Holds the settings of one passport web session and builds its signed request headers. Each
 * getHeaders call makes a new GPCPassportDefaultCommonHeadsBuilder from the stored ids and secret,
 * so every request gets a fresh nonce and signature.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import com.garbelix.wrapper.sdk.service.request.GPCServiceCallCommonHeadsBuilder;
import com.garbelix.wrapper.sdk.GPCEnvHelper;

import java.util.HashMap;
import java.util.Map;

public class GPCPassportParamsDefaultProxy implements IGPCPassportParamsProxy {

    private int scenario;                   //GPCPassportScenario.getScenario

    private String gameId;                  //x-gpc-game-id

    /**
     * Passed to the headers builder as its game key, and the builder hashes it before use.
     */
    private String secretKey;

    private boolean isForAuditing;

    private String version;                 //x-gpc-ver

    private String udid;                    //x-gpc-udid

    private String uiid;                    //x-gpc-uiid

    private String userAgent;               //ua

    private int headerBackground;           //gpc background resouce

    private String domain;

    private String familyAlias;

    /**
     * Leaves every field null, zero or false.
     */
    public GPCPassportParamsDefaultProxy() {
    }

    public GPCPassportParamsDefaultProxy(int scenario, String gameId, String secretKey, boolean isForAuditing, String version, String udid, String uiid, String userAgent,int headerBackground, String domain,String familyAlias) {
        this.scenario = scenario;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.isForAuditing = isForAuditing;
        this.version = version;
        this.udid = udid;
        this.uiid = uiid;
        this.userAgent = userAgent;
        this.headerBackground = headerBackground;
        this.domain = domain;
        this.familyAlias = familyAlias;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public int getHeaderBackground() {
        return this.headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String url) {
        GPCServiceCallCommonHeadsBuilder commonHeadsBuilder = new GPCPassportDefaultCommonHeadsBuilder(this.gameId, this.secretKey, this.version, this.udid, this.uiid, this.familyAlias);
        // Removes every occurrence of the passport host, so only the host-relative path and query
        // are signed as the resource. A url that lacks the host is signed unchanged.
        url = url.replace(GPCEnvHelper.getGPCPassportHost(this.domain), "");
        // A fresh empty body lets the builder move the url's query parameters into it. The
        // returned copy holds only the headers.
        Map<String, String> map = new HashMap<String, String>();
        return new HashMap<String, String>(commonHeadsBuilder.build(url, map));
    }

    @Override
    public boolean getIsForAuditing() {
        return isForAuditing;
    }

    @Override
    public int getScenario() {
        return scenario;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
