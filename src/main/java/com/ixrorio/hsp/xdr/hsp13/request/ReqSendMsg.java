/*
 * Request sending a message from one member to another. The content type is a single byte but
 * still takes a 4-byte slot, and the content follows as a string.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqSendMsg extends XdrMessage {
	public long senderMemberNo;
	public long receiverMemberNo;
	public byte messageContentType;
	public String messageContent;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		senderMemberNo = xdr.hyper(senderMemberNo);
		receiverMemberNo = xdr.hyper(receiverMemberNo);
		messageContentType = xdr.byte8(messageContentType);
		messageContent = xdr.string(messageContent);
	}
}
