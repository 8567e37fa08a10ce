/*
 * Answer holding the stored message as one MsgInfo, coded inline after the header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class AnsSendMsg extends XdrMessage {
	public MsgInfo msg = new MsgInfo();

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		msg.code(xdr);
	}
}
