// Stand-in for the WeChat OpenSDK's factory and the WeChat app it reaches: WeChat counts as installed
// when the com.tencent.mm package is, its supported API level is that package's OPEN_SDK_VERSION
// meta-data, and a request sent to it is kept (standin.WeChat answers it).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import standin.WeChat;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        // The appId argument is never read here, while the OpenSDK keeps it for the API it
        // returns.
        return new IWXAPI() {
            private ApplicationInfo wechat() {
                try {
                    return context.getPackageManager().getApplicationInfo(WeChat.PACKAGE, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                return wechat() != null;
            }

            @Override
            public int getWXAppSupportAPI() {
                ApplicationInfo info = wechat();
                return info == null || info.metaData == null ? 0 : info.metaData.getInt(WeChat.SDK_VERSION_KEY);
            }

            @Override
            public boolean registerApp(String id) {
                WeChat.registeredAppId = id;
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled() || !req.checkArgs()) {
                    return false;
                }
                WeChat.lastRequest = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                // Only pay responses reach the handler here; the OpenSDK's handleIntent also
                // passes other responses, and requests to onReq.
                if (extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                handler.onResp(new PayResp(extras));
                return true;
            }
        };
    }
}
