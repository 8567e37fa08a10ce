/*
 * Dispatches frames that the mashup reader could not match to a request. The header's name picks
 * AnsServerPushMsg or AnsServerPushPacket, the frame is decoded once, and the same object goes to
 * every handler registered for that kind, in registration order.
 */
package com.ixrorio.hsp.serverpush;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the frames the mashup server pushes to the handlers registered for their kind.
 */
public final class ServerPushService {
	private static final String TAG = "ServerPushService";
	/**
	 * Copy-on-write, so registering during a dispatch is allowed and the running loop keeps its
	 * snapshot. A handler added twice is called twice.
	 */
	private static final List<ServerPushMsgHSP13ResponseHandler> sMsgHandlers = new CopyOnWriteArrayList<ServerPushMsgHSP13ResponseHandler>();
	private static final List<ServerPushPacketHSP13ResponseHandler> sPacketHandlers = new CopyOnWriteArrayList<ServerPushPacketHSP13ResponseHandler>();

	private ServerPushService() { }

	public static void registerServerPushResponseHandler(ServerPushMsgHSP13ResponseHandler handler) {
		sMsgHandlers.add(handler);
	}

	public static void registerServerPushResponseHandler(ServerPushPacketHSP13ResponseHandler handler) {
		sPacketHandlers.add(handler);
	}

	/**
	 * Runs on the mashup reader thread, so a slow handler holds back that connection's later
	 * answers.
	 */
	public static void receive(String name, byte[] frame) {
		if (AnsServerPushMsg.class.getSimpleName().equals(name)) {
			AnsServerPushMsg packet = Xdr.decode(new AnsServerPushMsg(), frame);
			for (ServerPushMsgHSP13ResponseHandler handler : sMsgHandlers) {
				handler.receivePacket(packet);
			}
		} else if (AnsServerPushPacket.class.getSimpleName().equals(name)) {
			AnsServerPushPacket packet = Xdr.decode(new AnsServerPushPacket(), frame);
			for (ServerPushPacketHSP13ResponseHandler handler : sPacketHandlers) {
				handler.receivePacket(packet);
			}
		} else {
			// Frames of any other kind are logged and dropped.
			Log.w(TAG, "no handler for " + name);
		}
	}
}
