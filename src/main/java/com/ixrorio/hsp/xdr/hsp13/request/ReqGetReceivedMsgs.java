/*
 * Request for one receiver's stored messages, starting at a message number and limited by count;
 * two hypers and an int32 follow the header.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqGetReceivedMsgs extends XdrMessage {
	public long receiverMemberNo;
	public long beginMessageNo;
	public int count;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		receiverMemberNo = xdr.hyper(receiverMemberNo);
		beginMessageNo = xdr.hyper(beginMessageNo);
		count = xdr.int32(count);
	}
}
