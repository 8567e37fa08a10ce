/*
 * Tests HSPMessage's calls through the mashup stub: sending text, loading stored messages,
 * counting new ones, packets and pushed messages. The logged-in member sends to itself, so it is
 * both sender and receiver and gets its own pushes. Closing the stub, or skipping login, shows the
 * failure results.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixrorio.hsp.HSPMessage.HSPMessageContentType;
import com.ixrorio.hsp.stubs.MashupServerStub;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class HSPMessageMashupTest extends HSPTestBase {
	/**
	 * Sends a text, asserts success and returns the message. The callback sets the message before
	 * the result, so once the result is seen the message is already there.
	 */
	private HSPMessage send(long receiverMemberNo, String text) {
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		AtomicReference<HSPMessage> message = new AtomicReference<HSPMessage>();
		HSPMessage.sendTextMessage(receiverMemberNo, text, (sent, sendResult) -> {
			message.set(sent);
			result.set(sendResult);
		});
		assertTrue(await(result).isSuccess());
		return message.get();
	}

	@Test
	public void sendTextMessageGivesTheStoredMessage() {
		long me = login().getMemberNo();
		HSPMessage message = send(me, "hello");
		// The stub assigns a positive message number.
		assertTrue(message.getMessageNo() > 0);
		assertEquals(me, message.getSenderMemberNo());
		assertEquals(me, message.getReceiverMemberNo());
		assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT, message.getContentType());
		assertEquals("hello", message.getContent());
		// The send date must fall within a minute of now.
		assertTrue(Math.abs(message.getSendedDate().getTime() - System.currentTimeMillis()) < 60000);
		assertFalse(message.isSenderAdmin());
	}

	@Test
	public void loadMessagesFromMessageNoGivesTheMessagesInOrder() throws Exception {
		long me = login().getMemberNo();
		long first = send(me, "one").getMessageNo();
		send(me, "two");
		AtomicReference<List<HSPMessage>> messages = new AtomicReference<List<HSPMessage>>();
		// Starting at the first number with a limit of 10 returns both messages in send order.
		HSPMessage.loadMessagesFromMessageNo(first, 10, (loaded, result) -> messages.set(loaded));
		assertEquals(2, await(messages).size());
		assertEquals("one", messages.get().get(0).getContent());
		assertEquals("two", messages.get().get(1).getContent());

		// With the stub closed, loading gives a null list and a failed result.
		mashup.close();
		AtomicReference<HSPResult> failed = new AtomicReference<HSPResult>();
		HSPMessage.loadMessagesFromMessageNo(first, 10, (loaded, result) -> {
			assertNull(loaded);
			failed.set(result);
		});
		assertFalse(await(failed).isSuccess());
	}

	@Test
	public void queryNewMessageCountCountsMessagesNotLoaded() {
		long me = login().getMemberNo();
		long first = send(me, "one").getMessageNo();
		send(me, "two");
		AtomicReference<Integer> count = new AtomicReference<Integer>();
		HSPMessage.queryNewMessageCount((newCount, result) -> count.set(newCount));
		// Both messages count as new before any load.
		assertEquals(2, (int) await(count));

		AtomicReference<List<HSPMessage>> messages = new AtomicReference<List<HSPMessage>>();
		// Loading one message from the first leaves the other counted as new.
		HSPMessage.loadMessagesFromMessageNo(first, 1, (loaded, result) -> messages.set(loaded));
		await(messages);
		// count is cleared so the await below waits for the second answer.
		count.set(null);
		HSPMessage.queryNewMessageCount((newCount, result) -> count.set(newCount));
		assertEquals(1, (int) await(count));
	}

	@Test
	public void sessionRequestsFailBeforeLogin() {
		// createInstance without login: session requests end in 4105.
		HSPCore.createInstance(activity, GAME_NO);
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		HSPMessage.queryNewMessageCount((newCount, countResult) -> result.set(countResult));
		assertEquals(4105, await(result).getCode());
	}

	@Test
	public void sendPacketReachesTheReceiversListener() {
		long me = login().getMemberNo();
		AtomicReference<Object[]> received = new AtomicReference<Object[]>();
		// Captures all four callback values as one array.
		HSPMessage.HSPReceivePacketListener listener = (gameNo, type, sender, packet) -> received.set(new Object[] { gameNo, type, sender, packet });
		HSPMessage.addPacketReceiveListener(listener);
		try {
			AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
			HSPMessage.sendPacket(me, 3, new byte[] { 1, 2, 3, 4, 5 }, result::set);
			assertTrue(await(result).isSuccess());
			// The packet reaches the sender's own listener because sender and receiver are the
			// same member; assertArrayEquals compares the nested byte arrays by content.
			assertArrayEquals(new Object[] { GAME_NO, 3, me, new byte[] { 1, 2, 3, 4, 5 } }, await(received));

			// A receiver with no open connection: the nonzero status becomes a MASHUP result.
			result.set(null);
			HSPMessage.sendPacket(me + 100, 3, new byte[] { 1 }, result::set);
			assertEquals(MashupServerStub.STATUS_NOT_FOUND, await(result).getCode());
		} finally {
			// Removes the static listener even when an assertion fails, so later tests get no
			// packets.
			HSPMessage.removePacketReceiveListener(listener);
		}
	}

	@Test
	public void messageListenerGetsPushedMessagesOnTheUiThreadUntilRemoved() {
		long me = login().getMemberNo();
		List<HSPMessage> received = new CopyOnWriteArrayList<HSPMessage>();
		HSPMessage.HSPReceiveMessageListener listener = message -> {
			// The callback fails if it runs off the main looper.
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			received.add(message);
		};
		// Removes itself during its first delivery; the other listener must still get that
		// message.
		HSPMessage.HSPReceiveMessageListener once = new HSPMessage.HSPReceiveMessageListener() {
			@Override
			public void onMessageReceive(HSPMessage message) {
				HSPMessage.removeMessageReceiveListener(this);
			}
		};
		HSPMessage.addMessageReceiveListener(once);
		HSPMessage.addMessageReceiveListener(listener);
		send(me, "pushed");
		await(() -> received.size() == 1);
		assertEquals("pushed", received.get(0).getContent());
		assertNotNull(received.get(0).getSendedDate());

		HSPMessage.removeMessageReceiveListener(listener);
		send(me, "not pushed");
		send(me, "after");
		// After removal, neither later push is added, so the size stays 1.
		assertEquals(1, received.size());
	}
}
