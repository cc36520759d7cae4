/*
 * Unrelated static helpers: a fixed word decoded from Base64, extraction of a host-like name from
 * a URL by regular expression, and flattening of a JSON object into a string map.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.garbelix.wrapper.sdk.module.operations.internal.Base64;
import com.garbelix.wrapper.sdk.module.operations.internal.Base64DecoderException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UtilTool {

    private static final String TAG = "UtilTool";

    public static String getConcealWord() {
        // If decoding fails, the error is swallowed and the empty array yields an empty string.
        byte[] encoded = new byte[0];
        try {
            encoded = Base64.decode("aWdn");
        } catch (Base64DecoderException e) {

        }
        return new String(encoded);
    }

    public static String getDns(String url) {
        String reg = "[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)";
        Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(url);
        matcher.find();
        return matcher.group();
    }

    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            String key  = null;
            String value = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                // getString turns non-string values into their text. Invalid JSON is logged, and
                // the map is returned as filled so far.
                value = jsonObject.getString(key);
                map.put(key,value);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "jsonToMap", e);
        }
        return map;
    }

}
