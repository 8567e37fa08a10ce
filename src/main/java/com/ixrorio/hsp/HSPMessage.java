package com.ixrorio.hsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPUiHttpResHandler;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.server.HSPBIPService;
import com.ixrorio.hsp.server.HSPImageService;
import com.ixrorio.hsp.server.HSPNoticeService;
import com.ixrorio.hsp.serverpush.ServerPushMsgHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushPacketHSP13ResponseHandler;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HSPMessage class is response message management <br/>
 * It provide request/response for text message<br/>
 * image message<br/>
 * user specific packet data between user each other<br/>
 *
 */
public final class HSPMessage {
	private static final String TAG = "HSPMessage";

	/**
	 * Each set is guarded by its own monitor during add, remove and dispatch.
	 */
	private static final Set<HSPReceiveMessageListener> sReceiveMessageListenerSet = new LinkedHashSet<HSPReceiveMessageListener>();
	private static final Set<HSPReceivePacketListener> sReceivePacketListenerSet = new LinkedHashSet<HSPReceivePacketListener>();
	private long mMessageNo;
	private long mSenderMemberNo;
	private long mReceiverMemberNo;
	private HSPMessageContentType mContentType;
	private String mContent;
	private boolean mIsSenderAdmin;
	private boolean mIsReceiverAdmin;
	private Date mSendedDate;

	
	private static String IS_CALL_PUSH_AGREE_ALERT = "IsCallPushAgreeAlert";
	public static String AD_PUSH_KEY = "AdPushAgreement";
	public static String AD_NIGHT_PUSH_KEY = "AdNightPushAgreement";
	public static String CHECK_REGISTER = "CHECK_REGISTER";
	/**
	 * Holds the activity last passed to alertAdPushAgreement.
	 */
	public static Activity mActivityForPush;
	/**
	 * mAdPushAgreementCB holds a setAdPushAgreement callback waiting for a token or a response.
	 * mGetAdPushAgreementCB does the same for getAdPushAgreement. The timer task reports to
	 * whichever is non-null.
	 */
	public static HSPAlertAdPushAgreementCB mAdPushAgreementCB = null;
	public static HSPAlertAdPushAgreementCB mGetAdPushAgreementCB = null;
	/**
	 * These three hold the arguments of a setAdPushAgreement call that is waiting for a push
	 * token.
	 */
	public static boolean mIsUseResultUI = true;
	public static boolean mIsAcceptAdPush = false;
	public static boolean mIsAcceptAdNightPush = false;
	/**
	 * 5 * 1000 = 5000 ms, the first delay and the period of the token check.
	 */
	private static final int WAIT_TIME_FOR_PUSH_TOKEN = 5 * 1000; //Mill Second.
	private static TimerTask sCheckPushTask;
	private static Timer sCheckPushTimer;

	/**
	 * HSPMessageContentType defines
	 *
	 */
	public static enum HSPMessageContentType {
		/**
		 * These bytes are sent as the content type and compared with received content-type bytes.
		 */
		HSP_MESSAGECONTENTTYPE_TEXT((byte) 0x01), HSP_MESSAGECONTENTTYPE_IMAGE((byte) 0x02);

		private byte value;
		byte getValue(){ return value; }
		private HSPMessageContentType(byte value){ this.value = value; }
	}

	/**
	 * Instances are created only inside this class, from server responses or pushes.
	 */
	private HSPMessage() { }
	/**
	 * Get message no.
	 * 
	 * @return message no.
	 */
    public long getMessageNo() {
		return mMessageNo;
	}
	/**
	 * Get sender member no.
	 * 
	 * @return sender member no.
	 */
    public long getSenderMemberNo() {
		return mSenderMemberNo;
	}
	/**
	 * Get receiver member no.
	 * 
	 * @return receiver member no.
	 */
    public long getReceiverMemberNo() {
		return mReceiverMemberNo;
	}
	/**
	 * Get content type of message
	 * 
	 * @return {@link HSPMessageContentType}
	 */
    public HSPMessageContentType getContentType() {
		return mContentType;
	}
	/**
	 * Get content of message
	 * 
	 * @return content URL of {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_IMAGE} type or content of {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_TEXT} type
	 */
    public String getContent() {
		return mContent;
	}
	/**
	 * Get message sended date<br/>
	 * 
	 * @return {@link Date}
	 */
    public Date getSendedDate() {
		return mSendedDate;
	}
	/**
	 * Check administrator or not for sender.<br/>
	 * 
	 * @return {@link Boolean}
	 */
    public boolean isSenderAdmin() {
		return mIsSenderAdmin;
	}
	/**
	 * Check administrator or not for receiver<br/>
	 * 
	 * @return {@link Boolean}
	 */
    public boolean isReceiverAdmin() {
		return mIsReceiverAdmin;
	}
	
	/**************************************************************************************************************
	 **************************************************************************************************************
	 *
	 * API for Callback Listeners
	 *
	 **************************************************************************************************************
	 **************************************************************************************************************/
	
