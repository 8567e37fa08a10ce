/*
 * Answer to a push registration, laid out like AnsGetPushAgreementInfo: the two stored agreement
 * flags after the header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

public class AnsRegisterPushClientV2 extends XdrMessage {
	public boolean agreementYN;
	public boolean agreementForNightYN;

	@Override
	public void code(Xdr xdr) {
		super.code(xdr);
		agreementYN = xdr.bool(agreementYN);
		agreementForNightYN = xdr.bool(agreementForNightYN);
	}
}
