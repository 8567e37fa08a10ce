/*
 * The header every coded message starts with, coded in one fixed order: name, transaction id,
 * member number, status. Changing that order changes the wire layout.
 */
package com.ixrorio.hsp.xdr;

/**
 * name: the message's class name; transactionId: matches an answer to its request (0 for server
 * pushes); memberNo: the session's member, 0 outside a member's session; status: 0 for success.
 */
public class Header implements XdrStruct {
	public String name = "";
	public int transactionId;
	public long memberNo;
	public int status;

	@Override
	public void code(Xdr xdr) {
		name = xdr.string(name);
		transactionId = xdr.int32(transactionId);
		memberNo = xdr.hyper(memberNo);
		status = xdr.int32(status);
	}
}
