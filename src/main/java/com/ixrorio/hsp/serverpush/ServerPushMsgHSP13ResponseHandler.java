/*
 * Base for listeners to pushed AnsServerPushMsg frames, registered with ServerPushService.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;

public abstract class ServerPushMsgHSP13ResponseHandler {
	public abstract void receivePacket(AnsServerPushMsg packet);
}
