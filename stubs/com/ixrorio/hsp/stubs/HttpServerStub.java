/*
 * Every request reaches the one synchronized serve method, and addNotice takes the same lock, so
 * member numbers, notice counts and stored images change one request at a time. serve reads the
 * whole body, chooses a branch by path (the method is checked only for POST /image), and writes a
 * fixed-length reply, with 404 for any other path. Image URLs name the list index, so the first
 * upload is served at /image/0.
 */
package com.ixrorio.hsp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the SDK's HTTP servers, which can't be had here: one small server on localhost.
 * GET /signin?deviceId= gives a member number per device, from 1 up, and the mashup stand-in's
 * lighthouse URL; GET /notice/count?gameNo= the game's notices, as text; POST /image stores the
 * uploaded bytes and answers their "downUrl", where GET serves them; POST /bip/NAME keeps the
 * usage record as received.
 */
public class HttpServerStub implements Closeable {
	private final HttpServer mServer;
	private final String mLightHouseUrl;
	private final Map<String, Long> mMembers = new HashMap<String, Long>();
	private final Map<Integer, Integer> mNotices = new HashMap<Integer, Integer>();
	private final List<byte[]> mImages = new ArrayList<byte[]>();
	/** Usage records as received: the log name, then the form body. */
	public final List<String> usageRecords = Collections.synchronizedList(new ArrayList<String>());

	public HttpServerStub(int port, String lightHouseUrl) throws IOException {
		mLightHouseUrl = lightHouseUrl;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	public synchronized void addNotice(int gameNo) {
		mNotices.put(gameNo, notices(gameNo) + 1);
	}

	@Override
	public void close() {
		mServer.stop(0);
	}

	private int notices(int gameNo) {
		Integer count = mNotices.get(gameNo);
		return (count == null) ? 0 : count;
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		byte[] answer;
		if (path.equals("/signin")) {
			String deviceId = query.get("deviceId");
			if (!mMembers.containsKey(deviceId)) {
				mMembers.put(deviceId, (long) mMembers.size() + 1);
			}
			answer = text("{\"memberNo\":" + mMembers.get(deviceId) + ",\"lighthouseUrl\":\"" + mLightHouseUrl + "\"}");
		} else if (path.equals("/notice/count")) {
			answer = text(notices(Integer.parseInt(query.get("gameNo"))) + "\n");
		} else if (path.equals("/image") && exchange.getRequestMethod().equals("POST")) {
			mImages.add(body);
			InetSocketAddress address = mServer.getAddress();
			answer = text("{\"downUrl\":\"http://localhost:" + address.getPort() + "/image/" + (mImages.size() - 1) + "\"}");
		} else if (path.startsWith("/image/")) {
			answer = mImages.get(Integer.parseInt(path.substring("/image/".length())));
		} else if (path.startsWith("/bip/")) {
			usageRecords.add(path.substring("/bip/".length()) + " " + new String(body, StandardCharsets.UTF_8));
			answer = text("");
		} else {
			status = 404;
			answer = text("not found");
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				values.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		return values;
	}
}
