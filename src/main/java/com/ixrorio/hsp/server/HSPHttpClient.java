/*
 * Runs every SDK HTTP call on the thread pool and reads the whole answer into memory. It passes
 * the status code with either a UTF-8 String or a decoded Bitmap to the handler through
 * HandlerDelegator. An HTTP error status still counts as success, so callers check statusCode, as
 * HSPCore's openSession does.
 */
package com.ixrorio.hsp.server;

import android.graphics.BitmapFactory;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPHttpResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HTTP request on the thread pool and hands the handler the status code and the body: a
 * String, or the decoded Bitmap when isImage.
 */
public final class HSPHttpClient {
	private static final String TAG = "HSPHttpClient";

	private HSPHttpClient() { }

	public static void request(final String method, final String url, final byte[] body, final boolean isImage, final HSPHttpResHandler handler) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HSPResult result = HSPResult.getSuccessResult("HTTP");
				int statusCode = 0;
				Object param = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					if (body != null) {
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					statusCode = connection.getResponseCode();
					// Statuses of 400 and up read the error stream, which can be null; the loop
					// then reads nothing and the body is an empty string.
					InputStream in = (statusCode < 400) ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; in != null && (n = in.read(buffer)) > 0; ) {
						data.write(buffer, 0, n);
					}
					connection.disconnect();
					param = isImage ? BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size()) : data.toString("UTF-8");
					// Only an image can be null here; a failed decode becomes a 0xF000 result.
					if (param == null) {
						result = HSPResult.getResult("HTTP", 0xF000, "no image, status " + statusCode);
					}
				} catch (IOException e) {
					Log.e(TAG, method + " " + url, e);
					// statusCode stays 0 when the failure came before an answer.
					result = HSPResult.getResult("HTTP", 0xF000, e.toString());
				}
				HandlerDelegator.delegateEventHolder(handler, statusCode, param, result);
			}
		});
	}
}
