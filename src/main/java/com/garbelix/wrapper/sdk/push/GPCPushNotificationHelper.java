/*
 * Keeps the push profile (game id, user id, registration id, udid, uiid) in one LocalStorage file
 * and submits push requests through GPCTaskManager. registerDevice reads the stored user and game
 * ids and asks GPCSwitcherOfDeviceRegister whether this combination may register. It then checks
 * the fields, queues a "register" task with device and locale details, and stores the token as the
 * last registration id. mark queues a "set_open" task for one message. saveRegisterDeviceInfo is
 * the static entry that fills the same file from Unity, and the instance getters later read it. A
 * single static lifecycle object is attached to and detached from the Unity activity lifecycle
 * manager.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.push.strategy.GPCSwitcherOfDeviceRegister;
import com.garbelix.wrapper.sdk.task.GPCTaskManager;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LocalStorage;
import com.garbelix.wrapper.sdk.bridge.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送Helper类
 *
 */
public class GPCPushNotificationHelper {
	private static final String TAG = "PushNotificationHelper";	
	/**
	 * Business and function names passed to GPCTaskManager.addTask; register and set_open are the
	 * two requests queued by this class.
	 */
	private static final String BUSINESS_NAME = "push";
	private static final String FUNCTION_SET_OPEN_NAME = "set_open";
	private static final String FUNCTION_REGISTER_NAME = "register";
	/**
	 * One storage file shared by every getter, every setter and saveRegisterDeviceInfo, so values
	 * written from Unity are visible to registerDevice.
	 */
	private static final String PUSH_PROFILE_FOR_UNITY_FILE_NAME = "push_profile_for_unity.profile";
	private static final String PUSH_GAME_ID_KEY = "push_game_id";
	private static final String PUSH_REGID_KEY = "push_reg_id";
	private static final String PUSH_USER_ID_KEY = "push_user_id";
	private static final String PUSH_UDID_KEY = "push_udid";
	private static final String PUSH_UIID_KEY = "push_uiid";
	
	public GPCPushNotificationHelper(){
		
	}
	
	private static GPCPushUnityMainActivityLifeCycle pushUnityMainActivityLifeCycle;
	
	public static void registerUnityMainActivityLifeCycle() {
		// Created lazily and kept across calls, so register and remove act on the same object;
		// remove clears it so that the next register builds a new one.
		if(pushUnityMainActivityLifeCycle == null) {
			pushUnityMainActivityLifeCycle = new GPCPushUnityMainActivityLifeCycle();
		}
		GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().addLifeCycle(pushUnityMainActivityLifeCycle);
	}
	
	public static void removeUnityMainActivityLifeCycle() {
		GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().removeLifeCycle(pushUnityMainActivityLifeCycle);
		pushUnityMainActivityLifeCycle = null;
	}
	
	/**
	 * Each helper instance owns its own task manager and switcher, so
	 * OnForciblyRegisterForNextTime affects only this instance's switcher.
	 */
	private GPCTaskManager taskManager = new GPCTaskManager();
	private GPCSwitcherOfDeviceRegister switcherOfDeviceRegister = new GPCSwitcherOfDeviceRegister();
	public void OnForciblyRegisterForNextTime() {
		switcherOfDeviceRegister.registerForciblyNextTime();
	}
		
