/*
 * Answer holding a counted list of MsgInfo records; decoding clears the list and refills it with
 * new items.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

import java.util.ArrayList;
import java.util.List;

public class AnsGetReceivedMsgs extends XdrMessage {
	public List<MsgInfo> msgList = new ArrayList<MsgInfo>();

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		xdr.list(msgList, MsgInfo::new);
	}
}
