/*
 * Answer whose whole content is the header.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.XdrMessage;

public class AnsUpdatePushDeviceToken extends XdrMessage {
}
