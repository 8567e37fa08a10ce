/*
 * A pushed packet. Game number and type come before the source member number, unlike
 * ReqSendPacket, which puts the member numbers first; the bytes follow as opaque data.
 */
package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

import java.util.ArrayList;
import java.util.List;

public class AnsServerPushPacket extends XdrMessage {
	public int gameNo;
	public int type;
	public long sourceMemberNo;
	public List<Byte> packet = new ArrayList<Byte>();

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		gameNo = xdr.int32(gameNo);
		type = xdr.int32(type);
		sourceMemberNo = xdr.hyper(sourceMemberNo);
		xdr.bytes(packet);
	}
}
