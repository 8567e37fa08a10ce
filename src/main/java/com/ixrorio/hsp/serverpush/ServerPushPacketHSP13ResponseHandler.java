/*
 * Base for listeners to pushed AnsServerPushPacket frames, registered with ServerPushService.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

public abstract class ServerPushPacketHSP13ResponseHandler {
	public abstract void receivePacket(AnsServerPushPacket packet);
}
