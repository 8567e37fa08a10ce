/*
 * Keeps the app's push notification setup in a single lazily created instance, and talks to the
 * server about device tokens. Subscribe and unsubscribe save the app name, service id and launcher
 * action to the "PushService" preferences on a pool thread, then hand the request to NPushBroker.
 * registerPushClient sends the device token to the server when the core is online, and saves the
 * registration details to the package-name preferences when the server accepts it. When the core
 * is not online and the token has changed, it uses those saved details to start the mashup
 * connection itself and send a token update. The class also sends received pushes to registered
 * listeners, builds launch intents, and reports whether the app is in the foreground and whether
 * the screen is on.
 */
package com.ixrorio.hsp.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.PowerManager;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRegisterPushClientV2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqUnregisterPushClient;
import com.ixrorio.hsp.xdr.hsp13.request.ReqUpdatePushDeviceToken;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRegisterPushClientV2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsUnregisterPushClient;
import com.ixrorio.hsp.xdr.hsp13.response.AnsUpdatePushDeviceToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HSPPushManager {
	private static final String TAG = "HSPPushManager";

	public enum NPushType { IXRORIO, LINE, GLOBAL}
	
	/**
	 * Name of the preferences file for the app name, service id and launcher action; registration
	 * results go to the package-name preferences instead.
	 */
	static final String SHARED_PREFERENCES_NAME = "PushService";
	static final String KEY_NOTIFICATION_ID = "notificationId";
	static final String KEY_DEVICE_ID = "DeviceId";
	public static final String KEY_ORG_TOKEN = "OrgToken";
	/**
	 * Despite the name, this is the preference key under which the TCP timeout is stored as a
	 * long; the offline path reads it back with a default of 20.
	 */
	static final String KEY_TCP_TIMEOUT = "20";
	/**
	 * Saved when registration succeeds so that the offline path can reconnect without the core
	 * being online.
	 */
	static final String KEY_LIGHTHOUSE_URL = "lightHouseUrl";
	static final String KEY_NEW_TOKEN = "NewToken";
	static final String KEY_APP_NAME = "AppName";
	static final String KEY_SERVICE_ID = "ServiceId";
	static final String KEY_LAUNCHER_ACTION = "LauncherAction";
	static final String KEY_MESSAGE = "message";
	static final String KEY_TITLE = "title";
	static final String KEY_PUSH_CONTENT = "content";
	static final String KEY_PUSH_BADGE = "badge";
	static final String KEY_PUSH_SOUND = "sound";
	static final String KEY_PUSH_ID = "id";
	static final String KEY_FOREGROUND = "foreground";
	
	private static HSPPushManager sInstance;
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized HSPPushManager getInstance() {  
		if(sInstance == null) {  
			sInstance = new HSPPushManager();
		}  
		return sInstance;  
	}
	
	private String mAppName;
	/**
	 * Set only by requestSubscribe and read by requestUnsubscribe, so unsubscribing before any
	 * subscribe in this process passes null to the broker.
	 */
	private String mServiceId;
	private String mLauncherAction;

	private HSPPushManager() {
	}
	
	void setAppName(String appName) {
		mAppName = appName;
	}
	String getAppName() {
		return mAppName;
	}
	
	/**
	 * The field is set at once on the caller's thread, so getLaunchIntentForPush sees the new
	 * action right away; it is written to disk only when bRegister is true, and then
	 * asynchronously.
	 */
	void registerLauncher(final Context context, final String launcherAction, boolean bRegister){
		mLauncherAction = launcherAction;
		
		if(bRegister) {
			HSPThreadPoolManager.execute(new Runnable() {
				@Override
                public void run() {
					// These preferences are separate from the package-name preferences used by the
					// register and unregister paths.
					SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					if(editor != null) {
						// Reads the field when the task runs, not the captured parameter, so if
						// another call lands before this task runs, the newer action is the one
						// saved.
						editor.putString(KEY_LAUNCHER_ACTION, mLauncherAction);
						editor.commit();
					}
                }
			});
		}
	}


	/**
	 * A stored launcher action gives an explicit intent limited to this package; without one, the
	 * result is a copy of the package's default launch intent.
	 */
	Intent getLaunchIntentForPush(final Context context){
		Intent intent = null;

		Log.d(TAG, "getLaunchIntentForPush mLauncherAction : " + mLauncherAction + " package : " + context.getPackageName());

		if (mLauncherAction != null) {
				intent = new Intent(mLauncherAction);
				intent.setPackage(context.getPackageName());
		}else
		{
			intent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		}
		

		return intent;
	}

	/**
	 * The fixed action is limited to this package, so only components of this app can receive it.
	 */
	Intent getDefaultAlertIntent(final Context context){
		Log.d(TAG, "getDefaultAlertIntent");

		Intent intent = new Intent("com.ixrorio.hsp.action.PUSH");
		intent.setPackage(context.getPackageName());
		return intent;
	}

	/**
	 * push 서비스 구독을 요청한다.
	 * @param appName 등록할 애플리케이션 명. 2인자가 없을 경우 default app name으로 구독.
	 * @param serviceId  등록할 게임서비스
	 * @return boolean 성공여부  true : 성공  false : 실패
	 */
	public boolean requestSubscribe(final Context context, String appName, String serviceId){
		Log.d(TAG, "requestSubscribe(" + appName + ", " + serviceId + ")");

		mServiceId = serviceId;
		
		// A null or empty app name falls back to the app's default name, so the preferences never
		// get an empty name from this path.
		if(StringUtil.isEmpty(appName)) {
			mAppName = AppUtil.getDefaultAppName(context);
		}
		else {
			mAppName = appName;
		}

		HSPThreadPoolManager.execute(new Runnable() {
	        @Override
	        public void run() {
				SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				if(editor != null) {
					// The task reads the fields when it runs, so a later subscribe call made
					// before it runs decides what is saved.
					editor.putString(KEY_APP_NAME, mAppName);
					editor.putString(KEY_SERVICE_ID, mServiceId);
					editor.commit();
				}
	        }
		});

		// The result comes only from the broker; the preference write runs separately and can
		// finish after this returns.
		return NPushBroker.getInstance().requestSubscribe(context, serviceId);
	}
	
	/**
	 * push 서비스 구독 해제를 요청한다.
	 * @return boolean 성공여부   true : 성공  false : 실패
	 */	
	public boolean requestUnsubscribe(final Context context){
		Log.d(TAG, "requestUnsubscribe");

		HSPThreadPoolManager.execute(new Runnable() {
	        @Override
	        public void run() {
				SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				if(editor != null) {
					// Keys are overwritten with empty strings rather than removed, so readers get
					// "" instead of their defaults.
					editor.putString(KEY_APP_NAME, "");
					editor.putString(KEY_SERVICE_ID, "");
					editor.putString(KEY_LAUNCHER_ACTION, "");
					editor.commit();
				}
	        }
		});

		return NPushBroker.getInstance().requestUnsubscribe(context, mServiceId);
	}
	
	/**
	 * Online, this sends a full registration; otherwise it only updates a previously stored token.
	 * The token must not be null on the offline path, because equalsIgnoreCase is called on it.
	 */
	void registerPushClient(final Context context, final String deviceToken){
		Log.i(TAG, "registerPushClient : "+ deviceToken);
		Log.d(TAG, "HSPCore.getInstance()  : " + HSPCore.getInstance());

		if(HSPCore.getInstance()!=null && HSPCore.getInstance().getState()==HSPState.HSP_STATE_ONLINE){
			// Final so that the callback saves exactly the device id that was sent in the request.
			final String deviceId = DeviceInfoUtil.getPushUdid(ResourceUtil.getContext());
			
			// Each outcome, whether a transport failure, a non-zero status or success, ends by
			// applying and then reading the ad push agreement from HSPMessage's static state; only
			// success saves the registration and sets CHECK_REGISTER to true.
			HSPResHandler resHandler = new HSPResHandler() {
				public void onReceive(Object context, HSPResult result, byte[] resData)
				{
			
					if(result.isSuccess()){
						AnsRegisterPushClientV2 ansMsg = new AnsRegisterPushClientV2();
						MashupMessageUtil.load(ansMsg, resData);
						
						if(ansMsg.header.status == 0){
							Log.i(TAG, "register push client success.");
							SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
							SharedPreferences.Editor editor = pref.edit();
							if(editor != null) {
								editor.putString(KEY_DEVICE_ID, deviceId);
								editor.putString(KEY_ORG_TOKEN, deviceToken);
								// The timeout and lighthouse URL are kept so that the offline
								// branch below can start the mashup connection with the same
								// settings.
								editor.putLong(KEY_TCP_TIMEOUT, HSPCore.getInstance().getConfiguration().getTimeoutTCP());
								editor.putString(KEY_LIGHTHOUSE_URL, LncInfoManager.getLightHouseUrl());
								editor.commit();
								//PBC 등록여부 결과 값을 Preference에 저장
								PreferenceUtil.savePreferenceWithPackg( HSPMessage.CHECK_REGISTER, true);
								//광고 Push 수신동의 설정저장
								PreferenceUtil.savePreferenceWithPackg( HSPMessage.AD_PUSH_KEY, ansMsg.agreementYN );
								PreferenceUtil.savePreferenceWithPackg( HSPMessage.AD_NIGHT_PUSH_KEY, ansMsg.agreementForNightYN );
								//단말에 push 수신 동의 설정하는 함수 실행
								HSPMessage.setAdPushAgreement(HSPMessage.mActivityForPush, HSPMessage.mIsAcceptAdPush, HSPMessage.mIsAcceptAdNightPush, HSPMessage.mIsUseResultUI, HSPMessage.mAdPushAgreementCB);
								//push 수신 동의 설정값을 가지고오는 함수 실행
								HSPMessage.getAdPushAgreement(HSPMessage.mGetAdPushAgreementCB);
								
							}
							
						}else{
							Log.i(TAG, "register push client fail. status from mashup call : " + ansMsg.header.status);
							PreferenceUtil.savePreferenceWithPackg( HSPMessage.CHECK_REGISTER, false );
							//단말에 push 수신 동의 설정하는 함수 실행
							HSPMessage.setAdPushAgreement(HSPMessage.mActivityForPush, HSPMessage.mIsAcceptAdPush, HSPMessage.mIsAcceptAdNightPush, HSPMessage.mIsUseResultUI, HSPMessage.mAdPushAgreementCB);
							//push 수신 동의 설정값을 가지고오는 함수 실행
							HSPMessage.getAdPushAgreement(HSPMessage.mGetAdPushAgreementCB);
							
						}
					}else{
						Log.i(TAG, "register push client fail. result : " + result.getCode());
						PreferenceUtil.savePreferenceWithPackg( HSPMessage.CHECK_REGISTER, false );
						//단말에 push 수신 동의 설정하는 함수 실행
						HSPMessage.setAdPushAgreement(HSPMessage.mActivityForPush, HSPMessage.mIsAcceptAdPush, HSPMessage.mIsAcceptAdNightPush, HSPMessage.mIsUseResultUI, HSPMessage.mAdPushAgreementCB);
						//push 수신 동의 설정값을 가지고오는 함수 실행
						HSPMessage.getAdPushAgreement(HSPMessage.mGetAdPushAgreementCB);
						
					}
				}
			};
			
			ReqRegisterPushClientV2 reqMsg = new ReqRegisterPushClientV2();						
			MashupMessageUtil.makeHeader(reqMsg.header);		
								
			reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
			reqMsg.gameNo = HSPCore.getInstance().getGameNo();
			
			String project_num = HSPConfiguration.getInstance(context).getGcmProjectNum();
			
			// Saved even when empty, so the stored value always matches the current configuration.
			PreferenceUtil.savePreferenceWithString(context,"GCM_PROJECT_NUM", "GCM_PROJECT_NUM", project_num);
			
			// No GCM project number selects provider 2 and a non-empty one selects provider 3; for
			// example, "" gives 2.
			if(StringUtil.isEmpty(project_num)){
				Log.i(TAG, "NNI_TYPE");
				reqMsg.provider = 2;
			}else{
				Log.i(TAG, "GCM_TYPE");
				reqMsg.provider = 3;
			}
			reqMsg.deviceToken = deviceToken;
			reqMsg.deviceId = deviceId;
			reqMsg.countryCode = LocaleUtil.getCountry();
			reqMsg.languageCode = LocaleUtil.getLanguage();
			
			SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
			SharedPreferences.Editor editor = pref.edit();
			// Removed before the request, so while it is in flight the key is absent rather than
			// holding an earlier result; the callback then writes true or false.
			editor.remove(HSPMessage.CHECK_REGISTER);
			editor.commit();
			
			MashupMessageUtil.request(reqMsg, resHandler);															
		}else{
			//서비스가 Offline 일 경우
			final SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(context);
			String orgToken = pref.getString(KEY_ORG_TOKEN, "");
			
			// Runs only when a token was stored by an earlier successful registration and the new
			// token differs, ignoring case; for example, stored "abc" and new "ABC" send nothing,
			// and an empty stored token also sends nothing.
			if(!deviceToken.equalsIgnoreCase(orgToken) && !orgToken.isEmpty()){
				Long tcpTimeout = pref.getLong(KEY_TCP_TIMEOUT, 20L);
				
				// Falls back to a built-in URL when no registration has ever saved one.
				String lightHouseUrl = pref.getString(KEY_LIGHTHOUSE_URL, "wss://lighthouse.example:10012/lh");
				
				// Runs on the calling thread, and the update is sent only if the connection
				// starts.
				HSPResult result = initializeMashup(context, lightHouseUrl, tcpTimeout);
				
				if(result.isSuccess()){
					HSPResHandler resHandler = new HSPResHandler() {
						public void onReceive(Object context, HSPResult result, byte[] resData) {
							if (result.isSuccess()) {
								AnsUpdatePushDeviceToken ansMsg = new AnsUpdatePushDeviceToken();
								MashupMessageUtil.load(ansMsg, resData);

								// The stored token is replaced only on status 0; otherwise the old
								// token stays, so the next call sends the same old-to-new pair
								// again.
								if (ansMsg.header.status == 0) {

									SharedPreferences.Editor editor = pref.edit();
									if (editor != null) {
										editor.putString(KEY_ORG_TOKEN, deviceToken);
										editor.commit();
									}
								}
							}
						}
					};

					ReqUpdatePushDeviceToken reqMsg = new ReqUpdatePushDeviceToken();
					MashupMessageUtil.makeHeader(reqMsg.header, false);

					// The old token lets the server find the existing registration to replace.
					reqMsg.oldDeviceToken = orgToken;
					reqMsg.newDeviceToken = deviceToken;
					reqMsg.deviceId = pref.getString(KEY_DEVICE_ID, "");

					MashupMessageUtil.request(reqMsg, resHandler, false);
				}
			}
		}
	}

	/**
	 * The internal state becomes mashup-online only when initialization succeeds; the result is
	 * returned either way.
	 */
	private HSPResult initializeMashup(Context context, String url, long timeoutTCP){
		HSPResult mashupResult = HSPMashupService.initialize(context, false,
				url, timeoutTCP);
		if (mashupResult.isSuccess() == true) {
			HSPInternalState
					.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
		}
		return mashupResult;
	}
	
	private String getServiceIdFromToken(String token) {
		// The dot is escaped because split takes a regex; "a.b.c" gives "b", and a token without a
		// dot gives "".
		String [] tokenSplit = token.split("\\.");
		String serviceId = "";
		
		if(tokenSplit.length > 1) {
			serviceId = tokenSplit[1];
		}
		return serviceId;
	}

	private String getTokenKeyFromToken(String token) {
		// Takes the first ten characters; a token shorter than ten characters makes substring
		// throw StringIndexOutOfBoundsException.
		String tokenKey = token.substring(0, 10);
		return tokenKey;
	}
	
	
	/**
	 * push token값을 서버로 부터 해제한다.
	 */
	public void unregisterPushClient() {
		// Unlike registerPushClient, this does not check the core's state, and it reads the member
		// and game numbers from it directly.
		Log.i(TAG, "unregisterPushClient");

		HSPResHandler resHandler = new HSPResHandler() {
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (result.isSuccess() == true) {
					AnsUnregisterPushClient ansMsg = new AnsUnregisterPushClient();
					MashupMessageUtil.load(ansMsg, resData);

					if (ansMsg.header.status == 0) {
						Log.i(TAG, "unregister push client success.");

						SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
						SharedPreferences.Editor editor = pref.edit();
						if (editor != null) {
							// Clearing the stored token also means the offline update path in
							// registerPushClient finds an empty token and sends nothing.
							editor.putString(HSPPushManager.KEY_DEVICE_ID, "");
							editor.putString(HSPPushManager.KEY_ORG_TOKEN, "");
							editor.commit();
						}
					} else {
						Log.i(TAG, "unregister push client fail.");
					}
				}

				else {
					Log.i(TAG, "unregister push client fail.");
				}
			}
		};
		
		ReqUnregisterPushClient reqMsg = new ReqUnregisterPushClient();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		// The device id is computed again rather than read from preferences.
		reqMsg.deviceId = DeviceInfoUtil.getPushUdid(ResourceUtil.getContext());


		MashupMessageUtil.request(reqMsg, resHandler);
	}

	//push receive event
		private final Set<HSPMessage.HSPReceivePushNotificationListener> mReceivePushNotificationListenerSet = new LinkedHashSet<HSPMessage.HSPReceivePushNotificationListener>();
		
		void notifyPushNotificationEvent(Map<String, Object> pushData){
			// Listeners run in insertion order while holding the lock, from a copy, so that a
			// listener may add or remove listeners from inside the callback.
			synchronized (mReceivePushNotificationListenerSet) {
				Iterator<HSPMessage.HSPReceivePushNotificationListener> it = new ArrayList<HSPMessage.HSPReceivePushNotificationListener>(mReceivePushNotificationListenerSet).iterator();
				while(it.hasNext()){
					HSPMessage.HSPReceivePushNotificationListener listener = it.next();
					listener.onPushNotificationReceive(pushData);
				}
			}
		}
		/**
	     * HSPReceivePushNotificationListener 인터페이스를 추가한다.
	     * @param listener HSPReceivePushNotificationListener 인터페이스 구현 객체
	     */
		public void addPushNotificationReceiveListener(
				HSPMessage.HSPReceivePushNotificationListener listener) {
			Log.i(TAG, "addPushNotificationReceiveListener");
			synchronized(mReceivePushNotificationListenerSet) {
				// Adding a listener that is already present does nothing.
				mReceivePushNotificationListenerSet.add(listener);
		    }
		}
		/**
	     * HSPReceivePushNotificationListener 인터페이스를 제거한다.
	     * @param listener HSPReceivePushNotificationListener 인터페이스 구현 객체
	     */
		public void removePushNotificationReceiveListener(
				HSPMessage.HSPReceivePushNotificationListener listener) {
			Log.i(TAG, "removePushNotificationReceiveListener");
			synchronized(mReceivePushNotificationListenerSet) {
				mReceivePushNotificationListenerSet.remove(listener);
			}
		}
	
	/**
	 * Scans all running processes and returns true if any entry has this app's process name and
	 * foreground importance; the loop does not stop early, which does not change the result.
	 */
	static boolean isForeground(Context context){
		boolean bForeground = false;
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );
	     List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
	     Iterator<ActivityManager.RunningAppProcessInfo> it = processes.iterator();
	     ApplicationInfo app = context.getApplicationInfo();
	     while(it.hasNext()){
	          ActivityManager.RunningAppProcessInfo info = it.next();
	          if(info.processName.equals( app.processName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
	               bForeground = true;
	          }
	     }
	     
	     return bForeground;
	}
	
	/**
	 * Reports the screen state from PowerManager.isScreenOn at the moment of the call.
	 */
	static boolean isScreenOn(Context context) {
		  PowerManager pm = (PowerManager) context
		                   .getSystemService(Context.POWER_SERVICE);
		  return pm.isScreenOn();
	}
	
}
