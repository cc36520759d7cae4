// Stand-in for the operations SDK's notice hub callback interface.
package com.garbelix.noticehub.extended;

import android.app.Application;

import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;

import org.json.JSONObject;

import java.util.Map;

public interface INoticeHub {
    boolean onActionModulePreClose(String moduleName);

    boolean onActionNotificationNoticeHubTrigger();

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> map, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, JSONObject jsonObject, OperationsSDKNotificationConfig config);

    boolean didReceiveLinkOneMessage(int type, ServerMessagePayload payload);
}
