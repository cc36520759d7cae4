// Stand-in for the WeChat app: keeps the app id registered and the last request sent to it, and
// answers a payment by opening the app's WXPayEntryActivity with the result the user reached.
package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String SDK_VERSION_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";
    public static String registeredAppId;
    public static BaseReq lastRequest;

    private WeChat() {}

    /** The intent WeChat starts in the app once the user finished paying the last request. */
    public static Intent payResult(Context context, int errCode) {
        // This builds the result intent but never starts it, unlike WeChat, which opens
        // WXPayEntryActivity itself, so a test must launch the returned intent.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = ((PayReq) lastRequest).prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtras(bundle);
    }
}
