/*
 * Posts a usage record to the server's /bip/ path named after the log, with the parameters as a
 * URL-encoded form body; HSPCore.createInstance must have run first.
 */
package com.ixrorio.hsp.server;

import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPHttpResHandler;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Usage records: the log name and its parameters, sent as a form.
 */
public final class HSPBIPService {
	private HSPBIPService() { }

	public static void requestGameMetaInfo(String logName, Map<String, String> params, HSPHttpResHandler handler) {
		Uri.Builder form = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Each pair is encoded, so {a=1, b=x y} becomes a=1&b=x%20y, in the map's iteration
			// order.
			form.appendQueryParameter(param.getKey(), param.getValue());
		}
		String url = HSPCore.getInstance().getConfiguration().getServerUrl() + "/bip/" + logName;
		HSPHttpClient.request("POST", url, form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8), false, handler);
	}
}
