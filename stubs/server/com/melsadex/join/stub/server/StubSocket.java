/*
 * Websocket message server of the stand-in IPTV back end (not the real one), path /chat on its
 * own port, with the home's stand-in set-top box.
 * A phone connects to ws://127.0.0.1:<port>/chat?userid=<user id>&deviceid=<device id> (the
 * user_id and device_id that account/login answered); a connection without both is closed. While
 * connected it is listed online as device type 3 by account/device/get_list.
 * Frames are text "f02|" + JSON with dstdeviceid: one for a connected phone is relayed to it as it
 * came; one for the box is recorded (keys 10103, pushes 10102 change what it plays) and a pull
 * (10101) is answered to the sender with what the box plays, as a 10102-shaped "f02|" frame.
 * GET stub/box on the HTTP port shows what the box received and plays.
 */
package com.melsadex.join.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class StubSocket extends WebSocketServer {

	static final String PREFIX = "f02|";

	private final StubServer server;
	private final CountDownLatch started = new CountDownLatch(1);

	StubSocket(StubServer server, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.server = server;
		setReuseAddr(true);
	}

	/** Starts and returns the bound port. */
	int startAndWait() throws InterruptedException {
		start();
		started.await();
		return getPort();
	}

	/** {user id, device id} of each connected phone. */
	List<String[]> online() {
		List<String[]> list = new ArrayList<String[]>();
		for (WebSocket c : getConnections())
			if (c.getAttachment() != null) list.add((String[]) c.getAttachment());
		return list;
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		URI uri = URI.create(handshake.getResourceDescriptor());
		Map<String, String> p = new HashMap<String, String>();
		StubServer.form(p, uri.getRawQuery());
		if (!"/chat".equals(uri.getPath()) || StubServer.empty(p.get("userid")) || StubServer.empty(p.get("deviceid"))) {
			conn.close(1008, "userid and deviceid needed");
			return;
		}
		conn.setAttachment(new String[]{p.get("userid"), p.get("deviceid")});
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		if (!message.startsWith(PREFIX) || conn.getAttachment() == null) return;
		JsonObject f = JsonParser.parseString(message.substring(PREFIX.length())).getAsJsonObject();
		String dst = StubServer.str(f, "dstdeviceid");
		if (dst != null && dst.equals(StubServer.str(server.box, "device_id"))) {
			JsonObject reply = server.boxReceive(f);
			if (reply != null) conn.send(PREFIX + reply);
			return;
		}
		for (WebSocket c : getConnections())
			if (c.getAttachment() != null && ((String[]) c.getAttachment())[1].equals(dst)) c.send(message);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) started.countDown();
	}
}
