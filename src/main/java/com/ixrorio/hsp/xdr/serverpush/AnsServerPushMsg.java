/*
 * Codes a pushed message: after the header comes an Info record with message number, sender,
 * receiver, content type, content and timestamp. This is MsgInfo's order without the admin game
 * numbers.
 */
package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

/**
 * A message the server pushes to its receiver's connection.
 */
public class AnsServerPushMsg extends XdrMessage {
	public Info info = new Info();

	/**
	 * A plain holder, not an XdrStruct; the enclosing code method codes its fields one by one.
	 */
	public static class Info {
		public long messageNo;
		public long senderMemberNo;
		public long receiverMemberNo;
		public byte messageContentType;
		public String messageContent;
		public String timestamp;
	}

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		info.messageNo = xdr.hyper(info.messageNo);
		info.senderMemberNo = xdr.hyper(info.senderMemberNo);
		info.receiverMemberNo = xdr.hyper(info.receiverMemberNo);
		info.messageContentType = xdr.byte8(info.messageContentType);
		info.messageContent = xdr.string(info.messageContent);
		info.timestamp = xdr.string(info.timestamp);
	}
}