	/**
	 * 中控：提交消息状态标记
	 * @param context
	 * @param messageId
	 */
	public void mark(Context context, String messageId, String messageState){
		
		// Queues a set_open request carrying message_id and message_state; on a JSONException only
		// a stack trace is printed and no task is added.
		JSONObject privateInfo = new JSONObject();
		try {
			privateInfo.put("message_id", messageId);
			privateInfo.put("message_state", messageState);
			taskManager.addTask(context, BUSINESS_NAME, FUNCTION_SET_OPEN_NAME, privateInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前设备是否无需重新注册推送，避免频繁地发起重复注册请求
	 * @return true表示无需注册
	 */
	private boolean isRepeatedRegister(String gameId, String userId, String pushToken) {
		// True when the switcher refuses, so registerDevice skips registration.
		return !switcherOfDeviceRegister.canRegister(gameId, userId, pushToken);
	}
	/**
	 * 获取上次注册使用的regId，之后每次提交注册后保存一次
	 * @param context
	 * @return
	 */
	private String getLastRegId(Context context){
		return getRegId(context);
	}
	
	/**
	 * Reports the previous id only when the token changed. Current "B" with last "A" gives "A";
	 * current "B" with last "B" gives ""; no stored id (null) gives "" through the final null
	 * check.
	 */
	private String getCommitOldRegId( String currentRegId, String lastRegId){
		String oldRegId = null;
		if( TextUtils.equals(currentRegId, lastRegId)){
			oldRegId = "";
		}else{
			oldRegId = lastRegId;
		}
		oldRegId=oldRegId!=null?oldRegId:"";
		return oldRegId;
	}
	
	private void saveCurrentRegId(Context context, String currentRegId){		
		saveRegId(context, currentRegId);
	}
	
	
	/**
	 * 中控：注册设备，用户id需要在save中取出
	 * @param context
	 * @param pushToken
	 */
	public void registerDevice(Context context, String pushToken, String pushType) {
		// Without a stored user id the call stops before the switcher is asked; the game id may
		// still be empty, which the five-argument overload then rejects.
		String userId = getPushUserId(context);
		// 先判断userId是否已经拿到
		if(TextUtils.isEmpty(userId)){
			LogUtils.i(TAG, "UserId is Empty");
			return;
		}

		String gameId = getPushGameId(context);
		LogUtils.i(TAG, "registerDevice gameId：" + gameId);
		registerDevice(context, pushToken, pushType, userId, gameId);
	}

	/**
	 * 中控：注册设备，可选择是否传入用户id、gameId
	 * @param context
	 * @param pushToken
	 */
	public void registerDevice(Context context, String pushToken, String pushType, String userId, String gameId) {
		LogUtils.i(TAG, "pushToken:" + pushToken);
		// The switcher is asked before the empty-field check below, so it receives the values even
		// when registration is later refused for a missing field.
		if(isRepeatedRegister(gameId, userId, pushToken)){
			LogUtils.i(TAG, "canRegister");
			return;
		}

		LogUtils.i(TAG, "userId:" + userId);
		LogUtils.i(TAG, "gameId:" + gameId);
		LogUtils.i(TAG, "pushType:" + pushType);
		LogUtils.i(TAG, "currentRegId:" + pushToken);
		// A missing user id, game id, pushType or token stops here, with nothing queued or saved.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(pushType) || TextUtils.isEmpty(pushToken)) {
			LogUtils.i(TAG, "canRegister1");
			return;
		}

		JSONObject privateInfo = new JSONObject();
		try {
			privateInfo.put("push_message_type", pushType);
			privateInfo.put("user_id", userId);
			privateInfo.put("gameid", gameId);
			
			//本次注册使用的registerId
			privateInfo.put("reg_id", pushToken);
			// last_reg_id is computed before saveCurrentRegId below overwrites the stored id, so
			// this order must be kept.
			privateInfo.put("last_reg_id", getCommitOldRegId(pushToken, getLastRegId(context)));//如果两次regId相同,传空字符串
			privateInfo.put("timezone", DeviceUtil.getTimeZoneOffset());
			// Upper-casing with Locale.US makes the result independent of the device locale; e.g.
			// "tr" becomes "TR" even on a Turkish device, rather than using a dotted capital I.
			privateInfo.put("country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
			privateInfo.put("language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
			//**昵称，使用user_id
			privateInfo.put("nickname", userId);
			//**广告id
			privateInfo.put("adid", DeviceUtil.getAdvertisingId(context));
			//**serial_id，设备序列号
			privateInfo.put("serial_id", DeviceUtil.getDeviceSerial());
			//**型号
			privateInfo.put("model", Build.MODEL);
			//**制造商
			privateInfo.put("manufacturer", Build.MANUFACTURER);
			//**操作系统版本号
			privateInfo.put("os_version", Build.VERSION.RELEASE);
			//**运营商代码(MCC+MNC)
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperatorByMnc = "";
            try
            {
                // Any failure here, including a null TelephonyManager, leaves the operator code as
                // "" instead of aborting registration.
                simOperatorByMnc = telephonyManager.getSimOperator();
            }catch(Exception e){
                e.printStackTrace();
            }
			privateInfo.put("operator_code", simOperatorByMnc);
            String operatorName = "";
            try
            {
                operatorName = telephonyManager.getNetworkOperatorName();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
			//**运营商名称
			privateInfo.put("operator_name", operatorName);
			taskManager.addTask(context, BUSINESS_NAME, FUNCTION_REGISTER_NAME, privateInfo);
			// Saved only after the task is queued and only if no JSONException occurred, so the
			// next registration compares its token against this one.
			saveCurrentRegId(context, pushToken);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * 保存GPC UserId
	 * @param context
	 * @param userId
	 */
	public void saveUserId(Context context, String userId){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		ls.writeString(PUSH_USER_ID_KEY, userId);
	}
	
	/**
	 * 获取GPC UserId
	 * @param context
	 * @return
	 */
	public String getPushUserId(Context context){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		return ls.readString(PUSH_USER_ID_KEY);
	}

	/**
	 * 保存GPC GameId
	 * @param context
	 * @param gameId
	 */
	public void saveGameId(Context context, String gameId){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		ls.writeString(PUSH_GAME_ID_KEY, gameId);
	}

	/**
	 * 获取GPC GameId
	 * @param context
	 * @return
	 */
	public String getPushGameId(Context context){
		// Unlike the other getters, this one accepts a null context and returns "" in that case.
		if(context != null){
			LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
			return ls.readString(PUSH_GAME_ID_KEY);
		}
		return "";
	}
	
	/**
	 * 保存注册时获取的registerId
	 * @param context
	 * @param regId
	 */
	public void saveRegId(Context context, String regId){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		ls.writeString(PUSH_REGID_KEY, regId);
	}
	
	/**
	 * 获取注册时获取的registerId
	 * @param context
	 * @return
	 */
	public String getRegId(Context context){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		return ls.readString(PUSH_REGID_KEY);
	}
	
	/**
	 * 获取UDID
	 * @return
	 */
	public String getPushUDID(Context context){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		return ls.readString(PUSH_UDID_KEY);
	}
	
	/**
	 * 获取UIID
	 * @return
	 */
	public String getPushUIID(Context context){
		LocalStorage ls = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		return ls.readString(PUSH_UIID_KEY);
	}
	
	/**
	 * 给Unity保存注册信息的方法
	 * @param libGameId
	 * @param libUserId
	 * @param udid
	 * @param uiid
	 */
	public static void saveRegisterDeviceInfo(String libGameId, String libUserId, String udid, String uiid ){
		LogUtils.i(TAG, "saveRegisterDeviceInfo gameId：" + libGameId);
		// Requires UnityPlayer.currentActivity to be non-null; the four values overwrite whatever
		// the instance setters stored under the same keys.
		LocalStorage ls = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), PUSH_PROFILE_FOR_UNITY_FILE_NAME);
		ls.writeString(PUSH_GAME_ID_KEY, libGameId);
		ls.writeString(PUSH_USER_ID_KEY, libUserId);
		ls.writeString(PUSH_UDID_KEY, udid);
		ls.writeString(PUSH_UIID_KEY, uiid);
	}
	
	
}
