/*
 * A message record nested in answers, coded without a header. The order is message number, sender
 * and receiver member numbers, content type in a 4-byte slot, content and timestamp strings, then
 * the two admin game numbers.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrStruct;

/**
 * A stored message. timestamp is 14 digits, yyyyMMddHHmmss; an admin game number is nonzero
 * for an administrator.
 */
public class MsgInfo implements XdrStruct {
	public long messageNo;
	public Member sender = new Member();
	public Member receiver = new Member();
	public byte messageContentType;
	public String messageContent;
	public String timestamp;
	public int senderAdminGameNo;
	public int receiverAdminGameNo;

	/**
	 * Holds only a member number; MsgInfo.code codes memberNo directly, since Member has no code
	 * method.
	 */
	public static class Member {
		public long memberNo;
	}

	@Override
	public void code(Xdr xdr) {
		messageNo = xdr.hyper(messageNo);
		sender.memberNo = xdr.hyper(sender.memberNo);
		receiver.memberNo = xdr.hyper(receiver.memberNo);
		messageContentType = xdr.byte8(messageContentType);
		messageContent = xdr.string(messageContent);
		timestamp = xdr.string(timestamp);
		senderAdminGameNo = xdr.int32(senderAdminGameNo);
		receiverAdminGameNo = xdr.int32(receiverAdminGameNo);
	}
}
