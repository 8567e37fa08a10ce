/*
 * Request registering a device for push: member and game numbers, an int provider code, then the
 * token, device id, country and language strings. Here the token comes before the device id,
 * unlike in the agreement requests.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqRegisterPushClientV2 extends XdrMessage {
	public long memberNo;
	public int gameNo;
	public int provider;
	public String deviceToken;
	public String deviceId;
	public String countryCode;
	public String languageCode;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		memberNo = xdr.hyper(memberNo);
		gameNo = xdr.int32(gameNo);
		provider = xdr.int32(provider);
		deviceToken = xdr.string(deviceToken);
		deviceId = xdr.string(deviceId);
		countryCode = xdr.string(countryCode);
		languageCode = xdr.string(languageCode);
	}
}
