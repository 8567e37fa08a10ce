/*
 * Tests the HSPMessage calls served by the http stub: notice counts, image messages with download
 * and resize, and the usage record a text message leaves. Each async result is caught in an
 * AtomicReference and awaited. A closed stub, or a region other than KR or GLOBAL, shows how
 * failures and skipped requests are reported.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixrorio.hsp.HSPMessage.HSPMessageContentType;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class HSPMessageHttpTest extends HSPTestBase {
	/**
	 * Asks for the new notice count, puts the result in the caller's reference and returns the
	 * awaited count.
	 */
	private static int noticeCount(AtomicReference<HSPResult> result) {
		AtomicReference<Integer> count = new AtomicReference<Integer>();
		HSPMessage.queryNewNoticeCount((newCount, countResult) -> {
			result.set(countResult);
			count.set(newCount);
		});
		return await(count);
	}

	/** Sends an image to the logged-in member and gives the message as received. */
	private HSPMessage sendAndReceiveImage(Bitmap image) {
		// The message is sent to the logged-in member itself, then read back by its number with a
		// count of 1, so the first item is the one just sent.
		long me = login().getMemberNo();
		AtomicReference<HSPMessage> sent = new AtomicReference<HSPMessage>();
		HSPMessage.sendImageMessage(me, image, (message, result) -> sent.set(message));
		assertEquals(HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE, await(sent).getContentType());
		// An image message's content is a URL on the local stub, not the image bytes.
		assertTrue(sent.get().getContent().startsWith("http://localhost:"));
		AtomicReference<List<HSPMessage>> received = new AtomicReference<List<HSPMessage>>();
		HSPMessage.loadMessagesFromMessageNo(sent.get().getMessageNo(), 1, (messages, result) -> received.set(messages));
		return await(received).get(0);
	}

	@Test
	public void queryNewNoticeCountGivesTheGamesNotices() {
		login();
		http.addNotice(GAME_NO);
		http.addNotice(GAME_NO);
		// The notice for another game number is left out, so the count is 2.
		http.addNotice(GAME_NO + 1);
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		assertEquals(2, noticeCount(result));
		assertTrue(result.get().isSuccess());

		http.close();
		// With the stub closed, the count is 0 and the result fails.
		assertEquals(0, noticeCount(result));
		assertFalse(result.get().isSuccess());
	}

	@Test
	public void queryNewNoticeCountOutsideKoreaAndGlobalAsksNoServer() {
		ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		// Sets the hsp.region metadata to JP before createInstance, so neither isKorea nor
		// isGlobal holds.
		info.metaData.putString("hsp.region", "JP");
		HSPCore.createInstance(activity, GAME_NO);
		// The stub is closed, yet the result has code 0, so no server request can have been made.
		http.close();
		AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
		assertEquals(0, noticeCount(result));
		assertEquals(0, result.get().getCode());
	}

	@Test
	public void imageMessagesCarryTheImageAndDownloadItBack() {
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		// One blue pixel on red makes the comparison depend on position, not just color.
		image.setPixel(1, 2, Color.BLUE);
		HSPMessage received = sendAndReceiveImage(image);
		AtomicReference<Bitmap> downloaded = new AtomicReference<Bitmap>();
		received.downloadImage((bitmap, result) -> downloaded.set(bitmap));
		// sameAs compares size, config and every pixel.
		assertTrue(await(downloaded).sameAs(image));
	}

	@Test
	public void downloadResizedImageGivesTheAskedSize() {
		HSPMessage received = sendAndReceiveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		AtomicReference<Bitmap> downloaded = new AtomicReference<Bitmap>();
		// 8 by 6 differs from the 4 by 4 source in both sides and in aspect, so the result can
		// only come from the requested size.
		received.downloadResizedImage(8, 6, (bitmap, result) -> downloaded.set(bitmap));
		assertEquals(8, await(downloaded).getWidth());
		assertEquals(6, downloaded.get().getHeight());
	}

	@Test
	public void downloadImageOfATextMessageFails() {
		long me = login().getMemberNo();
		AtomicReference<HSPMessage> sent = new AtomicReference<HSPMessage>();
		HSPMessage.sendTextMessage(me, "text", (message, result) -> sent.set(message));
		AtomicReference<HSPResult> failed = new AtomicReference<HSPResult>();
		await(sent).downloadImage((bitmap, result) -> {
			assertNull(bitmap);
			failed.set(result);
		});
		// A text message has no image; the callback gets a null bitmap and code 0x1003.
		assertEquals(0x1003, await(failed).getCode());
	}

	@Test
	public void sentTextMessageLeavesAUsageRecord() {
		long me = login().getMemberNo();
		HSPMessage.sendTextMessage(me, "text", (message, result) -> { });
		// The record arrives asynchronously, so the test waits for the first one.
		await(() -> !http.usageRecords.isEmpty());
		// The record must start with memo_reg_bloc and contain inflw_path=hsp, actn_cnt=1 and a
		// 14-digit rgst_dt, in any order thanks to the lookaheads.
		assertTrue(http.usageRecords.get(0), http.usageRecords.get(0).matches("memo_reg_bloc (?=.*inflw_path=hsp)(?=.*actn_cnt=1)(?=.*rgst_dt=\\d{14}).*"));
	}
}
