package com.syvitia.android.frozenwar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.wrapper.sdk.general_payment.WechatPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with a payment's result; it hands the result to WechatPayHelper in
 * the app's own broadcast and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle result = new Bundle();
            resp.toBundle(result);
            sendBroadcast(new Intent(WechatPayHelper.PAY_RESULT_SEND_ACTION).setPackage(getPackageName())
                    .putExtra(WechatPayHelper.PAY_RESULT_BUNDLE, result));
        }
    }
}
