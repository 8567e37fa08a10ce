/*
 * Drives one full round trip under Robolectric: it starts a mashup server and an HTTP server,
 * creates HSPCore for game 1, logs in, sends a text to the logged-in member's own number, then
 * loads messages starting at that message's number. Each step starts inside the previous step's
 * callback, so the nesting fixes the order.
 */
package com.ixrorio.hsp.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.stubs.HttpServerStub;
import com.ixrorio.hsp.stubs.MashupServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/**
 * The game's part: create HSPCore, log in, send a text message to yourself and load it back. Runs
 * under Robolectric against the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class HSPExample {
	/**
	 * Set by the last callback; it ends the wait loop below.
	 */
	private boolean mDone;

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The HTTP server listens on the configured server URL's port, so SDK calls reach it;
		// without manifest meta-data the default URL gives port 18080.
		try (MashupServerStub mashup = new MashupServerStub();
				HttpServerStub http = new HttpServerStub(URI.create(HSPConfiguration.getInstance(activity).getServerUrl()).getPort(), mashup.getUrl())) {
			final HSPCore core = HSPCore.createInstance(activity, 1);
			core.login(loginResult -> {
				System.out.println("login: " + loginResult + ", member " + core.getMemberNo());
				HSPMessage.sendTextMessage(core.getMemberNo(), "Hello from the example", (message, sendResult) -> {
					System.out.println("sent: " + message);
					HSPMessage.loadMessagesFromMessageNo(message.getMessageNo(), 10, (messages, loadResult) -> {
						System.out.println("loaded: " + messages + " " + loadResult);
						mDone = true;
					});
				});
			});
			// Callbacks posted to the main looper run only when it is idled, so this pumps it
			// every 10 ms, for at most 1000 rounds, which is about 10 seconds plus idling time.
			for (int i = 0; i < 1000 && !mDone; ++i) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
	}
}
