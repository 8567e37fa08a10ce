/*
 * Gives each Robolectric test a new Activity, a MashupServerStub on a free local port, and an
 * HttpServerStub on the port from the manifest's hsp.serverUrl. The HTTP stub hands out the mashup
 * stub's URL at sign-in. The helpers log in, subscribe, and block on results by running the main
 * looper.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixrorio.hsp.push.HSPPushManager;
import com.ixrorio.hsp.stubs.HttpServerStub;
import com.ixrorio.hsp.stubs.MashupServerStub;
import com.ixrorio.hsp.stubs.PushServiceStub;
import com.ixrorio.hsp.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-ins on the configured addresses and builds the game's Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HSPTestBase {
	/**
	 * Game number used for every HSPCore instance these tests create.
	 */
	static final int GAME_NO = 7;

	Activity activity;
	MashupServerStub mashup;
	HttpServerStub http;
	/**
	 * Set only by subscribe(), so it stays null in tests that never subscribe.
	 */
	PushServiceStub push;

	@Before
	public void startStandIns() throws Exception {
		// setup() takes the Activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mashup = new MashupServerStub();
		// Read from the manifest here, so that a test may change the settings before HSPCore loads them.
		Bundle settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// getPort gives -1 when the URL names no port, and InetSocketAddress rejects -1, so the
		// URL must carry an explicit port.
		int port = URI.create(settings.getString("hsp.serverUrl")).getPort();
		http = new HttpServerStub(port, mashup.getUrl());
	}

	@After
	public void stopStandIns() throws Exception {
		http.close();
		mashup.close();
	}

	SharedPreferences prefs() {
		return PreferenceUtil.getPreferencesWithPackageNm(activity);
	}

	/** Logs in and subscribes to push; gives the registered token. */
	String subscribe() {
		// Registered before requestSubscribe, so the subscription broadcast has a receiver that
		// answers with a token.
		push = new PushServiceStub(activity);
		login();
		assertTrue(HSPPushManager.getInstance().requestSubscribe(activity, "Game", "game7"));
		// The token arrives later by broadcast, so the helper waits on CHECK_REGISTER before
		// reading the stored token.
		await(() -> prefs().getBoolean(HSPMessage.CHECK_REGISTER, false));
		return prefs().getString(HSPPushManager.KEY_ORG_TOKEN, "");
	}

	HSPCore login() {
		HSPCore core = HSPCore.createInstance(activity, GAME_NO);
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		core.login(result::set);
		assertTrue(await(result).isSuccess());
		return core;
	}

	/** Runs the UI thread until the value is set, and gives it. */
	static <T> T await(AtomicReference<T> value) {
		await(() -> value.get() != null);
		return value.get();
	}

	static void await(BooleanSupplier condition) {
		// The deadline is checked before each idle, and a condition already true returns at once.
		// Idling runs queued main-looper work, and the 10 ms sleep gives the stubs' daemon threads
		// time to answer.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
