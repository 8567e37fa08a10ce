/*
 * Keeps at most two mashup TCP connections, keyed by whether they serve the logged-in session, and
 * matches each answer frame to its request. A request is numbered and recorded under the
 * connection's lock, then written from the thread pool. A daemon reader thread on each connection
 * reads frames and decodes only the header. It hands each frame to the handler waiting for that id
 * or, when none waits, to ServerPushService by the header's name. Closing a connection fails every
 * request still waiting.
 */
package com.ixrorio.hsp.mashup;

import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.serverpush.ServerPushService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.Header;
import com.ixrorio.hsp.xdr.Xdr;
import com.ixrorio.hsp.xdr.XdrMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mashup connection: one TCP socket for the member's session and one for calls made without a
 * login. Each frame is a 4-byte length and an XDR message; an answer carries its request's
 * transaction id, and a frame that no request waits for is a server push.
 */
public final class HSPMashupService {
	private static final String TAG = "HSPMashupService";
	private static final Map<Boolean, Connection> sConnections = new ConcurrentHashMap<Boolean, Connection>();

	private HSPMashupService() { }

	public static HSPResult initialize(Context context, boolean isSession, String url, long timeoutTCP) {
		Log.i(TAG, "initialize(" + isSession + ", " + url + ")");
		// Replacing a connection of the same kind first closes the old one, which fails its
		// waiting requests.
		Connection old = sConnections.remove(isSession);
		if (old != null) {
			old.close();
		}
		try {
			URI uri = URI.create(url);
			Socket socket = new Socket();
			// Blocks the caller; timeoutTCP is in seconds, so 20 gives a 20000 ms limit, and a
			// timeout arrives as an IOException.
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), (int) (timeoutTCP * 1000));
			sConnections.put(isSession, new Connection(socket));
			return HSPResult.getSuccessResult("MASHUP");
		} catch (IOException e) {
			Log.e(TAG, "initialize failed", e);
			return HSPResult.getResult("MASHUP", 0xF000, e.toString());
		}
	}

	public static void request(XdrMessage msg, HSPResHandler handler, boolean isSession) {
		Connection connection = sConnections.get(isSession);
		if (connection != null) {
			connection.request(msg, handler);
		} else {
			fail(handler, "mashup is not connected");
		}
	}

	private static void fail(HSPResHandler handler, String reason) {
		HandlerDelegator.delegateEventHolder(handler, null, HSPResult.getResult("MASHUP", 0xF000, reason));
	}

	private static final class Connection implements Runnable {
		private final Socket mSocket;
		private final DataOutputStream mOut;
		private final Map<Integer, HSPResHandler> mWaiting = new HashMap<Integer, HSPResHandler>();
		/**
		 * Starts at 0, so the first request on each connection gets id 1.
		 */
		private int mLastTransactionId;
		private boolean mClosed;

		Connection(Socket socket) throws IOException {
			mSocket = socket;
			mOut = new DataOutputStream(socket.getOutputStream());
			Thread reader = new Thread(this, TAG);
			reader.setDaemon(true);
			reader.start();
		}

		void request(final XdrMessage msg, final HSPResHandler handler) {
			synchronized (this) {
				if (!mClosed) {
					msg.header.name = msg.getClass().getSimpleName();
					msg.header.transactionId = ++mLastTransactionId;
					// Registered before the write is scheduled, so even an answer that arrives at
					// once finds its handler.
					mWaiting.put(msg.header.transactionId, handler);
					// Written off the calling thread, which may be the UI thread.
					HSPThreadPoolManager.execute(new Runnable() {
						@Override
						public void run() {
							write(Xdr.encode(msg));
						}
					});
					return;
				}
			}
			// Called after leaving the lock, because a handler that is not a UI handler runs
			// inline here.
			fail(handler, "mashup connection is closed");
		}

		/**
		 * Synchronized on the Connection, so frames from concurrent pool tasks never interleave.
		 * They may still go out in any order, which works because answers are matched by id.
		 */
		private synchronized void write(byte[] frame) {
			try {
				// A 4-byte big-endian length comes first, so a 37-byte message takes 41 bytes on
				// the wire.
				mOut.writeInt(frame.length);
				mOut.write(frame);
				mOut.flush();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				// A failed write closes the connection and fails every waiting request, this one
				// included.
				close();
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(mSocket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					Header header = Xdr.decode(new Header(), frame);
					HSPResHandler handler;
					synchronized (this) {
						// Removed under the lock, so a handler gets either its answer or the
						// failure from close, never both.
						handler = mWaiting.remove(header.transactionId);
					}
					if (handler != null) {
						// The handler gets the whole frame, header included, and decodes it
						// itself, for example through MashupMessageUtil.load.
						HandlerDelegator.delegateEventHolder(handler, frame, HSPResult.getSuccessResult("MASHUP"));
					} else {
						ServerPushService.receive(header.name, frame);
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "connection closed : " + e);
			}
			// When close() closed the socket itself, this second call finds mWaiting empty and
			// fails nothing twice.
			close();
		}

		void close() {
			List<HSPResHandler> failed;
			synchronized (this) {
				mClosed = true;
				failed = new ArrayList<HSPResHandler>(mWaiting.values());
				mWaiting.clear();
			}
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
			for (HSPResHandler handler : failed) {
				fail(handler, "mashup connection is closed");
			}
		}
	}
}