	/**
	 * Alert the confirm whether Users agree advertisement and night push notification or not.<br/>
     * Only works on Korean UI.<br/>
     * If advertisement is false, night is always false.<br/><br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPAlertAdPushAgreementCB
	 * @param activity is parent activity.
	 * @param callback is the interface for the receiver of the result when fired in alertAdPushAgreement API.
	 */
	public static void alertAdPushAgreement(final Activity activity, final HSPAlertAdPushAgreementCB callback){
		// Checks run in this order, and each one ends the call with the stored preference values:
		// not logged in (4105), device language not Korean (8200), alert already answered once
		// (8200), push token registration stored as false (8200).
		Log.i(TAG, "alertAdPushAgreement() : " + LocaleUtil.getLanguage());
		if(HSPCore.getInstance().getMemberNo() <= 0){
			Log.i(TAG, "User not login");
			callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 4105,"you should login with HSP"));
			return;
		}
		if(!"ko".equalsIgnoreCase(LocaleUtil.getLanguage())){
			Log.i(TAG, "there is not korea language");
			callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"your language of device is not korea"));
			return;
		}
		if (PreferenceUtil.getBooleanValPreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT)) {
			callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"already you call alert"));
			return;
		}
		
		SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
		// A missing CHECK_REGISTER key does not block; only a stored false does.
		if (pref.contains(CHECK_REGISTER)) {
			boolean isRegister = pref.getBoolean(CHECK_REGISTER, false);
			if (isRegister == false) {
				callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"you don't register push token"));
				return;
			}
		}
		// Kept in a static field; the calls below use the activity argument directly.
		mActivityForPush = activity;
		UiThreadUtil.runOnUiThread(new Runnable() {
			public void run() {
				Builder builderTmp;
				// The two-argument Builder constructor exists only from API level 11.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					builderTmp = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
				} else {
					builderTmp = new AlertDialog.Builder(activity);
				}
				final Builder builder = builderTmp;
				builder.setCancelable(false);
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.d(TAG, "setAdPushAgreement() dismiss : " + callback);
						callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 16389,"user cancel"));
					}
				});

				String adPush = ResourceUtil.getString("hsp.push.ui.alert.msg.adpush");
				String agree = ResourceUtil.getString("hsp.push.last.alert.msg.agree");
				String disagree = ResourceUtil.getString("hsp.push.ui.alert.msg.disagree");

				// The first dialog asks about ad push. Only agreeing opens the second dialog about
				// night push. Refusing ad push sends false for both.
				DialogManager.showAlertDialogWithTwoButtonWithBuilder(builder, null, adPush, agree, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "alertAdPushAgreement() : user agree ad push");
						String nightPush = ResourceUtil.getString("hsp.push.ui.alert.msg.nightpush");
						DialogManager.showAlertDialogWithTwoButtonWithBuilder(builder, null, nightPush, agree, 
	        					new OnClickListener(){
	        						public void onClick(DialogInterface dialog, int which) {
	        							Log.d(TAG, "alertAdPushAgreement() : user agree night push");
	        							// The flag is stored before the request is made, so the
	        							// alert is not shown again even when the request later
	        							// fails.
	        							PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
	        							// Kept until setAdPushAgreement either gets a response or
	        							// parks it while waiting for a token.
	        							mAdPushAgreementCB = callback;
	        							setAdPushAgreement(activity,true, true, true, callback);
	        						}
	        					}, 
	        					disagree, 
	        					new OnClickListener(){
	        						public void onClick(DialogInterface dialog, int which) {
	        							Log.d(TAG, "alertAdPushAgreement() : user don't agree night push");
	        							PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
	        							mAdPushAgreementCB = callback;
	        							setAdPushAgreement(activity,true, false, true, callback);
	        						}
	        					});
					}
				}, disagree, new OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						Log.d(TAG, "alertAdPushAgreement() : user don't agree ad push");
						PreferenceUtil.savePreferenceWithPackg(IS_CALL_PUSH_AGREE_ALERT, true);
						mAdPushAgreementCB = callback;
						setAdPushAgreement(activity,false, false, true, callback);
					}
				});
			}
		});
	}
	
	/**
     * Call API of set Push Agreement for UI.<br/>
     * Only works on Korean UI.<br/>
     * If advertisement is false, night is always false.<br/>
	 * 
	 * @param activity is parent activity.
	 * @param advertisement is advertisement.
	 * @param night is night Push.
	 * @param useResultUI is whether result UI will be used or not.
	 * @param callback is the interface for the receiver of the result when fired in setAdPushAgreement API.
	 */
	public static void setAdPushAgreement(final Activity activity, boolean advertisement, boolean night, final boolean useResultUI, final HSPAlertAdPushAgreementCB callback){
		if(callback == null){
			Log.d(TAG, "setAdPushAgreement : Game don't call api related to ad push : useResultUI : " + useResultUI);
		} else {
			Log.d(TAG, "setAdPushAgreement : Game call api : useResultUI : " + useResultUI);
		}

		if(HSPCore.getInstance().getMemberNo() <= 0){
			Log.i(TAG, "User not login");
			if (callback != null) {
				callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 4105,"you should login with HSP"));
			}
			return;
		}
		// With a null callback nothing is sent to the server; only the login check runs.
		if(callback != null){

			// The Korean-language check applies only when a callback is given; getAdPushAgreement
			// has no such check.
			if(!"ko".equalsIgnoreCase(LocaleUtil.getLanguage())){
				Log.i(TAG, "there is not korea language");
				callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"your language of device is not korea"));
				return;
			}
			
			// The server is never told that night push is allowed while ad push is refused,
			// because the request sends nightFlag.
			if(! advertisement){
				Log.d(TAG, "if you select false of ad push, then you should select false of night push");
				night = false;
			}

			final boolean flag = advertisement;
			final boolean nightFlag = night;

			SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
			if (pref.contains(CHECK_REGISTER)) {
				boolean isRegister = pref.getBoolean(CHECK_REGISTER, false);
				if (isRegister == false) {
					callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"you don't register push token"));
					return;
				}
			}
			String pushToken = PreferenceUtil.getValPreferenceWithPackg("OrgToken");
			// With no token yet, the choices and the callback are parked in static fields and the
			// timer is started. No request is sent in this call. The call is made later, when the
			// token is registered or CheckPushTknTimerTask finds it; else the timer reports failure.
			if(StringUtil.isEmpty(pushToken)) {
				Log.d(TAG, "setAdPushAgreement : token is empty() we should wait for token");
				mIsAcceptAdPush = advertisement;
				mIsAcceptAdNightPush = nightFlag;
				mAdPushAgreementCB = callback;
				mIsUseResultUI = useResultUI;
				startCheckPushTask();
				return;
			}

			// A token is known now, so a wait started by an earlier call is cancelled rather than
			// left running beside this request.
			if (sCheckPushTask != null) {
				stopCheckPushTask();
			}
			
			HSPResHandler resHandler = new HSPUiResHandler() {
				@Override
				public void onReceive(Object context, HSPResult result, byte[] resData) {
					if(callback != null){
						// Read before the response is applied, so failure paths report the values
						// stored before this call.
						boolean adPush = PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY);
						boolean adNightPush = PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY);
						// Cleared so that a later timer run finds no stored callback to report to.
						mAdPushAgreementCB = null;
						
						if(result.isSuccess()){
							AnsSetPushAgreementInfo ansMsg = new AnsSetPushAgreementInfo();
							MashupMessageUtil.load(ansMsg, resData);
							
							Log.d(TAG, "setAdPushAgreement : ansMsg.header.status : " + ansMsg.header.status);
							Log.d(TAG, "setAdPushAgreement : result : " + result);

							// Only status 0 stores the new choices. Any other status reports the
							// values stored before this call.
							if(ansMsg.header.status == 0){
								PreferenceUtil.savePreferenceWithPackg(AD_PUSH_KEY, flag);
								PreferenceUtil.savePreferenceWithPackg(AD_NIGHT_PUSH_KEY, nightFlag);

								Log.d(TAG, "useResultUI : " + useResultUI);
								if(!useResultUI){
									callback.onCheckResult(flag, nightFlag, result);
								} else {
									UiThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Builder builder;

											if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
												// The confirmation dialog uses the game activity
												// from HSPCore, not the activity argument.
												builder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
											} else {
												builder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity());
											}
											builder.setMessage(getLastAlertMsg(flag, nightFlag));
											builder.setPositiveButton(ResourceUtil.getString("hsp.push.last.alert.msg.confirm"), new DialogInterface.OnClickListener(){

												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													callback.onCheckResult(flag, nightFlag, result);
												}
											});
											builder.setCancelable(false);
											builder.show();
										}
									});
								}
							} else {
								callback.onCheckResult(adPush, adNightPush, result);
							}
						} else {
							callback.onCheckResult(adPush, adNightPush, result);
						}
					}
				}

			};

			ReqSetPushAgreementInfo reqMsg = new ReqSetPushAgreementInfo();
			MashupMessageUtil.makeHeader(reqMsg.header);

			reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
			reqMsg.gameNo = HSPCore.getInstance().getGameNo();
			reqMsg.deviceId = DeviceInfoUtil.getPushUdid(ResourceUtil.getContext());
			reqMsg.allowPromotionMsg = advertisement;
			reqMsg.allowPromotionMsgAtNight = nightFlag;
			reqMsg.deviceToken = pushToken;

			MashupMessageUtil.request(reqMsg, resHandler);
		}
	}

	/**
	 * Builds the text of the confirmation dialog from the app name, today's date and the two
	 * choices.
	 */
	private static String getLastAlertMsg(boolean flag, boolean nightFlag) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and is shown as 3.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The fifth argument is empty when both flags match (both agreed or both refused).
		// Otherwise it carries the accept text. The sixth argument follows only the night choice.
		// For example, ad true and night false give the accept text and the disagree string.
		String msg = ResourceUtil.getString("hsp.push.last.alert.msg",new Object[] {
				AppUtil.getDefaultAppName(ResourceUtil.getContext()),
				year,
				month,
				day,
				(flag == nightFlag) ? "":ResourceUtil.getString("hsp.push.last.alert.msg.accept.agree"),
				(nightFlag) ? ResourceUtil.getString("hsp.push.last.alert.msg.agree"):ResourceUtil.getString("hsp.push.last.alert.msg.disagree")
		});
		return msg;
	}

	/**
	 * A running wait is cancelled first, so at most one timer exists. Both timer methods lock on
	 * the class, which guards the two timer fields.
	 */
	private synchronized static void startCheckPushTask() {
		Log.d(TAG, "startCheckPushTask : ");
		if (sCheckPushTask != null) {
			stopCheckPushTask();
		}

		// 5000 ms is used both as the first delay and as the period.
		Log.v(TAG, "checkPushPeriod: " + WAIT_TIME_FOR_PUSH_TOKEN);
		sCheckPushTask = new CheckPushTknTimerTask();

		sCheckPushTimer = new Timer();
		sCheckPushTimer.schedule(sCheckPushTask, WAIT_TIME_FOR_PUSH_TOKEN, WAIT_TIME_FOR_PUSH_TOKEN);
	}

	private synchronized static void stopCheckPushTask() {
		Log.v(TAG, "stopCheckPushTask");
		// Tests the task rather than the timer, since both are set and cleared together.
		if (sCheckPushTask != null) {
			sCheckPushTimer.cancel();
			sCheckPushTimer = null;
			sCheckPushTask = null;
		}
	}
	
	/**
     * Get whether Users agree advertisement and night push notification or not.<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPAlertAdPushAgreementCB
	 * @param callback is the interface for the receiver of the result when fired in getAdPushAgreement API.
	 */
	public static void getAdPushAgreement(final HSPAlertAdPushAgreementCB callback){
		if(callback == null){
			Log.d(TAG, "getAdPushAgreement : Game don't call api related to ad push");
		} else {
			Log.d(TAG, "getAdPushAgreement : Game call api ");
		}
		
		if(HSPCore.getInstance().getMemberNo() <= 0){
			Log.i(TAG, "User not login");
			if (callback != null) {
				callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 4105,"you should login with HSP"));
			}
			return;
		}
		// With a null callback nothing is sent; only the login check runs.
		if(callback != null){
			
			SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
			if (pref.contains(CHECK_REGISTER)) {
				boolean isRegister = pref.getBoolean(CHECK_REGISTER, false);
				if (isRegister == false) {
					callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"you don't register push token"));
					return;
				}
			}
			String pushToken = PreferenceUtil.getValPreferenceWithPackg("OrgToken");
			// Only the callback is parked here; the timer task reports a token failure to it if no
			// token arrives.
			if(StringUtil.isEmpty(pushToken)) {
				Log.d(TAG, "getAdPushAgreement : token is empty() we should wait for token");
				mGetAdPushAgreementCB = callback;
				startCheckPushTask();
				return;
			}
			
			if (sCheckPushTask != null) {
				stopCheckPushTask();
			}
			
			// When both choices are cached locally, the server is not asked. Only a missing key
			// leads to a request, and its answer is then cached.
			if (pref.contains(AD_PUSH_KEY) && pref.contains(AD_NIGHT_PUSH_KEY)) {
				mGetAdPushAgreementCB = null;
				callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getSuccessResult("PUSH"));
				return;
			}
			
			HSPResHandler resHandler = new HSPUiResHandler() {
				@Override
				public void onReceive(Object context, HSPResult result, byte[] resData) {
					if(callback != null){
						boolean adPush = PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY);
						boolean adNightPush = PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY);
						// Cleared so that a later timer run finds no stored callback to report to.
						mGetAdPushAgreementCB = null;
						
						if(result.isSuccess()){
							AnsGetPushAgreementInfo ansMsg = new AnsGetPushAgreementInfo();
							MashupMessageUtil.load(ansMsg, resData);
							Log.d(TAG, "getAdPushAgreement : ansMsg.header.status : " + ansMsg.header.status);
							// Only status 0 caches the server's answer. Any other status reports
							// the values stored before this call.
							if(ansMsg.header.status == 0){
								Log.d(TAG, "getAdPushAgreement : ansMsg.agreementYN : " + ansMsg.agreementYN);
								Log.d(TAG, "getAdPushAgreement : ansMsg.agreementForNightYN : " + ansMsg.agreementForNightYN);
								PreferenceUtil.savePreferenceWithPackg(AD_PUSH_KEY, ansMsg.agreementYN);
								PreferenceUtil.savePreferenceWithPackg(AD_NIGHT_PUSH_KEY, ansMsg.agreementForNightYN);
								callback.onCheckResult(ansMsg.agreementYN, ansMsg.agreementForNightYN, result);
							} else {
								callback.onCheckResult(adPush, adNightPush, result);
							}
						} else {
							callback.onCheckResult(adPush, adNightPush, result);
						}
					}
				}

			};

			ReqGetPushAgreementInfo reqMsg = new ReqGetPushAgreementInfo();
			MashupMessageUtil.makeHeader(reqMsg.header);

	        reqMsg.memberNo = HSPCore.getInstance().getMemberNo();
	        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
	        reqMsg.deviceId = DeviceInfoUtil.getPushUdid(ResourceUtil.getContext());
	        reqMsg.deviceToken = pushToken;

	        MashupMessageUtil.request(reqMsg, resHandler);
		}
	}

	/**
	 * Load messages from sending begin message_no.<br/>
	 * If exist {@link HSPResult}, list of messages is null.<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPLoadMessagesCB
	 * @param messageNo is begin message no.
	 * @param count is the number of messages to load
	 * @param callback is the interface for the receiver of the result when fired in loadMessagesFromMessageNo API.
	 */
	public static void loadMessagesFromMessageNo(long messageNo, int count, final HSPLoadMessagesCB callback) {
		Log.i(TAG, "loadMessagesFromMessageNo(messageNo=" + messageNo + ",count=" + count + ")");

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetReceivedMsgs ansMsg = new AnsGetReceivedMsgs();
						MashupMessageUtil.load(ansMsg, resData);
						if (ansMsg.header.status == 0) {
							List<HSPMessage> messageArray = new ArrayList<HSPMessage>();
							for (MsgInfo msgInfo : ansMsg.msgList) {
								HSPMessage message = new HSPMessage();
								message.mMessageNo = msgInfo.messageNo;
								message.mSenderMemberNo = msgInfo.sender.memberNo;
								message.mReceiverMemberNo = msgInfo.receiver.memberNo;
								// Any content-type byte other than the text value is treated as an
								// image.
								message.mContentType = (msgInfo.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
										.getValue()) ? HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT
										: HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
								message.mContent = msgInfo.messageContent;
								message.mSendedDate = CalendarUtil.convertString14ToDate(msgInfo.timestamp);
								// A nonzero admin game number marks that side as an administrator.
								message.mIsSenderAdmin = ( msgInfo.senderAdminGameNo != 0 );
								message.mIsReceiverAdmin = ( msgInfo.receiverAdminGameNo != 0 );
								messageArray.add(message);
							}
							callback.onMessagesLoad(messageArray, result);
						} else {
							// A nonzero status becomes a MASHUP result with a null list. A
							// transport failure passes its result on unchanged.
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onMessagesLoad(null, errorResult);
						}
					} else {
						callback.onMessagesLoad(null, result);
					}
				}
			}

		};

		ReqGetReceivedMsgs reqMsg = new ReqGetReceivedMsgs();
		MashupMessageUtil.makeHeader(reqMsg.header);

		// Only messages received by the logged-in member are requested.
		reqMsg.receiverMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.beginMessageNo = messageNo;
		reqMsg.count = count;

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Query new message count.<br/>
	 * If exist {@link HSPResult}, new message count is 0.<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPQueryNewMessageCountCB
	 * @param callback is the interface for the receiver of the result when fired in queryNewMessageCount API.
	 */
	public static void queryNewMessageCount(final HSPQueryNewMessageCountCB callback) {
		Log.i(TAG, "queryNewMessageCount()");

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsGetNewMsg ansMsg = new AnsGetNewMsg();
						MashupMessageUtil.load(ansMsg, resData);
						if (ansMsg.header.status == 0) {
							callback.onNewMessageCountReceive(ansMsg.msgCount, result);
						} else {
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onNewMessageCountReceive(0, errorResult);
						}
					} else {
						callback.onNewMessageCountReceive(0, result);
					}
				}
			}

		};

		ReqGetNewMsg reqMsg = new ReqGetNewMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.memberNo = HSPCore.getInstance().getMemberNo();

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Query new notice count.<br/>
	 * If exist {@link HSPResult}, new notice count is 0.<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPQueryNewNoticeCountCB
     * @param callback is the interface for the receiver of the result when fired in queryNewNoticeCount API.
	 */
	public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB callback) {
		Log.i(TAG, "queryNewNoticeCount()");

		// Outside Korea and global locales no request is made. The callback gets 0 at once with
		// code 0, on the calling thread.
		if(HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal()) {
			HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
				@Override
				public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
					if (null != callback) {
						if (result.isSuccess()) {
							try {
								if (param instanceof String) {
									String res = (String) param;
									// A body of "3\n" becomes "3" and then 3. An empty body gives
									// 0.
									res = res.replace("\n", "");
									res = res.trim();
									int noticeCount = (res.length()>0)?Integer.parseInt(res):0;
									callback.onNewNoticeCountReceive(noticeCount, result);
								}
							} catch (Exception e) {
								Log.e(TAG, e.toString(), e);
								callback.onNewNoticeCountReceive(0, HSPResult.getSuccessResult("NOTICESERVICE"));
							}
					    } else {
					    	// The failure code is wrapped again under NOTICESERVICE.
					    	callback.onNewNoticeCountReceive(0, HSPResult.getResult("NOTICESERVICE", result.getCode()));
					    }
					}
				}
			};

			HSPNoticeService.requestNewNoticeCount(resHandler);
		} else {
			callback.onNewNoticeCountReceive(0, HSPResult.getResult("NOTICESERVICE", 0));
		}
	}

	/**
	 * Send message with {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_TEXT} type.<br/>
	 * If exist {@link HSPResult}, message is null.<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPSendTextMessageCB
	 * @param receiverMemberNo receiver member no.
	 * @param messageText is text message
	 * @param callback is the interface for the receiver of the result when fired in sendTextMessage API.
	 */
	public static void sendTextMessage(long receiverMemberNo, String messageText, final HSPSendTextMessageCB callback) {
		Log.i(TAG, "sendTextMessage(memberNo=" + receiverMemberNo + ",text=" + messageText + ")");

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendMsg ansMsg = new AnsSendMsg();
						MashupMessageUtil.load(ansMsg, resData);
						if (ansMsg.header.status == 0) {
							HSPMessage message = new HSPMessage();
							message.mMessageNo = ansMsg.msg.messageNo;
							message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
							message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
							message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT;
							message.mContent = ansMsg.msg.messageContent;
							message.mSendedDate = CalendarUtil.convertString14ToDate(ansMsg.msg.timestamp);
							message.mIsSenderAdmin = ( ansMsg.msg.senderAdminGameNo != 0 );
							message.mIsReceiverAdmin = ( ansMsg.msg.receiverAdminGameNo != 0 );
							callback.onMessageSend(message, result);
							
							// The usage record is sent after the callback has returned, and only
							// for a successful send.
							sendBipForSendingMessage();
						} else {
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onMessageSend(null, errorResult);
						}
					} else {
						callback.onMessageSend(null, result);
					}
				}
			}

		};
		
		ReqSendMsg reqMsg = new ReqSendMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.receiverMemberNo = receiverMemberNo;
		reqMsg.messageContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT.getValue();
		reqMsg.messageContent = messageText;

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Send message with {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_IMAGE} type.
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPSendImageMessageCB
	 * @param receiverMemberNo receiver member no.
	 * @param image is bitmap instance
	 * @param callback is the interface for the receiver of the result when fired in sendImageMessage API.
	 */
	public static void sendImageMessage(final long receiverMemberNo, Bitmap image, final HSPSendImageMessageCB callback) {
		Log.i(TAG, "sendImageMessage(memberNo=" + receiverMemberNo + ")");

		// Declared before the upload handler because that handler sends the second request with
		// it.
		final HSPResHandler resSendImageMessageHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if ( callback != null ) {
					if ( result.isSuccess() ) {
						AnsSendMsg ansMsg = new AnsSendMsg();
						MashupMessageUtil.load(ansMsg, resData);
						if ( ansMsg.header.status == 0 ) {
							HSPMessage message = new HSPMessage();
							message.mMessageNo = ansMsg.msg.messageNo;
							message.mSenderMemberNo = ansMsg.msg.sender.memberNo;
							message.mReceiverMemberNo = ansMsg.msg.receiver.memberNo;
							message.mContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
							message.mContent = ansMsg.msg.messageContent;
							message.mSendedDate = CalendarUtil.convertString14ToDate(ansMsg.msg.timestamp);
							message.mIsSenderAdmin = ( ansMsg.msg.senderAdminGameNo != 0 );
							message.mIsReceiverAdmin = ( ansMsg.msg.receiverAdminGameNo != 0 );
							
							callback.onMessageSend(message, result);
							
							// The usage record is sent after the callback has returned, and only
							// for a successful send.
							sendBipForSendingMessage();
						} else {
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onMessageSend(null, errorResult);
						}
					} else {
						callback.onMessageSend(null, result);
					}
				}
			}
		};
		
		// Sending an image takes two steps: upload the bitmap, then send a message whose content
		// is the "downUrl" from the upload reply. The receiver gets the URL, not the image data.
		final HSPHttpResHandler resUploadImageHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				if ( callback != null ) {
					if ( result.isSuccess() ) {
						// Any HTTP status other than 200 is reported as PHOTOSERVICE 0xF000, even
						// when the result is a success.
						if ( statusCode == 200 ) 
						{
							try { 
								if ( param instanceof String ) {
									String strJson = (String) param;
									
									JSONObject jobj = new JSONObject(strJson);
									String downloadUrl = jobj.getString("downUrl");
									
									ReqSendMsg reqMsg = new ReqSendMsg();
									MashupMessageUtil.makeHeader(reqMsg.header);

									reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
									reqMsg.receiverMemberNo = receiverMemberNo;
									reqMsg.messageContentType = HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE.getValue();
									reqMsg.messageContent = downloadUrl;

									MashupMessageUtil.request(reqMsg, resSendImageMessageHandler);
								} else {
									HSPResult errorResult = HSPResult.getResult("PHOTOSERVICE", 0xF000);
									callback.onMessageSend(null, errorResult);
								}
							} catch (JSONException e) {
								HSPResult errorResult = HSPResult.getResult("PHOTOSERVICE", 0x1007);
								callback.onMessageSend(null, errorResult);
							} catch (Exception e) {
								HSPResult errorResult = HSPResult.getResult("PHOTOSERVICE", 0xF000);
								callback.onMessageSend(null, errorResult);
							}
						} else {
							HSPResult errorResult = HSPResult.getResult("PHOTOSERVICE", 0xF000);
							callback.onMessageSend(null, errorResult);
						}
					} else {
						callback.onMessageSend(null, result);
					}
				}
			}

		};

		HSPImageService.sendImageMessage(receiverMemberNo, image, resUploadImageHandler);
	}
	
	/**
	 * Send user specific packet data between user each other<br />
	 * 
     * @see com.ixrorio.hsp.HSPMessage.HSPSendPacketCB
	 * @param receiverMemberNo receiver member no.
	 * @param type message type that is send.
	 * @param data is packet data.
	 * @param callback is the interface for the receiver of the result when fired in sendPacket API.
	 */
	public static void sendPacket(long receiverMemberNo, int type, byte[] data, final HSPSendPacketCB callback) {
		Log.i(TAG, "sendPacket(memberNo=" + receiverMemberNo + ",type=" + type + ")");

		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendPacket ansMsg = new AnsSendPacket();
						MashupMessageUtil.load(ansMsg, resData);
						if (ansMsg.header.status == 0) {
							callback.onPacketSend(result);
						} else {
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onPacketSend(errorResult);
						}
					} else {
						callback.onPacketSend(result);
					}
				}
			}

		};

		ReqSendPacket reqMsg = new ReqSendPacket();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.senderMemberNo = HSPCore.getInstance().getMemberNo();
		reqMsg.receiverMemberNo = receiverMemberNo;
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.type = type;
		// data must not be null. Each byte is boxed into the request list, and
		// registerMessageHandlers unboxes the list on receipt.
		for (int i = 0; i < data.length; ++i) {
			reqMsg.packet.add(data[i]);
		}

		MashupMessageUtil.request(reqMsg, resHandler);
	}
	
	/**
	 * Send push notification.<br/>
	 * Fails if receiver member no is less than 1 or data contains the key "content".<br/>
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPSendPushNotificationCB
	 * @param receiverMemberNo receiver member no.
	 * @param message is system message.
	 * @param data is the packet data that game needs to send and is the data structure that is defined in KeyValue of onPushNotificationReceive(...) local notification service.
	 * @param callback is the interface for the receiver of the result when fired in sendPushNotification API.
	 */
	public static void sendPushNotification(long receiverMemberNo, String message, Map<String, String> data, final HSPSendPushNotificationCB callback) {
		Log.i(TAG, "sendPushNotification(memberNo=" + receiverMemberNo + ",message=" + message + ",data" + data.toString() + ")");

		// Checked before any request, so the callback runs on the calling thread here and must not
		// be null. data must not be null either, since the log line above calls toString on it.
		// The "content" key is taken, because received push data uses it for the displayed text.
		if(receiverMemberNo < 1 || data.containsKey("content")) {
			callback.onPushNotificationSend(HSPResult.getResult("PUSH", 4099));
			return;
		}
		HSPResHandler resHandler = new HSPUiResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, byte[] resData) {
				if (callback != null) {
					if (result.isSuccess()) {
						AnsSendPushMsg ansMsg = new AnsSendPushMsg();
						MashupMessageUtil.load(ansMsg, resData);
						if (ansMsg.header.status == 0) {
							callback.onPushNotificationSend(result);
						} else {
							HSPResult errorResult = HSPResult.getResult("MASHUP", ansMsg.header.status);
							callback.onPushNotificationSend(errorResult);
						}
					} else {
						callback.onPushNotificationSend(result);
					}
				}
			}

		};

		ReqSendPushMsg reqMsg = new ReqSendPushMsg();
		MashupMessageUtil.makeHeader(reqMsg.header);

		reqMsg.memberNo = receiverMemberNo;
		reqMsg.gameNo = HSPCore.getInstance().getGameNo();
		reqMsg.osNo = 0;
		reqMsg.message = message;
		reqMsg.param.putAll(data);

		MashupMessageUtil.request(reqMsg, resHandler);
	}

	/**
	 * Download image of message.
	 * If result is failure, bitmap will be null.
	 * 
	 * @param callback is the interface for the receiver of the result when fired in downloadImage API.
	 */
	public void downloadImage(final HSPDownloadImageCB callback) {
		Log.i(TAG, "downloadImage()");

		HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				if (callback != null) {
					if (result.isSuccess()) {
						// On success, param is taken to be the decoded Bitmap.
						callback.onImageDownload((Bitmap)param, HSPResult.getSuccessResult("ICONSERVICE"));
					} else {
						callback.onImageDownload(null, HSPResult.getResult("ICONSERVICE", result.getCode()));
					}
				}
			}
		};

		// The wrong-type error goes through the same handler as a download result. The callback
		// gets a null bitmap and an ICONSERVICE code by the same delivery path.
		if ( mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE ) {
			HSPResult result = HSPResult.getResult("ETC", 0x1003);
			HandlerDelegator.delegateEventHolder(resHandler, null, result);
		} else {
			// content is the image address
			HSPImageService.downloadImage(mContent, resHandler);
		}
	}

	/**
	 * Download resized image of message.
	 * If result is failure, bitmap will be null.
	 * 
	 * @see com.ixrorio.hsp.HSPMessage.HSPDownloadResizedImageCB
	 * @param width is image width
	 * @param height is image height
	 * @param callback is the interface for the receiver of the result when fired in downloadResizedImage API.
	 */
	public void downloadResizedImage(int width, int height, final HSPDownloadResizedImageCB callback) {
		Log.i(TAG, "downloadResizedImage()");

		HSPHttpResHandler resHandler = new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				if (callback != null) {
					if (result.isSuccess()) {
						callback.onImageDownload((Bitmap)param, HSPResult.getSuccessResult("PHOTOSERVICE"));
					} else {
						callback.onImageDownload(null, HSPResult.getResult("PHOTOSERVICE", result.getCode()));
					}
				}
			}
		};

		// The wrong-type error goes through the same handler, so the callback gets a null bitmap
		// and a PHOTOSERVICE code.
		if ( mContentType != HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE ) {
			HSPResult result = HSPResult.getResult("ETC", 0x1003);
			HandlerDelegator.delegateEventHolder(resHandler, null, result);
		} else {
			// content is the image address
			HSPImageService.downloadResizeImageMessage(mContent, width, height, resHandler);
		}
	}

	/******************************************************************************************************************************************
	 *******************************************************************************************************************************************
	 * 
	 * API for Listeners.
	 * 
	 ********************************************************************************************************************************************
	 ********************************************************************************************************************************************/
	
	/**
	 * User defined interface of message receiving.
	 * implement this class and write what message need to be processed
	 *
	 */
	public interface HSPReceiveMessageListener {
		/**
		 * This is fired when message is received.
		 * If you registered interested listener by HSPMessage.addMessageReceiveListener, This fired on the UI thread.
		 * 
		 * @param message is received and parsed data.
		 */
		void onMessageReceive(HSPMessage message);
	}
	/**
	 * User defined interface of user specific packet data receiving
	 * implement this class and write what packet need to be handled.
	 *
	 */
	public interface HSPReceivePacketListener {
		/**
		 * This is fired when packet is received.
		 * If you registered interested listener by HSPMessage.addPacketReceiveListener, This fired on the UI thread.
		 * 
		 * @param gameNo is game no of sended game.
		 * @param type is message type of sended game.
		 * @param senderMemberNo is member no of sender
		 * @param packet is received and parsed data
		 */
		void onPacketReceive(int gameNo, int type, long senderMemberNo, byte[] packet);
	}
	/**
	 * User defined interface of push notification receiving.<br/>
	 * implement this class and write what message need to be processed<br/>
	 *
	 */
    public interface HSPReceivePushNotificationListener {
        /**
         * This is fired when message is received<br/>
         * 
         * @param data is received and parsed push notification data<br/>
         *  param key "content", value "text contents" 
         *  <ul> example in case of push notification
         *      <li>param key "content", value "text contents"</li>
         *		<li>param key &quot;*&quot;, value game defined data</li>
         *	</ul>
         *
         *	example in case of local notification
         *	<ul>
         *		<li>param key &quot;content&quot;, value &quot;displayed text contents at notificaion bar&quot;</li>
         *		<li>param key &quot;gameDefinedData&quot;, value &quot;param data for communication
         *	</ul>
         */
        void onPushNotificationReceive(Map<String, Object> data);
    }
	
    /**
     * @internal
     * Added listener to listener set
     * 
     * @param listener
     */
    public static void addMessageReceiveListener(HSPReceiveMessageListener listener) {
        Log.i(TAG, "addMessageReceiveListener()");

        // A null listener is ignored with a warning.
        if ( listener == null ) {
            Log.w(TAG, "listener is null");
            return;
        }

        // The LinkedHashSet keeps registration order and ignores a second add of the same
        // listener. The lock is shared with dispatch in registerMessageHandlers.
        synchronized(sReceiveMessageListenerSet) {
            sReceiveMessageListenerSet.add(listener); 
        }
    }
    
    /**
     * @internal
     * Remove listener from listener set
     * 
     * @param listener
     */
    public static void removeMessageReceiveListener(HSPReceiveMessageListener listener) {
        Log.i(TAG, "removeMessageReceiveListener()");
        if ( listener == null ) {
            Log.w(TAG, "listener is null");
            return;
        }
        synchronized( sReceiveMessageListenerSet ) {
            sReceiveMessageListenerSet.remove(listener);
        }
    }
	
	/**
	 * Added listener to listener set
	 * 
	 * @param listener
	 */
	public static void addPacketReceiveListener(HSPReceivePacketListener listener) {
		Log.i(TAG, "addPacketReceiveListener()");

		if ( listener == null ) {
			Log.w(TAG, "listener is null");
			return;
		}

		// The LinkedHashSet keeps registration order and ignores a second add of the same
		// listener. The lock is shared with dispatch in registerMessageHandlers.
		synchronized(sReceivePacketListenerSet) {
			sReceivePacketListenerSet.add(listener); 
		}
	}
	
	/**
	 * Remove listener from listener set
	 * 
	 * @param listener
	 */
	public static void removePacketReceiveListener(HSPReceivePacketListener listener) {
		Log.i(TAG, "removePacketReceiveListener()");
		if ( listener == null ) {
			Log.w(TAG, "listener is null");
			return;
		}
		synchronized( sReceivePacketListenerSet ) {
			sReceivePacketListenerSet.remove(listener);
		}
	}

    /**
     * Added push notification receiving listener to listener set.<br/>
     * 
     * @param listener
     */
    public static void addPushNotificationReceiveListener(HSPReceivePushNotificationListener listener) {
        Log.i(TAG, "addPushNotificationReceiveListener()");

        if ( listener == null ) {
            Log.w(TAG, "listener is null");
            return;
        }

        // Push notification listeners are kept by HSPPushManager, not in this class.
        HSPPushManager.getInstance().addPushNotificationReceiveListener(listener); 
    }

    /**
     * Remove push notification receiving listener from listener set.
     * 
     * @param listener
     */
    public static void removePushNotificationReceiveListener(HSPReceivePushNotificationListener listener) {
        Log.i(TAG, "removePushNotificationReceiveListener()");
        if ( listener == null ) {
            Log.w(TAG, "listener is null");
            return;
        }
        HSPPushManager.getInstance().removePushNotificationReceiveListener(listener);
    }

    /**
     * Set on/off of using push notification of user.<br/>
     * 
     * @param enable push notification.
     * @return This method will return false if usePush of the configuration is false.
     */
    public static boolean setPushNotification(boolean enable) {
    	boolean result = false;
		// The preference is written only when the configuration enables push. Otherwise the method
		// returns false.
		if(HSPCore.getInstance().getConfiguration().isUsePush()) {
		    SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null){
				editor.putBoolean("usePush", enable);
				editor.commit();
				Log.i(TAG, "enable push push notification:" + enable);
				result = true;
			} else {
				Log.w(TAG, "SharedPreferences editer is null");
			}
		} else {
			Log.w(TAG, "Configuration usePush is FALSE");
		}
		return result;
	}

	public static boolean isEnablePushNotification() {
		boolean result = false;
		// Always false when the configuration disables push, whatever is stored.
		if(HSPCore.getInstance().getConfiguration().isUsePush()) {
			SharedPreferences pref = PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext());
			// Defaults to true when the user has never set it.
			result = pref.getBoolean("usePush", true);
			Log.i(TAG, "use push :" + result);
		} else {
			Log.w(TAG, "Configuration usePush is FALSE");
		}
		return result;
	}
	
	
	/**
	 * Get string message of HSP Message
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		return "HSPMessage [MessageNo=" + mMessageNo + ", SenderMemberNo=" + mSenderMemberNo + ", ReceiverMemberNo=" + mReceiverMemberNo + ", ContentType="
				+ mContentType + ", Content=" + mContent + ", SendedDate=" + mSendedDate + ", IsSenderAdmin=" + mIsSenderAdmin + ", IsReceiverAdmin=" + mIsReceiverAdmin + "]";
	}
	
	/**
	 **************************************************************************************************************************************
	 **************************************************************************************************************************************
	 * 
	 * Callback APIs
	 * 
	 **************************************************************************************************************************************
	 **************************************************************************************************************************************
	 */
	
	/**
	 * User defined interface. Implement this class to get result from loadMessagesFromMessageNo method.
	 * 
	 */
	public static interface HSPLoadMessagesCB {		
		/**
		 * This is fired when loadMessagesFromMessageNo response was received.
		 * 
		 * @param messages is list of HSPMessage. This is null if result has error.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onMessagesLoad(List<HSPMessage> messages, HSPResult result);
	}	
	/**
	 * User defined interface. Implement this class to get result from queryNewMessageCount method.
	 * 
	 */
	public static interface HSPQueryNewMessageCountCB {
		/**
		 * This is fired when queryNewMessageCount response was received.
		 * 
		 * @param count is number of newly received message.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onNewMessageCountReceive(int count, HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from queryNewNoticeCount method.
	 * 
	 */
	public static interface HSPQueryNewNoticeCountCB {
		/**
		 * This is fired when queryNewNoticeCount response was received.
		 * 
		 * @param count is number of newly received notice.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onNewNoticeCountReceive(int count, HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from sendTextMessage method.
	 * 
	 */
	public static interface HSPSendTextMessageCB {
		/**
		 * This is fired when sendTextMessage response was received.
		 * 
		 * @param message is HSPMessage whose type is {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_TEXT}. This is null if result has error.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onMessageSend(HSPMessage message, HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from sendImageMessage method.
	 * 
	 */
	public static interface HSPSendImageMessageCB {
		/**
		 * This is fired when sendImageMessage response was received.
		 * 
		 * @param message is HSPMessage whose type is {@link HSPMessageContentType#HSP_MESSAGECONTENTTYPE_IMAGE}. This is null if result has error.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onMessageSend(HSPMessage message, HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from sendPacket method.
	 * 
	 */
	public static interface HSPSendPacketCB {
		/**
		 * This is fired when sendPacket response was received.
		 * 
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onPacketSend(HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from sendPushNotification method.
	 * 
	 */
	public static interface HSPSendPushNotificationCB {
		/**
		 * This is fired when sendPushNotification response was received.
		 * 
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onPushNotificationSend(HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from downloadImage method.
	 * 
	 */
	public static interface HSPDownloadImageCB {
		/**
		 * This is fired when downloadImage response was received.
		 * 
		 * @param bitmap is Bitmap instance of message image
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onImageDownload(Bitmap bitmap, HSPResult result);
	}
	/**
	 * User defined interface. Implement this class to get result from downloadResizedImage method.
	 * 
	 */
	public static interface HSPDownloadResizedImageCB {
		/**
		 * This is fired when downloadResizedImage response was received.
		 * 
		 * @param bitmap is Bitmap instance of message image
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onImageDownload(Bitmap bitmap, HSPResult result);
	}
	
	/**
	 * User defined interface. Implement this class to get result from alertAdPushAgreement method.
	 * 
	 */
	public static interface HSPAlertAdPushAgreementCB {
		/**
		 * This is fired when alertAdPushAgreement response was received.
		 * 
		 * @param adPush is true if user agree getting advertisement push of notification
		 * @param adNightPush is true if user agree getting advertisement push of notification especially at night.
		 * @param result is {@link HSPResult}. If response is success, result returns success.
		 */
		void onCheckResult(Boolean adPush, Boolean adNightPush, HSPResult result);
	}
	
	/**
	 * Reports one sent message with the current 14-character timestamp; the result is only logged.
	 */
	private static void sendBipForSendingMessage() {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("inflw_path", "hsp");
		parameterMap.put("actn_cnt", "1");
		parameterMap.put("rgst_dt", CalendarUtil.getCurrentDateTimeString14());
		
		HSPBIPService.requestGameMetaInfo("memo_reg_bloc", parameterMap, new HSPUiHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				Log.d(TAG, "sendBipForSendingMessage: " + result);
			}
		});
	}
	
	/**
	 ************************************************************************************************************************************
	 ************************************************************************************************************************************
	 * 
	 * Response Message handlers
	 * 
	 ************************************************************************************************************************************
	 ************************************************************************************************************************************
	 */
	static void registerMessageHandlers() {
	    ServerPushService.registerServerPushResponseHandler(new ServerPushMsgHSP13ResponseHandler() {
	    	@Override
	    	public void receivePacket(AnsServerPushMsg packet) {
	    		// Server-pushed messages are always marked as not from an administrator. The
	    		// content type is mapped as in loadMessagesFromMessageNo.
	    		final HSPMessage message = new HSPMessage();
	    		message.mMessageNo = packet.info.messageNo;
	    		message.mSenderMemberNo = packet.info.senderMemberNo;
	    		message.mReceiverMemberNo = packet.info.receiverMemberNo;
	    		message.mContentType = 
	    				(packet.info.messageContentType == HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT.getValue()) ? HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT : HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE;
	    		message.mContent = packet.info.messageContent;
	    		message.mSendedDate = CalendarUtil.convertString14ToDate(packet.info.timestamp);
	    		message.mIsSenderAdmin = false;
	    		message.mIsReceiverAdmin = false;
	    		
	    		UiThreadUtil.runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				// Listeners are called on the UI thread in registration order while the
	    				// set's lock is held, from a copy, so that a listener may remove itself.
	    				synchronized(sReceiveMessageListenerSet) {
		    				for ( HSPReceiveMessageListener listener : new ArrayList<HSPReceiveMessageListener>(sReceiveMessageListenerSet) ) {
		    					listener.onMessageReceive(message);
		    				}
		    			}
	    			}
	    		});
	    	}           
	    });

	    ServerPushService.registerServerPushResponseHandler(new ServerPushPacketHSP13ResponseHandler() {
	    	@Override
	    	public void receivePacket(final AnsServerPushPacket packet) {
    			// Unboxed on the receiving thread before posting, so listeners get a plain byte
    			// array.
    			final byte[] byteData; 
			    int byteDataSize = packet.packet.size();
			    byteData = new byte[byteDataSize];
			    for (int i = 0; i < byteDataSize; ++i) {
			    	byteData[i] = packet.packet.get(i);
			    }
	    		UiThreadUtil.runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				// Listeners are called on the UI thread in registration order while the
	    				// set's lock is held, from a copy, so that a listener may remove itself.
	    				synchronized(sReceivePacketListenerSet) {
		    				for ( HSPReceivePacketListener listener : new ArrayList<HSPReceivePacketListener>(sReceivePacketListenerSet) ) {
		    					listener.onPacketReceive(packet.gameNo, packet.type, packet.sourceMemberNo, byteData);
		    				}
		    			}
	    			}
	    		});
	    	}           
	    });
	}

	/**
	 * Runs 5 seconds after startCheckPushTask and then every 5 seconds. Both branches stop the
	 * timer, so in practice it runs once. If there is still no push token, it reports the token
	 * failure to whichever of the two stored callbacks is set, and clears it. Otherwise it makes
	 * the parked calls, as a token registration does.
	 */
	private static class CheckPushTknTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.d(TAG, "CheckPushTknTimerTask : ");
			String pushToken = PreferenceUtil.getValPreferenceWithPackg("OrgToken");
			if(StringUtil.isEmpty(pushToken)) {
				if (mAdPushAgreementCB != null) {
					final HSPAlertAdPushAgreementCB adPushAgreementCB = mAdPushAgreementCB;
					mAdPushAgreementCB = null;
					UiThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adPushAgreementCB.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"you don't register push token"));					
						}
					});
				}
				if (mGetAdPushAgreementCB != null) {
					final HSPAlertAdPushAgreementCB getAdPushAgreementCB = mGetAdPushAgreementCB;
					mGetAdPushAgreementCB = null;
					UiThreadUtil.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getAdPushAgreementCB.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(AD_PUSH_KEY), PreferenceUtil.getBooleanValPreferenceWithPackg(AD_NIGHT_PUSH_KEY), HSPResult.getResult("PUSH", 8200,"you don't register push token"));					
						}
					});
				}
				// Timer.cancel inside a running task lets this run finish and blocks any later
				// run.
				if (sCheckPushTask != null) {
					stopCheckPushTask();
				}

			} else {
				// With a token present, this run ends the schedule and makes the parked calls.
				if (sCheckPushTask != null) {
					stopCheckPushTask();
				}
				setAdPushAgreement(mActivityForPush, mIsAcceptAdPush, mIsAcceptAdNightPush, mIsUseResultUI, mAdPushAgreementCB);
				getAdPushAgreement(mGetAdPushAgreementCB);
			}
		}

	}
	
}
