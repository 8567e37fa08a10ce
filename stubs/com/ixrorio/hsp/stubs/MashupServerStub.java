/*
 * Runs one accept thread, plus one daemon thread for each socket. Each frame is decoded first as a
 * bare Header, which chooses the handler by name and, when memberNo is positive, binds that
 * connection to the member; the reply carries the request's transactionId. Answers are worked out
 * under this object's lock, while each write locks its own stream, so a push from another
 * connection's thread and a reply on the same stream never interleave frames.
 */
package com.ixrorio.hsp.stubs;

import com.ixrorio.hsp.util.CalendarUtil;
import com.ixrorio.hsp.xdr.Header;
import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRegisterPushClientV2;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqUnregisterPushClient;
import com.ixrorio.hsp.xdr.hsp13.request.ReqUpdatePushDeviceToken;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetReceivedMsgs;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRegisterPushClientV2;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPushMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetPushAgreementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsUnregisterPushClient;
import com.ixrorio.hsp.xdr.hsp13.response.AnsUpdatePushDeviceToken;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * STAND-IN for the mashup game server, which can't be had here: a TCP server on localhost speaking
 * the SDK's frames (a 4-byte length, then an XDR message of the SDK's own classes). It keeps sent
 * messages, what each member has loaded, push clients and each device's ad-push agreement, works
 * its answers out from them, and pushes messages and packets to the receiver's open connection (a
 * connection belongs to the member its requests' headers name).
 */
public class MashupServerStub implements Closeable {
	public static final int STATUS_NOT_FOUND = 404;

	/** Takes a push for a registered client: its token and the data (content and the game's keys). */
	public volatile BiConsumer<String, Map<String, String>> pushSender;

	private final ServerSocket mServer;
	private final List<Socket> mSockets = new ArrayList<Socket>();
	private final Map<Long, DataOutputStream> mMemberConnections = new ConcurrentHashMap<Long, DataOutputStream>();
	private final List<MsgInfo> mMessages = new ArrayList<MsgInfo>();
	private final Map<Long, Long> mLoadedMessageNo = new HashMap<Long, Long>();
	/** Push clients by device id. */
	private final Map<String, ReqRegisterPushClientV2> mPushClients = new HashMap<String, ReqRegisterPushClientV2>();
	/** Agreements by device id: ad push, night push. */
	private final Map<String, boolean[]> mAgreements = new HashMap<String, boolean[]>();

	public MashupServerStub() throws IOException {
		mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		start(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = mServer.accept();
						synchronized (mSockets) {
							mSockets.add(socket);
						}
						start(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	public String getUrl() {
		return "tcp://localhost:" + mServer.getLocalPort() + "/lh";
	}

	public synchronized ReqRegisterPushClientV2 getPushClient(String deviceId) {
		return mPushClients.get(deviceId);
	}

	public synchronized boolean[] getAgreement(String deviceId) {
		return mAgreements.get(deviceId);
	}

	@Override
	public void close() throws IOException {
		mServer.close();
		synchronized (mSockets) {
			for (Socket socket : mSockets) {
				socket.close();
			}
		}
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable, "MashupServerStub");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				Header header = Xdr.decode(new Header(), frame);
				if (header.memberNo > 0) {
					mMemberConnections.put(header.memberNo, out);
				}
				XdrMessage answer = answer(header.name, frame);
				answer.header.transactionId = header.transactionId;
				send(out, answer);
			}
		} catch (IOException e) {
			// closed
		}
	}

