/*
 * Stand-in for the IPTV back end (not the real one). One HTTP port on 127.0.0.1 answers the
 * SERVER_SLAVE and SERVER_ACCESS paths, the media files it hands out (posters, i-frames, streams,
 * lyrics, uploads) and the update host (android/...); StubSocket is its websocket message server
 * with the home's stand-in set-top box. Every reply is computed from data.json and from what earlier
 * requests changed. GET query parameters and a POST body (JSON whatever the Content-Type, or a
 * form) are read alike; replies carry ret (0) and ret_msg ("success").
 * Reply keys, nesting and value types are those that the app's entity classes (and its JSONObject
 * readers) take: e.g. poster_list {"post_url","second_post_url"}, icon_url (user icon URL string;
 * an object {"140x140": url} for account/thirdparty_access), recommend_list (one list of items per
 * label asked for, in request order), favorite_list items with series_idx = episode count (int),
 * worktime [{"days","totaltime","workperiod":[{"starttime","endtime"}]}].
 * Stand-in paths: stub/box (what the box received and plays), stub/sms?account= (the verify code
 * the stand-in would have sent). Start: main(args) [httpPort [wsPort]], or start(0, 0) in-process.
 */
package com.melsadex.join.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	/**
	 * The identity that the app's Config sends while nobody is logged in: a standing session of
	 * that user, which no login elsewhere ends.
	 */
	static final String LOGGED_OUT_TOKEN = "YOUR_ACCESS_TOKEN", LOGGED_OUT_USER = "50000004";
	static final String[] INTERNAL = {"labels", "events", "episodes", "lyric", "pay", "poster", "stream", "marks", "_series"};

	private HttpServer http;
	private ExecutorService pool;
	private StubSocket socket;
	private String base;
	private int httpPort, wsPort;

	final JsonObject data;
	final JsonObject box;
	final Map<String, JsonObject> programs = new LinkedHashMap<String, JsonObject>();
	final Map<String, List<JsonObject>> channelEvents = new HashMap<String, List<JsonObject>>();
	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, String[]> sessions = new HashMap<String, String[]>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, String> icons = new HashMap<String, String>();
	final JsonArray suggestions = new JsonArray();
	/** account/home/share: one entry per member that a programme was sent to. */
	final JsonArray shares = new JsonArray();
	private final Random random = new Random();
	private int serial = 1000;

	public StubServer() {
		data = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), utf8())).getAsJsonObject();
		box = data.getAsJsonArray("homes").get(0).getAsJsonObject().getAsJsonObject("box");
		box.add("received", new JsonArray());
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			u.addProperty("pwd", md5(str(u, "pwd")));
			users.put(str(u, "user_id"), u);
		}
		sessions.put(LOGGED_OUT_TOKEN, new String[]{LOGGED_OUT_USER, ""});
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long day0 = c.getTimeInMillis() / 1000;
		SimpleDateFormat idx = new SimpleDateFormat("yyyyMMdd");
		for (JsonElement e : data.getAsJsonArray("programs")) {
			JsonObject p = e.getAsJsonObject();
			String id = str(p, "id");
			programs.put(id, p);
			if (p.has("episodes")) {
				int n = 0;
				for (JsonElement ep : p.getAsJsonArray("episodes")) {
					JsonArray a = ep.getAsJsonArray();
					n++;
					JsonObject v = new JsonObject();
					v.addProperty("id", a.get(0).getAsString());
					v.addProperty("type", 2);
					v.addProperty("name", str(p, "name") + " 第" + n + "集");
					v.addProperty("video_name", str(v, "name"));
					v.addProperty("duration", a.get(1).getAsLong());
					v.addProperty("series_idx", a.size() > 2 ? a.get(2).getAsString() : String.valueOf(n));
					v.addProperty("_series", id);
					programs.put(str(v, "id"), v);
				}
			}
			if (p.has("events")) {
				JsonArray tpl = p.getAsJsonArray("events");
				List<JsonObject> list = new ArrayList<JsonObject>();
				long t = day0 - 7 * 86400;
				for (int i = 0; t < day0 + 8 * 86400; i++) {
					JsonArray a = tpl.get(i % tpl.size()).getAsJsonArray();
					JsonObject ev = new JsonObject();
					String eid = id + String.format("%05d", i);
					ev.addProperty("id", eid);
					ev.addProperty("event_id", eid);
					ev.addProperty("type", 4);
					ev.addProperty("name", a.get(0).getAsString());
					ev.addProperty("event_name", a.get(0).getAsString());
					ev.addProperty("series_id", a.get(2).getAsString().isEmpty() ? eid : a.get(2).getAsString());
					ev.addProperty("start_time", t);
					t += a.get(1).getAsLong() * 60;
					ev.addProperty("end_time", t);
					ev.addProperty("event_idx", idx.format(new Date((t - 1) * 1000)));
					ev.addProperty("chnl_id", id);
					ev.addProperty("chnl_name", str(p, "chnl_name"));
					list.add(ev);
					programs.put(eid, ev);
				}
				channelEvents.put(id, list);
			}
		}
	}

	/** Starts both servers on 127.0.0.1; a port of 0 takes a free one. */
	public void start(int httpPort, int wsPort) throws IOException, InterruptedException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(utf8()), null);
				}
			}
		});
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		this.httpPort = http.getAddress().getPort();
		base = "http://127.0.0.1:" + this.httpPort + "/";
		socket = new StubSocket(this, wsPort);
		this.wsPort = socket.startAndWait();
	}

	public void stop() throws InterruptedException {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
		if (socket != null) socket.stop(1000);
	}

	public int getHttpPort() { return httpPort; }
	public int getWsPort() { return wsPort; }
	/** Value for the "set" preferences server_slave and server_access. */
	public String getBaseUrl() { return base; }
	/** Value for the "set" preference ws_url. */
	public String getWsUrl() { return "ws://127.0.0.1:" + wsPort + "/chat"; }
	/** Value for the "set" preference update_host. */
	public String getUpdateHost() { return base + "android/"; }

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 12698);
		System.out.println("server_slave/server_access: " + s.getBaseUrl());
		System.out.println("ws_url: " + s.getWsUrl());
		System.out.println("update_host: " + s.getUpdateHost());
	}

	// ---- HTTP plumbing ----

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().substring(1);
		Map<String, String> p = new HashMap<String, String>();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] raw = readAll(ex.getRequestBody());
		JsonObject body = null;
		String text = new String(raw, utf8()).trim();
		if (text.startsWith("{")) {
			try {
				body = JsonParser.parseString(text).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : body.entrySet())
					if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
			} catch (RuntimeException e) {
				body = null;
			}
		} else if (text.contains("=") && !path.startsWith("httpdocsup/")) {
			form(p, text);
		}
		synchronized (this) {
			if (media(ex, path, p, raw)) return;
			JsonObject reply = api(path, p, body);
			if (reply == null) send(ex, 404, "application/json", "{\"ret\":404,\"ret_msg\":\"no such path\"}".getBytes(utf8()), null);
			else send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(utf8()), null);
		}
	}

	static void form(Map<String, String> p, String q) {
		if (q == null) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i <= 0) continue;
			String v = kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// values the app leaves unencoded stay as they came
			}
			p.put(kv.substring(0, i), v);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] bytes, String duration) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (duration != null) ex.getResponseHeaders().set("X-Duration", duration);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	// ---- media, update host and stand-in paths ----

	boolean media(HttpExchange ex, String path, Map<String, String> p, byte[] raw) throws IOException {
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("img/") || path.startsWith("iframe/")) {
			JsonObject prog = programs.get(file.split("_")[0]);
			if (prog != null && prog.has("poster")) send(ex, 404, "text/plain", new byte[0], null);
			else send(ex, 200, "image/png", png(path.hashCode()), null);
		} else if (path.startsWith("stream/")) {
			JsonObject prog = programs.get(file);
			String[] s = sessions.get(p.get("accesstoken"));
			if (prog == null || prog.has("stream")) send(ex, 404, "text/plain", new byte[0], null);
			else if (prog.has("pay") || (!"no".equals(p.get("auth")) && p.containsKey("playtoken")
					&& (s == null || !playToken(s[0], file).equals(p.get("playtoken")))))
				send(ex, 401, "text/plain", new byte[0], null);
			else {
				long d = prog.has("end_time") ? prog.get("end_time").getAsLong() - prog.get("start_time").getAsLong() : num(prog, "duration", 0);
				byte[] b = new byte[4096];
				random.nextBytes(b);
				send(ex, 200, "video/mp2t", b, String.valueOf(d));
			}
		} else if (path.startsWith("lyric/")) {
			JsonObject prog = programs.get(file.replace(".lrc", ""));
			if (prog == null || !prog.has("lyric")) send(ex, 404, "text/plain", new byte[0], null);
			else send(ex, 200, "text/plain;charset=GBK", str(prog, "lyric").getBytes("GBK"), null);
		} else if (path.startsWith("upload/")) {
			byte[] b = uploads.get(file);
			if (b == null) send(ex, 404, "text/plain", new byte[0], null);
			else send(ex, 200, "image/jpeg", b, null);
		} else if (path.startsWith("httpdocsup/")) {
			String t = new String(raw, "ISO-8859-1");
			int from = t.indexOf("\r\n\r\n") + 4, to = t.lastIndexOf("\r\n--");
			uploads.put(file, from > 3 && to > from ? t.substring(from, to).getBytes("ISO-8859-1") : raw);
			send(ex, 200, "application/json", ok("url", new JsonPrimitive(base + "upload/" + file)).toString().getBytes(utf8()), null);
		} else if (path.startsWith("android/")) {
			JsonObject up = data.getAsJsonObject("update");
			if (file.equals("version.properties")) {
				StringBuilder sb = new StringBuilder();
				for (String k : new String[]{"app.version.code", "app.version.major", "app.version.minor", "app.file"})
					sb.append(k).append('=').append(str(up, k)).append('\n');
				send(ex, 200, "text/plain", sb.toString().getBytes("ISO-8859-1"), null);
			} else if (path.equals("android/website/index.htm")) {
				send(ex, 200, "text/html;charset=UTF-8", ("<html><body><h3>" + str(up, "app.version.major") + str(up, "app.version.minor")
						+ "</h3><p>" + str(up, "notes") + "</p></body></html>").getBytes(utf8()), null);
			} else if (file.equals(str(up, "app.file"))) {
				send(ex, 200, "application/vnd.android.package-archive", "stand-in package, not an installable file".getBytes(utf8()), null);
			} else send(ex, 404, "text/plain", new byte[0], null);
		} else if (path.equals("stub/box")) {
			send(ex, 200, "application/json", box.toString().getBytes(utf8()), null);
		} else if (path.equals("stub/sms")) {
			send(ex, 200, "application/json", ok("code", new JsonPrimitive(String.valueOf(smsCodes.get(p.get("account"))))).toString().getBytes(utf8()), null);
		} else return false;
		return true;
	}

	static byte[] png(int seed) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- the API ----

	JsonObject api(String path, Map<String, String> p, JsonObject body) {
		String[] session = sessions.get(p.get("accesstoken"));
		JsonObject u = session == null ? null : users.get(session[0]);
		String id = p.get("id");
		// paths that answer without a login
		switch (path) {
		case "homed/programtype/get_list": {
			JsonArray list = new JsonArray();
			list.add(data.get("types"));
			return ok("type_list", list);
		}
		case "homed/program/get_list":
		case "search/search_by_keyword": {
			List<JsonObject> list = labelled(num(p, "label", 100), p.get("keyword"));
			if ("2".equals(p.get("sortby"))) byScore(list);
			return page(ok(), "list", views(list, u), p);
		}
		case "recommend/get_top_recommend": {
			JsonArray groups = new JsonArray();
			String[] labels = p.get("label").split("\\|"), nums = String.valueOf(p.get("num")).split("\\|");
			for (int i = 0; i < labels.length; i++) {
				List<JsonObject> list = byScore(labelled(Integer.parseInt(labels[i].trim()), null));
				groups.add(array(views(list.subList(0, Math.min(list.size(), (int) num(nums[Math.min(i, nums.length - 1)], 10))), u)));
			}
			return ok("recommend_list", groups);
		}
		case "recommend/get_recommend_by_id": {
			JsonObject prog = programs.get(id);
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (prog != null) {
				JsonObject owner = prog.has("_series") ? programs.get(str(prog, "_series")) : prog.has("event_id") ? programs.get(str(prog, "series_id")) : prog;
				JsonArray labels = owner == null || !owner.has("labels") ? new JsonArray() : owner.getAsJsonArray("labels");
				for (JsonObject o : catalog())
					if (o != owner && o.has("labels") && shares(o.getAsJsonArray("labels"), labels)) list.add(o);
			}
			byScore(list);
			JsonArray groups = new JsonArray();
			groups.add(array(views(list.subList(0, Math.min(list.size(), (int) num(p, "num", 20))), u)));
			return ok("recommend_list", groups);
		}
		case "search/search_series_list": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject e : recorded(p.get("seriesid"))) list.add(eventView(e, u));
			return page(ok(), "event_list", list, p);
		}
		case "media/series/get_info": {
			JsonObject s = programs.get(p.get("seriesid")), r = ok();
			List<JsonObject> list = new ArrayList<JsonObject>();
			if (s != null && num(s, "type", 0) == 2 && !s.has("_series")) {
				// A film is a series of its own: its series_id is its id.
				JsonObject o = new JsonObject();
				o.add("video_id", s.get("id"));
				o.add("video_name", s.get("name"));
				o.addProperty("series_idx", "");
				o.add("duration", s.get("duration"));
				list.add(o);
			} else if (s != null && num(s, "type", 0) == 4 && !s.has("event_id")) {
				// A look-back series: its finished events, indexed by their day.
				for (JsonObject e : recorded(str(s, "id"))) {
					JsonObject o = new JsonObject();
					o.add("video_id", e.get("event_id"));
					o.add("video_name", e.get("event_name"));
					o.add("series_idx", e.get("event_idx"));
					o.addProperty("duration", e.get("end_time").getAsLong() - e.get("start_time").getAsLong());
					list.add(o);
				}
			} else if (s == null || !s.has("episodes")) return ret(9501, "no such series");
			else for (JsonElement ep : s.getAsJsonArray("episodes")) {
				JsonObject v = programs.get(ep.getAsJsonArray().get(0).getAsString()), o = new JsonObject();
				for (String k : new String[]{"video_name", "series_idx", "duration"}) o.add(k, v.get(k));
				o.add("video_id", v.get("id"));
				list.add(o);
			}
			r.add("times", s.get("times"));
			return page(r, "video_list", list, p);
		}
		case "media/video/get_info":
			return detail(programs.get(p.get("videoid")), 2, u);
		case "media/event/get_info":
			return detail(programs.get(p.get("eventid")), 4, u);
		case "media/music/get_info":
			return detail(programs.get(p.get("musicid")), 5, u);
		case "media/channel/get_info":
			return detail(programs.get(p.get("chnlid")), 1, u);
		case "monitor/channel/get_info":
			return detail(programs.get(p.get("chnlid")), 9, u);
		case "score/get_history_comment": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonArray all = comments(id);
			for (int i = all.size() - 1; i >= 0; i--) list.add(all.get(i).getAsJsonObject());
			if ("1".equals(p.get("asc"))) Collections.reverse(list);
			return page(ok(), "comment_list", list, p);
		}
		case "media/channel/get_list": {
			JsonObject who = p.containsKey("userid") ? member(u, p.get("userid")) : u;
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : p.containsKey("label") ? labelled(num(p, "label", 101), null) : catalog())
				if (num(o, "type", 0) == 1) list.add(view(o, who));
			return page(ok(), "chnl_list", list, p);
		}
		case "media/event/get_list": {
			List<JsonObject> evs = channelEvents.get(p.get("chnlid")), list = new ArrayList<JsonObject>();
			if (evs == null) return ret(9501, "no such channel");
			long from = num(p, "starttime", 0), to = num(p, "endtime", Long.MAX_VALUE), now = now();
			for (JsonObject e : evs) {
				long st = e.get("start_time").getAsLong(), et = e.get("end_time").getAsLong();
				if (p.containsKey("starttime") || p.containsKey("endtime") ? et > from && st < to : !"1".equals(p.get("pfflag")) || et > now)
					list.add(eventView(e, u));
			}
			return page(ok(), "event_list", list, p);
		}
		case "account/login": {
			JsonObject who = byName(p.get("account"));
			if (who == null) return ret(9201, "no such user");
			if (empty(p.get("pwd"))) return ret(9021, "password needed");
			if (!str(who, "pwd").equalsIgnoreCase(p.get("pwd"))) return ret(9041, "wrong password");
			return login(who, p);
		}
		case "account/thirdparty_access": {
			JsonObject who = null;
			for (JsonObject o : users.values()) if (p.get("openid") != null && p.get("openid").equals(str(o, "openid"))) who = o;
			if (who == null) return ret(9226, "not bound");
			JsonObject r = login(who, p), icon = new JsonObject();
			if (num(r, "ret", 0) != 0) return r;
			icon.addProperty("140x140", str(r, "icon_url"));
			r.add("icon_url", icon);
			return r;
		}
		case "media/news/get_info": {
			JsonObject news = programs.get(p.get("newsid"));
			if (news == null || num(news, "type", 0) != 8) return ret(9501, "no such news");
			JsonObject r = view(news, u);
			r.addProperty("ret", 0);
			r.addProperty("ret_msg", "success");
			return r;
		}
		case "account/user/name_is_uniqueness":
			return byName(p.get("username")) == null ? ok() : ret(9202, "name taken");
		case "account/user/register": {
			if (empty(p.get("username")) || empty(p.get("pwd"))) return ret(9203, "name and password needed");
			if (byName(p.get("username")) != null) return ret(9202, "name taken");
			JsonObject n = users.values().iterator().next().deepCopy();
			for (String k : new String[]{"openid", "_qq_nickname", "icon_url", "worktime", "_fav", "_hist", "_orders", "_locks", "_scores", "_pending"}) n.remove(k);
			String uid = String.valueOf(50000000 + (++serial));
			n.addProperty("user_id", uid);
			n.addProperty("user_name", p.get("username"));
			n.addProperty("nick_name", p.get("username"));
			n.addProperty("pwd", p.get("pwd"));
			n.addProperty("icon_id", num(p, "iconid", 1));
			n.addProperty("telephone", "0");
			ownHome(n);
			users.put(uid, n);
			JsonObject r = ok();
			r.addProperty("user_id", uid);
			return r;
		}
		case "account/user/get_list": {
			long home = -1;
			if ("1".equals(p.get("devicetype"))) {
				for (JsonElement h : data.getAsJsonArray("homes"))
					if (String.valueOf(p.get("deviceno")).equals(str(h.getAsJsonObject().getAsJsonObject("box"), "deviceno"))) home = num(h.getAsJsonObject(), "home_id", 0);
				if (home < 0) return ret(9301, "no such device");
			} else if (u == null) return ret(9021, "token invalid");
			else home = num(u, "home_id", 0);
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject o : homeUsers(home)) {
				JsonObject v = new JsonObject();
				for (String k : new String[]{"user_id", "user_name", "nick_name"}) v.add(k, o.get(k));
				v.addProperty("icon_url", icon(o));
				list.add(v);
			}
			JsonObject r = ok();
			r.addProperty("home_id", home);
			return page(r, "user_list", list, p);
		}
		}
		if (u == null) return ret(9021, "token invalid");
		String uid = str(u, "user_id");
		switch (path) {
		case "history/get_list": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			JsonObject hist = state(u, "_hist");
			for (String k : hist.keySet()) {
				JsonObject v = view(programs.get(k), u);
				v.add("offtime", hist.get(k));
				list.add(0, v);
			}
			return page(ok(), "history_list", list, p);
		}
		case "media/video/set_offtime":
		case "media/event/set_offtime":
		case "media/music/set_offtime": {
			String key = p.containsKey("videoid") ? p.get("videoid") : p.containsKey("musicid") ? p.get("musicid") : p.get("eventid");
			if (!programs.containsKey(key) || p.containsKey("eventid") && !programs.get(key).has("event_id")) return ret(9501, "no such programme");
			JsonObject hist = state(u, "_hist");
			hist.remove(key);
			hist.addProperty(key, num(p, "offtime", 0));
			return ok();
		}
		case "score/comment": {
			if (!programs.containsKey(id) || empty(p.get("comment"))) return ret(9501, "no such programme");
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", String.format("C%05d", ++serial));
			c.addProperty("comment", p.get("comment"));
			c.addProperty("user_name", str(u, "user_name"));
			c.addProperty("icon_url", icon(u));
			String quote = "";
			for (JsonElement e : comments(id))
				if (str(e.getAsJsonObject(), "comment_id").equals(p.get("commentid")))
					quote = p.get("commentid") + (empty(str(e.getAsJsonObject(), "quote_comment")) ? "" : "|" + str(e.getAsJsonObject(), "quote_comment"));
			c.addProperty("quote_comment", quote);
			c.addProperty("time", now());
			comments(id).add(c);
			return ok();
		}
		case "score/score": {
			JsonObject prog = programs.get(id), scores = state(u, "_scores");
			if (prog == null) return ret(9501, "no such programme");
			if (prog.has("_series")) prog = programs.get(str(prog, "_series"));
			if (scores.has(id)) return ret(9502, "already scored");
			String key = num(p, "score", 0) >= 50 ? "praise_num" : "degrade_num";
			JsonObject r = ok();
			r.addProperty("praise_num", num(prog, "praise_num", 0));
			r.addProperty("degrade_num", num(prog, "degrade_num", 0));
			prog.addProperty(key, num(prog, key, 0) + 1);
			scores.addProperty(id, num(p, "score", 0));
			return r;
		}
		case "feemanager/ordermanager/get_price_info": {
			JsonObject prog = programs.get(p.get("programid"));
			JsonArray list = new JsonArray();
			if (prog != null && prog.has("pay")) {
				JsonObject t = new JsonObject();
				t.addProperty("target_id", "P" + str(prog, "id"));
				t.addProperty("target_type", 1);
				t.addProperty("target_name", str(prog, "name"));
				t.addProperty("price", 500);
				list.add(t);
			}
			return ok("target_list", list);
		}
		case "feemanager/ordermanager/buy":
			return ret(9601, "not paid: billing is not available");
		case "media/event/get_order_list": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : state(u, "_orders").getAsJsonArray("list")) {
				JsonObject ev = programs.get(e.getAsString());
				if (ev.get("start_time").getAsLong() >= num(p, "starttime", 0)) list.add(eventView(ev, u));
			}
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(a.get("start_time").getAsLong(), b.get("start_time").getAsLong());
				}
			});
			return page(ok(), "order_list", list, p);
		}
		case "media/event/set_order":
		case "media/event/cancel_order": {
			JsonObject ev = programs.get(p.get("eventid"));
			JsonArray orders = state(u, "_orders").getAsJsonArray("list");
			JsonPrimitive key = new JsonPrimitive(String.valueOf(p.get("eventid")));
			if (path.endsWith("cancel_order")) return orders.remove(key) ? ok() : ret(9503, "not ordered");
			if (ev == null || !ev.has("event_id") || !status(ev).equals("1")) return ret(9504, "event can not be ordered");
			if (!orders.contains(key)) orders.add(key);
			return ok();
		}
		case "lock/unlock":
			return md5(home(u).get("lock_pwd").getAsString()).equalsIgnoreCase(String.valueOf(p.get("pwd"))) ? ok() : ret(61000, "wrong password");
		case "lock/set":
		case "lock/cancel": {
			JsonObject who = member(u, p.get("userid"));
			if (who == null || !programs.containsKey(id)) return ret(9401, "no right");
			JsonArray locks = state(who, "_locks").getAsJsonArray("list");
			locks.remove(new JsonPrimitive(id));
			if (path.equals("lock/set")) locks.add(id);
			return ok();
		}
		case "favorite/get_list": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			String types = "|" + (p.containsKey("type") ? p.get("type") : "1|2|4|5") + "|";
			for (JsonElement e : state(u, "_fav").getAsJsonArray("list")) {
				JsonObject prog = programs.get(e.getAsString());
				long t = num(prog, "type", 0);
				if (!types.contains("|" + (t == 98 ? 2 : t == 99 ? 4 : t) + "|")) continue;
				JsonObject v = view(prog, u);
				v.addProperty("series_idx", prog.has("episodes") ? prog.getAsJsonArray("episodes").size() : 1);
				v.add("url", prog.has("event_id") && status(prog).equals("-1") ? urls("stream/" + e.getAsString()) : new JsonArray());
				list.add(0, v);
			}
			return page(ok(), "favorite_list", list, p);
		}
		case "favorite/set":
		case "favorite/cancel": {
			JsonArray favs = state(u, "_fav").getAsJsonArray("list");
			JsonPrimitive key = new JsonPrimitive(String.valueOf(id));
			if (path.endsWith("cancel")) return favs.remove(key) ? ok() : ret(9505, "not a favourite");
			if (!programs.containsKey(id)) return ret(9501, "no such programme");
			if (!favs.contains(key)) favs.add(key);
			return ok();
		}
		case "account/logout":
			sessions.remove(p.get("accesstoken"));
			return ok();
		case "account/user/get_info": {
			if (p.containsKey("userid") && (u = member(u, p.get("userid"))) == null) return ret(9401, "no right");
			JsonObject r = ok();
			for (String k : new String[]{"user_id", "user_name", "nick_name", "birthday", "address", "gender", "show_name", "color_id", "portal_id", "telephone"})
				r.add(k, u.get(k));
			r.addProperty("icon_url", icon(u));
			r.addProperty("qq_bind_flag", u.has("openid") ? 1 : 0);
			JsonArray homes = new JsonArray();
			JsonObject h = new JsonObject();
			h.add("home_id", u.get("home_id"));
			h.add("home_name", home(u).get("home_name"));
			homes.add(h);
			r.add("home_list", homes);
			return r;
		}
		case "account/user/adjust_info": {
			if (p.containsKey("userid") && (u = member(u, p.get("userid"))) == null) return ret(9401, "no right");
			String[][] keys = {{"gender", "gender"}, {"showname", "show_name"}, {"colorid", "color_id"}, {"portalid", "portal_id"}, {"birthday", "birthday"}, {"iconid", "icon_id"}, {"nickname", "nick_name"}};
			for (String[] k : keys)
				if (p.containsKey(k[0])) {
					if (k[0].equals("birthday") || k[0].equals("nickname")) u.addProperty(k[1], p.get(k[0]));
					else u.addProperty(k[1], num(p, k[0], 0));
				}
			if (p.containsKey("iconid")) u.remove("icon_url");
			if (icons.containsKey(p.get("iconid"))) u.addProperty("icon_url", icons.get(p.get("iconid")));
			return ok();
		}
		case "account/user/thirdparty_bind": {
			for (JsonObject o : users.values())
				if (o != u && String.valueOf(p.get("openid")).equals(str(o, "openid"))) return ret(9229, "bound to another account");
			u.addProperty("openid", p.get("openid"));
			u.addProperty("_qq_nickname", p.get("nickname"));
			return ok();
		}
		case "account/user/cancel_thirdparty_bind":
			return u.remove("openid") != null ? ok() : ret(9227, "not bound");
		case "account/user/cancel_relevance":
			if (num(u, "home_id", 0) != num(p, "homeid", -1) || homeUsers(num(u, "home_id", 0)).size() < 2) return ret(9402, "not related");
			ownHome(u);
			return ok();
		case "account/user/modify_pwd":
			if (!str(u, "pwd").equalsIgnoreCase(String.valueOf(p.get("oldpwd")))) return ret(9041, "wrong password");
			if (empty(p.get("newpwd"))) return ret(9203, "password needed");
			u.addProperty("pwd", p.get("newpwd"));
			return ok();
		case "account/user/set_business_pwd":
			if (num(u, "is_super_user", 0) != 1 || empty(p.get("pwd"))) return ret(9401, "no right");
			home(u).addProperty("lock_pwd", p.get("pwd"));
			return ok();
		case "account/user/add_member": {
			// a new account, registered as account/user/register does, that joins this home
			if (num(u, "is_super_user", 0) != 1) return ret(9401, "no right");
			JsonObject r = api("account/user/register", p, body), n = users.get(str(r, "user_id"));
			if (n == null) return r;
			data.getAsJsonArray("homes").remove(home(n));
			n.add("home_id", u.get("home_id"));
			n.addProperty("is_super_user", 0);
			return r;
		}
		case "account/user/get_verify_code": {
			if (empty(p.get("account"))) return ret(9204, "phone needed");
			String code = String.valueOf(1000 + random.nextInt(9000));
			smsCodes.put(p.get("account"), code);
			u.addProperty("_pending", p.get("account"));
			return ok();
		}
		case "account/user/bind_account":
		case "account/user/cancel_bind": {
			boolean bind = path.endsWith("bind_account");
			String phone = bind ? str(u, "_pending") : str(u, "telephone");
			if (phone == null || !String.valueOf(p.get("verifycode")).equals(smsCodes.get(phone))) return ret(9205, "wrong verify code");
			smsCodes.remove(phone);
			u.addProperty("telephone", bind ? phone : "0");
			return ok();
		}
		case "image/cut": {
			String from = String.valueOf(p.get("pictureurl"));
			String name = "cut" + (++serial) + ".jpg";
			byte[] b = uploads.get(from.substring(from.lastIndexOf('/') + 1));
			if (b == null) return ret(9506, "no such picture");
			uploads.put(name, b);
			return ok("url", new JsonPrimitive(base + "upload/" + name));
		}
		case "account/icon/add": {
			if (empty(p.get("url"))) return ret(9506, "no picture");
			String iconid = String.valueOf(++serial);
			icons.put(iconid, p.get("url"));
			JsonObject r = ok();
			r.addProperty("iconid", Long.parseLong(iconid));
			return r;
		}
		case "account/device/get_list": {
			JsonArray list = new JsonArray();
			long home = num(u, "home_id", 0);
			for (String[] c : socket.online()) {
				JsonObject o = users.get(c[0]);
				if (o != null && num(o, "home_id", 0) == home) list.add(device(o, 3, c[1]));
			}
			if (home(u).has("box"))
				for (JsonObject o : homeUsers(home)) list.add(device(o, 1, str(box, "device_id")));
			return ok("list", list);
		}
		case "account/user/get_global_right": {
			JsonObject who = member(u, p.get("userid"));
			if (who == null) return ret(9401, "no right");
			if (!who.has("worktime"))
				who.add("worktime", JsonParser.parseString("[{\"days\":0,\"totaltime\":1440,\"workperiod\":[{\"starttime\":0,\"endtime\":1440}]}]"));
			return ok("worktime", who.get("worktime"));
		}
		case "account/user/set_global_right": {
			JsonObject who = member(u, p.get("userid"));
			if (who == null || body == null || !body.has("worktime")) return ret(9401, "no right");
			who.add("worktime", body.get("worktime"));
			return ok();
		}
		case "account/home/share": {
			JsonObject prog = programs.get(p.get("programid"));
			if (prog == null) return ret(9501, "no such programme");
			String[] to = String.valueOf(p.get("userids")).split("\\|");
			for (String t : to)
				if (!users.containsKey(t) || num(users.get(t), "home_id", 0) != num(u, "home_id", 0)) return ret(9403, "not a member of the home");
			for (String t : to) {
				JsonObject s = new JsonObject();
				s.addProperty("userid", uid);
				s.addProperty("to", t);
				s.addProperty("programid", str(prog, "id"));
				s.addProperty("name", p.get("name"));
				s.addProperty("time", now());
				shares.add(s);
			}
			return ok();
		}
		case "system/suggestion/suggest":
			if (empty(p.get("content"))) return ret(9207, "empty suggestion");
			JsonObject s = body != null ? body : new Gson().toJsonTree(p).getAsJsonObject();
			s.addProperty("userid", uid);
			suggestions.add(s);
			return ok();
		}
		return null;
	}

	// ---- replies built from data and state ----

	JsonObject detail(JsonObject prog, int kind, JsonObject u) {
		long type = prog == null ? -1 : num(prog, "type", 0);
		if (prog == null || (kind == 4 ? !prog.has("event_id") : kind == 2 ? type != 2 : type != kind)) return ret(9501, "no such programme");
		String id = str(prog, "id");
		JsonObject r = view(prog, u);
		r.addProperty("ret", 0);
		r.addProperty("ret_msg", "success");
		boolean playable = u != null && !prog.has("pay") && (kind != 4 || status(prog).equals("-1"));
		r.addProperty("play_token", playable ? playToken(str(u, "user_id"), id) : "");
		if (kind == 1) return r;
		if (kind == 9) {
			r.addProperty("chnl_name", str(prog, "name"));
			r.add("demand_url", urls("stream/" + id));
			return r;
		}
		r.addProperty(kind == 5 ? "is_favorite" : "is_favourite", favourite(u, id));
		if (kind == 5) {
			r.addProperty("lyric_url", base + "lyric/" + id + ".lrc");
			JsonArray attr = new JsonArray();
			JsonObject a = new JsonObject();
			a.addProperty("url", base + "stream/" + id);
			attr.add(a);
			r.add("attribute_info", attr);
			return r;
		}
		r.add("demand_url", urls("stream/" + id));
		r.addProperty("iframe_url", base + "iframe/" + id + "/");
		r.add("rate_list", JsonParser.parseString("[\"hd\",\"sd\"]"));
		JsonObject owner = prog.has("_series") ? programs.get(str(prog, "_series")) : prog;
		r.addProperty("praise_num", num(owner, "praise_num", 0));
		r.addProperty("degrade_num", num(owner, "degrade_num", 0));
		r.addProperty("desc", owner.has("desc") ? str(owner, "desc") : "");
		r.addProperty("my_score", u != null && state(u, "_scores").has(id) ? num(state(u, "_scores"), id, -1) : -1);
		if (kind == 2) {
			r.addProperty("video_id", id);
			if (!prog.has("video_name")) r.add("video_name", prog.get("name"));
			if (prog.has("marks")) r.addProperty("mark_info", "mark_list:[{\"start_time\":\"" + prog.getAsJsonArray("marks").get(0).getAsLong() + "\"}]");
		} else {
			r.addProperty("mark_info", "mark_list:[{\"start_time\":\"" + (prog.get("start_time").getAsLong() + 60) + "\"}]");
		}
		return r;
	}

	/** A programme as list items show it: its data without the stand-in's own keys, plus what state adds. */
	JsonObject view(JsonObject prog, JsonObject u) {
		if (prog.has("event_id")) return eventView(prog, u);
		JsonObject v = prog.deepCopy();
		for (String k : INTERNAL) v.remove(k);
		String id = str(prog, "id");
		if (!v.has("series_id")) v.addProperty("series_id", prog.has("_series") ? str(prog, "_series") : id);
		v.add("poster_list", poster(id));
		if (prog.has("episodes")) {
			JsonArray eps = prog.getAsJsonArray("episodes");
			JsonArray last = eps.get(eps.size() - 1).getAsJsonArray();
			v.addProperty("series_idx", last.size() > 2 ? last.get(2).getAsString() : String.valueOf(eps.size()));
		}
		if (num(prog, "type", 0) == 4)
			for (JsonObject e : recorded(id))
				if (!v.has("event_idx") || str(e, "event_idx").compareTo(str(v, "event_idx")) > 0)
					v.add("event_idx", e.get("event_idx"));
		if (v.has("event_idx")) v.add("series_idx", v.get("event_idx"));
		if (num(prog, "type", 0) == 1) {
			v.addProperty("chnl_id", id);
			v.addProperty("name", str(prog, "chnl_name"));
			if (!v.has("is_hide")) v.addProperty("is_hide", 0);
			v.add("livetv_url", urls("stream/" + id + "?q=0", "stream/" + id + "?q=1"));
			v.add("tstv_url", num(prog, "is_tstv", 0) == 1 ? urls("stream/" + id + "?q=0", "stream/" + id + "?q=1", "stream/" + id + "?q=2") : new JsonArray());
			v.add("rate_list", JsonParser.parseString("[\"hd\",\"sd\"]"));
			v.addProperty("is_favorite", favourite(u, id));
			v.addProperty("is_lock", locked(u, id));
			JsonArray pf = new JsonArray();
			long now = now();
			for (JsonObject e : channelEvents.get(id))
				if (e.get("end_time").getAsLong() > now && pf.size() < 2) {
					JsonObject o = new JsonObject();
					o.add("id", e.get("event_id"));
					o.add("name", e.get("event_name"));
					pf.add(o);
				}
			v.add("pf_info", pf);
		}
		return v;
	}

	JsonObject eventView(JsonObject e, JsonObject u) {
		JsonObject v = e.deepCopy();
		v.addProperty("status", status(e));
		v.addProperty("is_order", u != null && state(u, "_orders").getAsJsonArray("list").contains(e.get("event_id")) ? 1 : 0);
		v.add("poster_list", poster(str(e, "series_id")));
		return v;
	}

	List<JsonObject> views(List<JsonObject> list, JsonObject u) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) out.add(view(o, u));
		return out;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) a.add(o);
		return a;
	}

	JsonObject poster(String id) {
		JsonObject o = new JsonObject();
		o.addProperty("post_url", base + "img/" + id + "_1.png");
		o.addProperty("second_post_url", base + "img/" + id + "_2.png");
		return o;
	}

	JsonArray urls(String... paths) {
		JsonArray a = new JsonArray();
		for (String s : paths) a.add(base + s);
		return a;
	}

	/** Catalogue items (not episodes or events) under the label or any type below it, matching the keyword. */
	List<JsonObject> labelled(long label, String keyword) {
		List<Long> ids = new ArrayList<Long>();
		subtree(data.getAsJsonObject("types"), label, false, ids);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : catalog()) {
			boolean in = false;
			for (JsonElement l : o.getAsJsonArray("labels")) in |= ids.contains(l.getAsLong());
			String name = str(o, "name") + " " + str(o, "chnl_name") + " " + str(o, "singer_name");
			if (in && (keyword == null || name.toLowerCase().contains(keyword.toLowerCase()))) list.add(o);
		}
		return list;
	}

	static void subtree(JsonObject node, long label, boolean inside, List<Long> ids) {
		inside |= node.get("id").getAsLong() == label;
		if (inside) ids.add(node.get("id").getAsLong());
		for (JsonElement c : node.getAsJsonArray("children")) subtree(c.getAsJsonObject(), label, inside, ids);
	}

	List<JsonObject> catalog() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("programs")) list.add(e.getAsJsonObject());
		return list;
	}

	static boolean shares(JsonArray a, JsonArray b) {
		for (JsonElement e : a) if (b.contains(e)) return true;
		return false;
	}

	static List<JsonObject> byScore(List<JsonObject> list) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(num(b, "score", 0), num(a, "score", 0));
			}
		});
		return list;
	}

	static JsonObject page(JsonObject r, String key, List<JsonObject> all, Map<String, String> p) {
		int size = (int) num(p, "pagenum", Math.max(all.size(), 1)), from = (int) (num(p, "pageidx", 1) - 1) * size;
		r.addProperty("total", all.size());
		r.add(key, array(all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()))));
		return r;
	}

	/** The finished events of a look-back series, over all channels. */
	List<JsonObject> recorded(String seriesId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (List<JsonObject> evs : channelEvents.values())
			for (JsonObject e : evs)
				if (str(e, "series_id").equals(seriesId) && status(e).equals("-1")) list.add(e);
		return list;
	}

	String status(JsonObject e) {
		long now = now();
		return e.get("end_time").getAsLong() <= now ? "-1" : e.get("start_time").getAsLong() <= now ? "0" : "1";
	}

	JsonArray comments(String id) {
		JsonObject all = data.getAsJsonObject("comments");
		if (!all.has(String.valueOf(id))) all.add(String.valueOf(id), new JsonArray());
		return all.getAsJsonArray(String.valueOf(id));
	}

	// ---- accounts and homes ----

	JsonObject login(JsonObject who, Map<String, String> p) {
		String uid = str(who, "user_id"), deviceno = String.valueOf(p.get("deviceno"));
		for (Map.Entry<String, String[]> s : new ArrayList<Map.Entry<String, String[]>>(sessions.entrySet()))
			if (s.getValue()[0].equals(uid) && !s.getValue()[1].equals(deviceno) && !s.getKey().equals(LOGGED_OUT_TOKEN)) {
				if (!"1".equals(p.get("isforce"))) return ret(9221, "logged in elsewhere");
				sessions.remove(s.getKey());
			}
		String token = "TK" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + uid;
		sessions.put(token, new String[]{uid, deviceno});
		JsonObject r = ok();
		for (String k : new String[]{"user_id", "user_name", "nick_name", "home_id", "is_super_user"}) r.add(k, who.get(k));
		r.addProperty("icon_url", icon(who));
		r.addProperty("access_token", token);
		r.addProperty("device_id", 14000 + Math.abs(deviceno.hashCode() % 1000));
		return r;
	}

	JsonObject byName(String name) {
		for (JsonObject o : users.values()) if (str(o, "user_name").equals(name)) return o;
		return null;
	}

	List<JsonObject> homeUsers(long home) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : users.values())
			if (num(o, "home_id", 0) == home) list.add(num(o, "is_super_user", 0) == 1 ? 0 : list.size(), o);
		return list;
	}

	JsonObject home(JsonObject u) {
		for (JsonElement h : data.getAsJsonArray("homes"))
			if (num(h.getAsJsonObject(), "home_id", 0) == num(u, "home_id", 0)) return h.getAsJsonObject();
		return null;
	}

	/** Gives the user a home of their own, as its super user. */
	void ownHome(JsonObject u) {
		JsonObject h = new JsonObject();
		h.addProperty("home_id", ++serial);
		h.addProperty("home_name", str(u, "user_name") + "的家");
		h.addProperty("lock_pwd", "0000");
		data.getAsJsonArray("homes").add(h);
		u.addProperty("home_id", serial);
		u.addProperty("is_super_user", 1);
	}

	/** The member named by userid when u may manage them (u itself, or u is the super user of their home). */
	JsonObject member(JsonObject u, String userid) {
		JsonObject who = users.get(userid);
		if (u == null || who == null || num(who, "home_id", 0) != num(u, "home_id", 0)) return null;
		return who == u || num(u, "is_super_user", 0) == 1 ? who : null;
	}

	JsonObject device(JsonObject user, int type, String deviceId) {
		JsonObject d = new JsonObject();
		d.addProperty("user_id", Long.parseLong(str(user, "user_id")));
		d.addProperty("user_name", type == 1 ? str(box, "user_name") : str(user, "user_name"));
		d.addProperty("device_type", type);
		d.addProperty("device_id", deviceId);
		return d;
	}

	String icon(JsonObject u) {
		return u.has("icon_url") ? str(u, "icon_url") : base + "img/icon" + str(u, "icon_id") + "_1.png";
	}

	/** A channel is locked for a member who has it locked; the super user sees the locks of the home's members. */
	int locked(JsonObject u, String id) {
		if (u == null) return 0;
		for (JsonObject o : homeUsers(num(u, "home_id", 0)))
			if ((o == u || num(u, "is_super_user", 0) == 1) && state(o, "_locks").getAsJsonArray("list").contains(new JsonPrimitive(id))) return 1;
		return 0;
	}

	int favourite(JsonObject u, String id) {
		return u != null && state(u, "_fav").getAsJsonArray("list").contains(new JsonPrimitive(id)) ? 1 : 0;
	}

	/** Per-user state kept in the user object under key (created on first use). */
	static JsonObject state(JsonObject u, String key) {
		if (!u.has(key)) {
			JsonObject o = new JsonObject();
			if (!key.equals("_hist") && !key.equals("_scores")) o.add("list", new JsonArray());
			u.add(key, o);
		}
		return u.getAsJsonObject(key);
	}

	String playToken(String uid, String id) {
		return md5("play" + uid + "/" + id).substring(0, 16);
	}

	// ---- box (called by StubSocket) ----

	/** Records a frame sent to the box; a pull (10101) is answered with what it plays, as a 10102 frame. */
	synchronized JsonObject boxReceive(JsonObject f) {
		box.getAsJsonArray("received").add(f);
		long action = num(f, "actiontype", 0);
		if (action == 10102) {
			box.add("playstatus", f.get("playstatus"));
			box.add("parameter", f.get("parameter"));
		}
		if (action != 10101) return null;
		JsonObject r = new JsonObject();
		r.addProperty("actiontype", 10102);
		r.add("srcuserid", f.get("dstuserid"));
		r.addProperty("srcdeviceid", Long.parseLong(str(box, "device_id")));
		r.add("srchomeid", f.get("dsthomeid"));
		r.add("dstuserid", f.get("srcuserid"));
		r.add("dstdeviceid", f.get("srcdeviceid"));
		r.add("dsthomeid", f.get("srchomeid"));
		r.add("sessionid", f.get("sessionid"));
		r.add("playstatus", box.get("playstatus"));
		r.add("parameter", box.get("parameter"));
		return r;
	}

	// ---- small helpers ----

	static JsonObject ok() {
		return ret(0, "success");
	}

	static JsonObject ok(String key, JsonElement value) {
		JsonObject r = ok();
		r.add(key, value);
		return r;
	}

	static JsonObject ret(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("ret", code);
		r.addProperty("ret_msg", msg);
		return r;
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	static long num(JsonObject o, String key, long def) {
		return num(str(o, key), def);
	}

	static long num(Map<String, String> p, String key, long def) {
		return num(p.get(key), def);
	}

	static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static java.nio.charset.Charset utf8() {
		return java.nio.charset.Charset.forName("UTF-8");
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(utf8()))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
