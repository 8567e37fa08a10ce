/*
 * Request sending raw bytes to another member, with a game number and an int type. The packet list
 * is coded as opaque data: length-prefixed and padded to 4 bytes.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

import java.util.ArrayList;
import java.util.List;

public class ReqSendPacket extends XdrMessage {
	public long senderMemberNo;
	public long receiverMemberNo;
	public int gameNo;
	public int type;
	public List<Byte> packet = new ArrayList<Byte>();

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		senderMemberNo = xdr.hyper(senderMemberNo);
		receiverMemberNo = xdr.hyper(receiverMemberNo);
		gameNo = xdr.int32(gameNo);
		type = xdr.int32(type);
		xdr.bytes(packet);
	}
}
