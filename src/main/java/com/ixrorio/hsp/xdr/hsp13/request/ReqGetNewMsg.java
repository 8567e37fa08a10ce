/*
 * Request carrying one member number, as an 8-byte hyper, after the header.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class ReqGetNewMsg extends XdrMessage {
	public long memberNo;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		memberNo = xdr.hyper(memberNo);
	}
}
