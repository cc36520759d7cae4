// Stand-in for the maker's separate operations SDK, whose panels and servers are not rebuilt here.
// It keeps what the wrapper hands it, so the wrapper's results can be seen.
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;

import com.garbelix.i18n.I18N;
import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.operations.module.GameCommunity;
import com.garbelix.operations.module.PrimeMembership;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.tsh.TSHybrid;

import java.util.Map;

public class OperationsSDK {
    private static OperationsSDK instance;

    private final I18N i18n = new I18N();
    private final LiveChat liveChat = new LiveChat();
    private final PrimeMembership primeMembership = new PrimeMembership();
    private final GameCommunity gameCommunity = new GameCommunity();
    private final TSHybrid ticketService = new TSHybrid();
    private Application application;
    private String appId;
    private OperationsCompatProxy proxy;
    private boolean notificationsEnabledInGame;
    private boolean userLoggedIn;
    private boolean intentModel;
    private Activity customerServiceActivity;
    private Map<String, ?> lastNotificationData;
    private OperationsSDKNotificationConfig lastNotificationConfig;

    public static synchronized OperationsSDK sharedInstance() {
        if (instance == null) {
            instance = new OperationsSDK();
        }
        return instance;
    }

    public void onCreate(Application application) {
        this.application = application;
    }

    public void initWithConfig(String appId, OPSOnPreparedListener listener) {
        this.appId = appId;
        listener.onPrepared(GPCException.noneException());
    }

    public void setProxy(OperationsCompatProxy proxy) {
        this.proxy = proxy;
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        this.notificationsEnabledInGame = enabled;
    }

    public void onUserLoginSuccessful() {
        this.userLoggedIn = true;
    }

    public void setIntentModel(boolean intentModel) {
        this.intentModel = intentModel;
    }

    public void contactCustomerService(Activity activity, ContactCustomerServiceListener listener) {
        this.customerServiceActivity = activity;
        listener.onComplete(GPCException.noneException());
    }

    public String getVersionName() {
        return "stand-in";
    }

    public I18N getI18N() {
        return i18n;
    }

    public LiveChat liveChat() {
        return liveChat;
    }

    public PrimeMembership primeMembership() {
        return primeMembership;
    }

    public GameCommunity gameCommunity() {
        return gameCommunity;
    }

    public TSHybrid ticketService() {
        return ticketService;
    }

    public void didReceiveRemoteNotifications(Application application, Map<String, ?> data, OperationsSDKNotificationConfig config) {
        this.lastNotificationData = data;
        this.lastNotificationConfig = config;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public OperationsCompatProxy getProxy() {
        return proxy;
    }

    public boolean isNotificationsEnabledInGame() {
        return notificationsEnabledInGame;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public boolean isIntentModel() {
        return intentModel;
    }

    public Activity getCustomerServiceActivity() {
        return customerServiceActivity;
    }

    public Map<String, ?> getLastNotificationData() {
        return lastNotificationData;
    }

    public OperationsSDKNotificationConfig getLastNotificationConfig() {
        return lastNotificationConfig;
    }
}
