/*
 * Holds the SDK's single live instance and runs the login sequence. createInstance replaces the
 * instance on each call, but message handlers are registered only once per process. login signs
 * the device in over HTTP on the thread pool and then, still on that thread, opens the session
 * mashup connection to the address in the sign-in answer. The member number is set and the state
 * turns online only when that succeeds, and MashupMessageUtil checks that state before any session
 * request.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.net.Uri;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.server.HSPHttpClient;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start: a game creates it with its Activity and game number, then logs in.
 */
public final class HSPCore {
	private static final String TAG = "HSPCore";

	private static HSPCore sInstance;
	/**
	 * Stays true across createInstance calls, so a later instance does not register the message
	 * handlers a second time.
	 */
	private static boolean sIsMessageHandlerRegistered;

	private final Activity mGameActivity;
	private final int mGameNo;
	private final HSPConfiguration mConfiguration;
	/**
	 * Volatile because openSession writes it on a pool thread while other threads read it.
	 */
	private volatile HSPState mState = HSPState.HSP_STATE_INIT;
	private volatile long mMemberNo;

	private HSPCore(Activity activity, int gameNo) {
		mGameActivity = activity;
		mGameNo = gameNo;
		mConfiguration = HSPConfiguration.getInstance(activity);
	}

	public static synchronized HSPCore createInstance(Activity activity, int gameNo) {
		Log.i(TAG, "createInstance(gameNo=" + gameNo + ")");
		// Gives ResourceUtil its context before anything can look strings up.
		ResourceUtil.setContext(activity);
		sInstance = new HSPCore(activity, gameNo);
		if (!sIsMessageHandlerRegistered) {
			HSPMessage.registerMessageHandlers();
			sIsMessageHandlerRegistered = true;
		}
		return sInstance;
	}

	/**
	 * @return the instance, or null before createInstance.
	 */
	public static synchronized HSPCore getInstance() {
		return sInstance;
	}

	public HSPState getState() {
		return mState;
	}

	public HSPConfiguration getConfiguration() {
		return mConfiguration;
	}

	/**
	 * @return the logged-in member's number, 0 before a login.
	 */
	public long getMemberNo() {
		return mMemberNo;
	}

	public int getGameNo() {
		return mGameNo;
	}

	public Activity getGameActivity() {
		return mGameActivity;
	}

	/**
	 * Signs this device in, then opens the member's mashup session. The callback runs on the UI
	 * thread; only after a successful login is the state online.
	 */
	public void login(final HSPLoginCB callback) {
		Log.i(TAG, "login()");
		// Uri.encode keeps the device id intact as a single query value.
		String url = mConfiguration.getServerUrl() + "/signin?deviceId=" + Uri.encode(DeviceInfoUtil.getPushUdid(mGameActivity));
		HSPHttpClient.request("GET", url, null, false, new HSPHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				// A transport failure skips openSession. An HTTP error status is turned into an
				// AUTH result inside openSession.
				if (result.isSuccess()) {
					result = openSession(statusCode, (String) param);
				}
				final HSPResult loginResult = result;
				Log.i(TAG, "login : " + loginResult);
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onLogin(loginResult);
					}
				});
			}
		});
	}

	private HSPResult openSession(int statusCode, String body) {
		// Example: a 403 answer becomes AUTH code 403 with the body as its message, and the mashup
		// connection is not touched.
		if (statusCode != 200) {
			return HSPResult.getResult("AUTH", statusCode, body);
		}
		try {
			JSONObject json = new JSONObject(body);
			// Both keys are required; a missing one throws JSONException, which is answered as
			// AUTH 0x1007.
			long memberNo = json.getLong("memberNo");
			String lightHouseUrl = json.getString("lighthouseUrl");
			LncInfoManager.setLightHouseUrl(lightHouseUrl);
			// Blocks this pool thread until the socket connects or the configured timeout passes.
			HSPResult result = HSPMashupService.initialize(mGameActivity, true, lightHouseUrl, mConfiguration.getTimeoutTCP());
			if (result.isSuccess()) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
				// The member number is stored before the state turns online, so a caller that sees
				// ONLINE also reads the new number; both fields are volatile.
				mMemberNo = memberNo;
				mState = HSPState.HSP_STATE_ONLINE;
			}
			// On a mashup failure the state stays INIT, and the MASHUP result is what the login
			// callback receives.
			return result;
		} catch (JSONException e) {
			Log.e(TAG, "login answer", e);
			return HSPResult.getResult("AUTH", 0x1007, e.toString());
		}
	}

	/**
	 * Implement this to get the result of login.
	 */
	public static interface HSPLoginCB {
		void onLogin(HSPResult result);
	}
}
