/*
 * Answer consisting only of the inherited header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrMessage;

public class AnsSetPushAgreementInfo extends XdrMessage {
}
