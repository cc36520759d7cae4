/*
 * Gathers SDK name and version metadata, using the current Unity activity where no context is
 * passed in, and returns it as JSON or as a string.
 */
package com.garbelix.wrapper.sdk.utils.common;

import android.content.Context;

import com.garbelix.sdk.jarvis.helper.JECHelper;
import com.garbelix.sdk.jarvis.utils.JSDKMeta;
import com.garbelix.sdk.jarvis.utils.JSDKMetaUtil;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class USDKMetaUtil {
    private static  final String TAG = "USDKMetaUtil";
    /**
     * Builds an object that maps each name to its version. A null or empty list yields an empty
     * object. A later entry with the same name overwrites an earlier one, and a null name makes
     * put throw JSONException.
     */
    public static JSONObject getJson(List<JSDKMeta> sdkMetaList) throws JSONException {
        JSONObject data = new JSONObject();
        if(sdkMetaList != null && !sdkMetaList.isEmpty()){
            for(JSDKMeta jsdkMeta : sdkMetaList){
                data.put(jsdkMeta.getName(), jsdkMeta.getVersion());
            }
        }
        return  data;
    }

    public static List<JSDKMeta> getSDKMetas(Context context) {
        return JSDKMetaUtil.getSDKMetas(context,null);
    }

    /**
     * Any exception from JECHelper.sdksParts or toString prints its stack trace, and the method
     * returns an empty string instead.
     */
    public static String getSDKMetasStr(){
        try {
            return JECHelper.sdksParts(UnityPlayer.currentActivity).toString();
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