	private synchronized XdrMessage answer(String name, byte[] frame) {
		switch (name) {
		case "ReqSendMsg": {
			ReqSendMsg req = Xdr.decode(new ReqSendMsg(), frame);
			AnsSendMsg ans = new AnsSendMsg();
			MsgInfo msg = ans.msg;
			msg.messageNo = mMessages.size() + 1;
			msg.sender.memberNo = req.senderMemberNo;
			msg.receiver.memberNo = req.receiverMemberNo;
			msg.messageContentType = req.messageContentType;
			msg.messageContent = req.messageContent;
			msg.timestamp = CalendarUtil.getCurrentDateTimeString14();
			mMessages.add(msg);
			AnsServerPushMsg push = new AnsServerPushMsg();
			push.info.messageNo = msg.messageNo;
			push.info.senderMemberNo = msg.sender.memberNo;
			push.info.receiverMemberNo = msg.receiver.memberNo;
			push.info.messageContentType = msg.messageContentType;
			push.info.messageContent = msg.messageContent;
			push.info.timestamp = msg.timestamp;
			pushTo(req.receiverMemberNo, push);
			return ans;
		}
		case "ReqGetReceivedMsgs": {
			ReqGetReceivedMsgs req = Xdr.decode(new ReqGetReceivedMsgs(), frame);
			AnsGetReceivedMsgs ans = new AnsGetReceivedMsgs();
			for (MsgInfo msg : mMessages) {
				if (msg.receiver.memberNo == req.receiverMemberNo && msg.messageNo >= req.beginMessageNo && ans.msgList.size() < req.count) {
					ans.msgList.add(msg);
					// Message numbers run from 1 in send order. The highest number returned here
					// becomes the member's loaded mark, and ReqGetNewMsg counts only messages
					// above it; after loading 1 to 3 of 5 messages, the count is 2.
					mLoadedMessageNo.put(req.receiverMemberNo, Math.max(msg.messageNo, loadedMessageNo(req.receiverMemberNo)));
				}
			}
			return ans;
		}
		case "ReqGetNewMsg": {
			ReqGetNewMsg req = Xdr.decode(new ReqGetNewMsg(), frame);
			AnsGetNewMsg ans = new AnsGetNewMsg();
			for (MsgInfo msg : mMessages) {
				if (msg.receiver.memberNo == req.memberNo && msg.messageNo > loadedMessageNo(req.memberNo)) {
					ans.msgCount++;
				}
			}
			return ans;
		}
		case "ReqSendPacket": {
			ReqSendPacket req = Xdr.decode(new ReqSendPacket(), frame);
			AnsServerPushPacket push = new AnsServerPushPacket();
			push.gameNo = req.gameNo;
			push.type = req.type;
			push.sourceMemberNo = req.senderMemberNo;
			push.packet.addAll(req.packet);
			AnsSendPacket ans = new AnsSendPacket();
			// A receiver with no bound connection, or whose write fails, gives 404 here, whereas
			// ReqSendMsg ignores the push result and keeps the message.
			ans.header.status = pushTo(req.receiverMemberNo, push) ? 0 : STATUS_NOT_FOUND;
			return ans;
		}
		case "ReqRegisterPushClientV2": {
			ReqRegisterPushClientV2 req = Xdr.decode(new ReqRegisterPushClientV2(), frame);
			mPushClients.put(req.deviceId, req);
			AnsRegisterPushClientV2 ans = new AnsRegisterPushClientV2();
			boolean[] agreement = agreement(req.deviceId);
			ans.agreementYN = agreement[0];
			ans.agreementForNightYN = agreement[1];
			return ans;
		}
		case "ReqUnregisterPushClient": {
			ReqUnregisterPushClient req = Xdr.decode(new ReqUnregisterPushClient(), frame);
			AnsUnregisterPushClient ans = new AnsUnregisterPushClient();
			ans.header.status = (mPushClients.remove(req.deviceId) != null) ? 0 : STATUS_NOT_FOUND;
			return ans;
		}
		case "ReqUpdatePushDeviceToken": {
			ReqUpdatePushDeviceToken req = Xdr.decode(new ReqUpdatePushDeviceToken(), frame);
			ReqRegisterPushClientV2 client = mPushClients.get(req.deviceId);
			AnsUpdatePushDeviceToken ans = new AnsUpdatePushDeviceToken();
			if (client != null && client.deviceToken.equals(req.oldDeviceToken)) {
				client.deviceToken = req.newDeviceToken;
			} else {
				ans.header.status = STATUS_NOT_FOUND;
			}
			return ans;
		}
		case "ReqSendPushMsg": {
			ReqSendPushMsg req = Xdr.decode(new ReqSendPushMsg(), frame);
			AnsSendPushMsg ans = new AnsSendPushMsg();
			ans.header.status = STATUS_NOT_FOUND;
			for (ReqRegisterPushClientV2 client : mPushClients.values()) {
				if (client.memberNo == req.memberNo && client.gameNo == req.gameNo) {
					ans.header.status = 0;
					Map<String, String> data = new HashMap<String, String>(req.param);
					data.put("content", req.message);
					if (pushSender != null) {
						pushSender.accept(client.deviceToken, data);
					}
				}
			}
			return ans;
		}
		case "ReqSetPushAgreementInfo": {
			ReqSetPushAgreementInfo req = Xdr.decode(new ReqSetPushAgreementInfo(), frame);
			mAgreements.put(req.deviceId, new boolean[] { req.allowPromotionMsg, req.allowPromotionMsgAtNight });
			return new AnsSetPushAgreementInfo();
		}
		case "ReqGetPushAgreementInfo": {
			ReqGetPushAgreementInfo req = Xdr.decode(new ReqGetPushAgreementInfo(), frame);
			AnsGetPushAgreementInfo ans = new AnsGetPushAgreementInfo();
			boolean[] agreement = agreement(req.deviceId);
			ans.agreementYN = agreement[0];
			ans.agreementForNightYN = agreement[1];
			return ans;
		}
		default:
			throw new IllegalArgumentException("unknown message " + name);
		}
	}

	private long loadedMessageNo(long memberNo) {
		Long loaded = mLoadedMessageNo.get(memberNo);
		return (loaded == null) ? 0 : loaded;
	}

	private boolean[] agreement(String deviceId) {
		boolean[] agreement = mAgreements.get(deviceId);
		return (agreement == null) ? new boolean[2] : agreement;
	}

	private boolean pushTo(long memberNo, XdrMessage push) {
		DataOutputStream out = mMemberConnections.get(memberNo);
		if (out == null) {
			return false;
		}
		try {
			send(out, push);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void send(DataOutputStream out, XdrMessage msg) throws IOException {
		msg.header.name = msg.getClass().getSimpleName();
		byte[] frame = Xdr.encode(msg);
		synchronized (out) {
			out.writeInt(frame.length);
			out.write(frame);
			out.flush();
		}
	}
}
