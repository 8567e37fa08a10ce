/*
 * Request replacing a device's push token: old token, new token and device id, all strings, with
 * no member or game number beyond the header.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqUpdatePushDeviceToken extends XdrMessage {
	public String oldDeviceToken;
	public String newDeviceToken;
	public String deviceId;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		oldDeviceToken = xdr.string(oldDeviceToken);
		newDeviceToken = xdr.string(newDeviceToken);
		deviceId = xdr.string(deviceId);
	}
}
