/*
 * Starts WeChat payments for the Unity activity and reports each outcome to a GPCPayResultListener
 * as a GPCWrapperException. The constructor creates the IWXAPI handle and registers a receiver for
 * PAY_RESULT_SEND_ACTION. pay parses the order JSON, checks the WeChat app, registers the app ID
 * and sends the request, reporting failures at once. The final result arrives later as a
 * broadcast, which the receiver passes to the listener saved by the latest pay call.
 */
package com.garbelix.wrapper.sdk.general_payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WechatPayHelper {
    private static final String TAG = "WechatPayHelper";

    /**
     * Any sender of the result must use this action and put the response bundle under
     * PAY_RESULT_BUNDLE, since the receiver reads only that extra.
     */
    public static final String PAY_RESULT_SEND_ACTION = "pay.result.send";
    public static final String PAY_RESULT_BUNDLE = "pay_result";

    /**
     * These codes travel as the nested base code under the outer codes that pay reports.
     */
    public static final int WX_UNINSTALL_CODE = 200002;                  // 微信没有安装
    public static final int WX_APP_UNSUPPORT_API_CODE = 200003;          // 当前版本微信app不支持微信支付
    public static final int RESPONSE_DATA_EMPTY_CODE = 200004;           // 微信支付接口返回数据为空
    public static final int RESPONSE_DATA_ERROR_CODE = 200005;           // 微信支付接口返回数据异常
    public static final int RESPONSE_DATA_FORMATE_ERROR_CODE = 200005;  // 微信支付接口返回JSON数据异常

    /**
     * One slot shared by pay and the receiver; each pay call replaces it and nothing clears it, so
     * a later broadcast goes to the most recent listener.
     */
    private GPCPayResultListener currentPayResultListener;

    private IWXAPI api;
    private String appID;

    private BroadcastReceiver receiver;

    /**
     * WechatPayHelper 构造函数
     * @param appID 微信AppID
     */
    public WechatPayHelper(String appID) {
        this.appID = appID;
        // No app ID is given here; pay registers appID just before each request.
        api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, null);


        // 監聽微信支付結果
        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter filter = new IntentFilter(PAY_RESULT_SEND_ACTION);
        // From Android 13 a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            LogUtils.d(TAG, "SDK INT >= 33");
            UnityPlayer.currentActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            LogUtils.d(TAG, "SDK INT < 33");
            UnityPlayer.currentActivity.registerReceiver(receiver, filter);
        }
    }

    public void destroy() {
        try {
            UnityPlayer.currentActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pay(String payInfo, GPCPayResultListener payResultListener) {

        this.currentPayResultListener = payResultListener;

        try {
            if (!TextUtils.isEmpty(payInfo)) {
                LogUtils.e(TAG, "payInfo:" + payInfo);
                // getString throws JSONException for any missing key, which the catch below
                // reports as 120804 with base code RESPONSE_DATA_ERROR_CODE.
                JSONObject json = new JSONObject(payInfo);

                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.prepayId = json.getString("prepayid");
                req.sign = json.getString("sign");

                req.partnerId = json.getString("partnerid");
                req.nonceStr = json.getString("noncestr");
                req.packageValue = json.getString("package");
                req.timeStamp = json.getString("timestamp");

                // 调起微信未有安装
                if (!api.isWXAppInstalled()) {
                    // Each early failure reports an outer code with situation "20" and a matching
                    // base code, then returns without sending.
                    GPCWrapperException baseException = GPCWrapperException.exception("" + WX_UNINSTALL_CODE);
                    currentPayResultListener.onPayFinish(
                            GPCWrapperException
                                    .exception("120801", "20")
                                    .underlyingException(baseException),
                            null);
                    return;
                }

                // 当前微信没有支持支付Sdk
                if (api.getWXAppSupportAPI() < 570425345) {
                    // The installed app's supported API level is compared with a fixed minimum;
                    // anything below it is reported as 120802.
                    LogUtils.d(TAG, "isWXAppSupportAPI false");
                    GPCWrapperException baseException = GPCWrapperException.exception("" + WX_APP_UNSUPPORT_API_CODE);
                    currentPayResultListener.onPayFinish(
                            GPCWrapperException
                                    .exception("120802", "20")
                                    .underlyingException(baseException),
                            null);
                    return;
                }

                // 调起微信支付Sdk
                LogUtils.d(TAG, "registerApp");
                // The app ID is registered before sendReq. This method returns once the request is
                // sent, and the outcome comes through the receiver.
                api.registerApp(appID);
                api.sendReq(req);
            } else {
                // An empty or null payInfo is reported as 120803 with base code
                // RESPONSE_DATA_EMPTY_CODE.
                LogUtils.d(TAG, "服务器请求错误");
                GPCWrapperException baseException = GPCWrapperException.exception("" + RESPONSE_DATA_EMPTY_CODE);
                currentPayResultListener.onPayFinish(
                        GPCWrapperException
                                .exception("120803", "20")
                                .underlyingException(baseException),
                        null);
            }
        } catch (Exception e) {
            GPCWrapperException baseException = GPCWrapperException.exception("" + RESPONSE_DATA_ERROR_CODE);

            currentPayResultListener.onPayFinish(
                    GPCWrapperException
                            .exception("120804", "20")
                            .underlyingException(baseException),
                    null);

            LogUtils.e(TAG, "异常：" + e.getMessage());
        }
    }

    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "onReceive");
            Bundle bundle = intent.getBundleExtra(PAY_RESULT_BUNDLE);
            WXPayResp wxPayResp = new WXPayResp();
            wxPayResp.fromBundle(bundle);

            LogUtils.i(TAG, "errCode:" + wxPayResp.errCode + ",errStr:" + wxPayResp.errStr + ",transaction:" + wxPayResp.transaction + ",openId:" + wxPayResp.openId);

            if (currentPayResultListener != null) {
                // errCode 0 means success and yields noneException. Any other value becomes the
                // outer code with no base code; for example, errCode 5 gives code "5".
                if (wxPayResp.errCode == 0) {
                    currentPayResultListener.onPayFinish(GPCWrapperException.noneException(), null);
                } else {
                    currentPayResultListener.onPayFinish(GPCWrapperException.exception("" + wxPayResp.errCode), null);
                }
            }
        }
    }

    /**
     * Concrete subclass of the abstract BaseResp, used here only to unpack the result bundle;
     * getType and checkArgs exist to satisfy the base class.
     */
    public static class WXPayResp extends BaseResp {
        @Override
        public int getType() {
            return 0;
        }

        @Override
        public boolean checkArgs() {
            return false;
        }
    }
}
