/*
 * Request for a device's push agreement: member number, game number, then the device id and token
 * as length-prefixed strings, in that order.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqGetPushAgreementInfo extends XdrMessage {
	public long memberNo;
	public int gameNo;
	public String deviceId;
	public String deviceToken;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		memberNo = xdr.hyper(memberNo);
		gameNo = xdr.int32(gameNo);
		deviceId = xdr.string(deviceId);
		deviceToken = xdr.string(deviceToken);
	}
}
