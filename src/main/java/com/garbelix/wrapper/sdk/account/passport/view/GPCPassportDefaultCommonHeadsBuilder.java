/*
 * Builds and signs the common headers for passport requests. build() sets the nonce, game id and
 * device ids, and moves query parameters from the resource into the body. addSign() then merges
 * the headers, the bare path under the key "resource" and the body, sorts them by key and joins
 * them as key=value pairs. It MD5-hashes that text followed by the hashed game key into
 * x-gpc-sign. Version and family are added after signing, so the signature does not cover them.
 */
package com.garbelix.wrapper.sdk.account.passport.view;

import android.text.TextUtils;

import com.garbelix.wrapper.sdk.service.request.GPCServiceCallCommonHeadsBuilder;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GPCPassportDefaultCommonHeadsBuilder implements GPCServiceCallCommonHeadsBuilder {

    private static final String TAG = "DefaultCommonHeads";

    private String gameId;
    private String secretKey;
    private String apiVersion;
    private String udid;
    private String uiid;
    private String familyAlias;

    public GPCPassportDefaultCommonHeadsBuilder(String gameId, String gameKey, String apiVersion, String udid, String uiid, String familyAlias){
        this.gameId = gameId;
        // Only the lowercase MD5 hex of the game key is kept; addSign appends it to the sorted
        // data before hashing again.
        this.secretKey = new MD5().getMD5ofStr(gameKey).toLowerCase();
        this.apiVersion = apiVersion;
        this.udid = udid;
        this.uiid = uiid;
        this.familyAlias = familyAlias;
    }

    /**
     * Later puts win, so a body entry named like a header or "resource" replaces that entry in the
     * signed data. headers must be non-null whenever anything is signed, since the signature is
     * written back into it.
     */
    private void addSign(String url, Map<String, String> headers, Map<String, String> body){
        Map<String, String> signMap = new HashMap<String, String>();
        if(headers != null && headers.size() > 0){
            signMap.putAll(headers);
        }
        if(!TextUtils.isEmpty(url)){
            LogUtils.i(TAG, "resource:" + url);
            signMap.put("resource", url);
        }
        if(body != null && body.size() > 0){
            signMap.putAll(body);
        }
        if(signMap.size() > 0){
            LogUtils.i(TAG, "raw data(sign):" + buildOrderSignDatas(sort(signMap)));
            String sign = new MD5().getMD5ofStr(buildOrderSignDatas(sort(signMap)) + secretKey);
            LogUtils.i(TAG, "result(sign):" + sign);
            headers.put("x-gpc-sign", sign);
        }
    }

    private String buildKeyValue(String key, String value) {
        return key + "=" + value;
    }

    /**
     * Needs a non-empty map, which addSign ensures before calling. Keys follow the map's iteration
     * order, and a null value is written as the text "null" by string concatenation. Example:
     * {a=1, b=2} gives "a=1&b=2".
     */
    private String buildOrderSignDatas(Map<String, String> map){
        List<String> keys = new ArrayList<String>(map.keySet());
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < keys.size() - 1; i ++) {
            String key = keys.get(i);
            sb.append(buildKeyValue(key, map.get(key)));
            sb.append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        sb.append(buildKeyValue(tailKey, map.get(tailKey)));
        return sb.toString();
    }

    /**
     * Returns true when str1 orders after str2 by char code, with a shorter prefix ordering first,
     * so case matters. Example: "x-gpc-udid" and "x-gpc-uiid" differ at 'd' < 'i', which gives
     * false. A null or empty side always gives false, so such a key is never swapped.
     */
    private boolean compareString(String str1, String str2) {
        if(str1 == null || str2 == null || "".equals(str1) || "".equals(str2)) {
            return false;
        }
        char [] chars1 = str1.toCharArray();
        char [] chars2 = str2.toCharArray();
        int minLength = Math.min(chars1.length, chars2.length);
        for(int i = 0; i < minLength; i ++) {
            if(chars1[i] > chars2[i]) {
                return true;
            } else if(chars1[i] < chars2[i]) {
                return false;
            }
        }
        return chars1.length > chars2.length;
    }

    /**
     * Bubble-sorts the keys into ascending order by compareString; the LinkedHashMap keeps that
     * order for buildOrderSignDatas.
     */
    private Map<String, String> sort(Map<String, String> map){
        Object[] keyArray = map.keySet().toArray();
        String temp;
        for(int i = 0; i < keyArray.length-1; i ++){
            for(int j = 0; j < keyArray.length - i - 1; j ++) {
                if (compareString((String) keyArray[j], (String) keyArray[j + 1])) {
                    temp = (String) keyArray[j];
                    keyArray[j] = keyArray[j + 1];
                    keyArray[j + 1] = temp;
                }
            }
        }
        Map<String, String> orderParams = new LinkedHashMap<String, String>();
        for(int i = 0; i < keyArray.length; i ++){
            orderParams.put((String) keyArray[i], map.get(keyArray[i]));
        }
        return orderParams;
    }

    @Override
    public Map<String, String> build(String resource, Map<String, String> body) {
        Map<String, String> headerMap = new HashMap<String, String>();

        headerMap.put("x-gpc-nonce", System.currentTimeMillis() + "");
        headerMap.put("x-gpc-game-id", gameId);

        headerMap.put("x-gpc-udid", udid);
        LogUtils.i(TAG, "x-gpc-udid:" + udid);
        headerMap.put("x-gpc-uiid", uiid);

        // Only the text before the first '?' is signed as the resource. Each parameter after it is
        // split at its first '=', without URL decoding, and written into the caller's body.
        // Example: "/p?a=1&b=2" signs "/p" and adds a=1 and b=2 to body. A pair without '=', or a
        // null body, throws into the catch, which keeps the shortened path but skips the remaining
        // pairs.
        String path = resource;
        try{
            String[] ss = path.split("\\?");
            if(ss != null && ss.length > 1){
                path = ss[0];
                for(String str : ss[1].split("&")){
                    int index = str.indexOf("=");
                    body.put(str.substring(0, index), str.substring(index + 1));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        addSign(path, headerMap, body);

        headerMap.put("x-gpc-ver", apiVersion);

        headerMap.put("x-gpc-family", familyAlias);

        return headerMap;
    }
}
