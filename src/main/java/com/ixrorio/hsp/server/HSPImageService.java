/*
 * Image calls made through HSPHttpClient: uploading a bitmap for a receiver, and downloading an
 * image, optionally scaled, as a Bitmap.
 */
package com.ixrorio.hsp.server;

import android.graphics.Bitmap;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HandlerDelegator;

import java.io.ByteArrayOutputStream;

public final class HSPImageService {
	private HSPImageService() { }

	/**
	 * Uploads the bitmap as PNG; the body is JSON with the image's "downUrl".
	 */
	public static void sendImageMessage(long receiverMemberNo, Bitmap bitmap, HSPHttpResHandler handler) {
		HSPCore core = HSPCore.getInstance();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The sender is the logged-in member; before a login this sends 0.
		String url = core.getConfiguration().getServerUrl() + "/image?senderMemberNo=" + core.getMemberNo() + "&receiverMemberNo=" + receiverMemberNo;
		HSPHttpClient.request("POST", url, png.toByteArray(), false, handler);
	}

	public static void downloadImage(String url, HSPHttpResHandler handler) {
		HSPHttpClient.request("GET", url, null, true, handler);
	}

	/**
	 * Gives the downloaded image scaled to width x height.
	 */
	public static void downloadResizeImageMessage(String url, final int width, final int height, final HSPHttpResHandler handler) {
		HSPHttpClient.request("GET", url, null, true, new HSPHttpResHandler() {
			@Override
			public void onReceive(Object context, HSPResult result, int statusCode, Object param) {
				// Scaled on the pool thread, since this wrapper is not a UI handler; a failed
				// download passes null and keeps its failing result.
				Bitmap bitmap = (param == null) ? null : Bitmap.createScaledBitmap((Bitmap) param, width, height, true);
				HandlerDelegator.delegateEventHolder(handler, statusCode, bitmap, result);
			}
		});
	}
}
