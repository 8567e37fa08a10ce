/*
 * Answer carrying one int32 message count after the header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class AnsGetNewMsg extends XdrMessage {
	public int msgCount;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		msgCount = xdr.int32(msgCount);
	}
}
