/*
 * Request for a push message to a member: member, game and OS numbers, the message text, then the
 * param map as a count and key-value string pairs in the map's iteration order.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

import java.util.HashMap;
import java.util.Map;

public class ReqSendPushMsg extends XdrMessage {
	public long memberNo;
	public int gameNo;
	public int osNo;
	public String message;
	public Map<String, String> param = new HashMap<String, String>();

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		memberNo = xdr.hyper(memberNo);
		gameNo = xdr.int32(gameNo);
		osNo = xdr.int32(osNo);
		message = xdr.string(message);
		xdr.map(param);
	}
}
