// Stand-in for the RTC platform (REST access server, group-call conference service and log service), which
// can't be had here: plain http on 127.0.0.1 answering every route the SDK calls from its own state. Group
// calls are placed, hung up and notified through the engine stand-in's in-process network (jni.sip.SipNetwork).
package rtc.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jni.sip.SipNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RtcPlatform {
	public static final String ROOT = "/RTC/ws/1.0/ApplicationID/";
	/** Error codes: app id or key wrong, bad request, unknown group or file, not allowed, unknown route. */
	public static final int ERR_AUTH = 10004, ERR_PARAM = 10005, ERR_NOTFOUND = 10006, ERR_DENIED = 10007, ERR_ROUTE = 10008;
	/** memberStatus: not reached (not registered), invited (ringing), in the call, left. */
	public static final int OFFLINE = 0, INVITED = 1, JOINED = 2, LEFT = 3;

	private final int mPort;
	private final String mAppId, mAppKey, mTurnPwd = UUID.randomUUID().toString();
	private HttpServer mServer;
	private final List<String> mLogs = new ArrayList<String>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
	private final Map<String, JSONObject> mFiles = new LinkedHashMap<String, JSONObject>();
	private int mLastId = 1000;

	private static class Member {
		final String id;
		int status, callID = -1;
		final JSONObject stream = new JSONObject();

		Member(String id) {
			this.id = id;
		}

		JSONObject json() throws JSONException {
			return new JSONObject().put("appAccountID", id).put("memberStatus", status);
		}
	}

	private static class Group {
		String id, name, creator, password;
		int type;
		boolean recording;
		Object display, recordConf, recordMedia;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
	}

	public RtcPlatform(int port, String appId, String appKey) {
		mPort = port;
		mAppId = appId;
		mAppKey = appKey;
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** Bodies received by the log service. */
	public synchronized List<String> logs() {
		return new ArrayList<String>(mLogs);
	}

	/** The UserStatus answer for "id1,id2": online (1) when the engine finds a registered account. */
	private JSONObject userStatus(String ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids.split(","))
			if (!id.trim().isEmpty())
				list.put(new JSONObject().put("appAccountID", id.trim()).put("status", SipNetwork.isRegistered(id.trim()) ? 1 : 0));
		return answer(0, "OK").put("userStatusList", list);
	}

	private void handle(HttpExchange x) throws IOException {
		String out;
		try {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			out = route(x.getRequestMethod(), x.getRequestURI().getPath(), x.getRequestHeaders().getFirst("authorization"),
				body.trim().isEmpty() ? "{}" : body).toString();
		} catch (JSONException | RuntimeException e) {
			out = "{\"code\":" + ERR_PARAM + ",\"reason\":" + JSONObject.quote("bad request: " + e) + "}";
		}
		byte[] b = out.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		x.sendResponseHeaders(200, b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	private synchronized JSONObject route(String method, String path, String auth, String body) throws JSONException {
		if (path.equals("/logservice/log/upload") && method.equals("POST")) {
			mLogs.add(body);
			return answer(0, "OK");
		}
		String[] p = path.startsWith(ROOT) ? path.substring(ROOT.length()).split("/") : new String[] { "" };
		String op = method + " " + p[p.length - 1], user = p.length > 2 && p[1].equals("AppAccountID") ? p[2] : "";
		if (p.length == 2 && op.equals("GET ServerAddress"))
			return serverAddress(appAuth(p[0], auth));
		if (!p[0].equals(mAppId))
			return answer(ERR_AUTH, "unknown application " + p[0]);
		Object val = new JSONTokener(body).nextValue();
		JSONObject in = val instanceof JSONObject ? (JSONObject) val : new JSONObject();
		if (p.length == 2 && op.equals("POST CapabilityToken"))
			return appAuth(p[0], auth) ? token(in) : answer(ERR_AUTH, "wrong application id or key");
		if (p.length == 2 && op.equals("POST UserStatus"))
			return userStatus(in.getString("appAccountidListStr"));
		if (p.length == 6 && p[3].equals("GVCType") && op.equals("POST GroupCall"))
			return create(user, Integer.parseInt(p[4]), in);
		if (p.length == 4 && !user.isEmpty() && op.startsWith("POST "))
			return files(name(user), p[3], in);
		if (p.length < 6 || !p[3].equals("CallID"))
			return answer(ERR_ROUTE, "unknown route " + method + " " + path);
		Group g = mGroups.containsKey(p[4]) ? mGroups.get(p[4]) : mGroups.get(in.optString("callId", in.optString("grpid")));
		for (Group x : mGroups.values())
			if (g == null && p[4].equals("xxx") && x.members.containsKey(name(user)) && x.members.get(name(user)).callID > 0)
				g = x;
		if (g == null && !op.equals("GET QueryGVCList"))
			return answer(ERR_NOTFOUND, "no group " + p[4]);
		return group(op, g, user, in, val);
	}

	private JSONObject group(String op, Group g, String user, JSONObject in, Object body) throws JSONException {
		JSONObject ok = answer(0, "OK").put("callId", g == null ? "" : g.id);
		List<Member> changed = new ArrayList<Member>();
		switch (op) {
		case "GET GetMemberlist":
			JSONArray list = new JSONArray();
			for (Member m : g.members.values())
				list.put(m.json());
			return ok.put("memberInfoList", list);
		case "POST ApplyToJoin":
			if (!g.password.equals(in.optString("gvcpassword")))
				return answer(ERR_DENIED, "wrong password of group " + g.id);
			// falls through: the applicant is invited
		case "POST InviteMember":
			invite(g, ids(in.getJSONArray("invitedmemberlist")));
			return ok;
		case "POST Quit":
			List<String> kicked = ids(in.getJSONArray("kickedMemberList"));
			if (!name(user).equals(g.creator) && !(kicked.size() == 1 && name(kicked.get(0)).equals(name(user))))
				return answer(ERR_DENIED, user + " may not remove members of group " + g.id);
			for (String id : kicked) {
				Member m = g.members.get(name(id));
				if (m == null || m.status == LEFT)
					continue;
				if (m.callID > 0)
					SipNetwork.hangup(m.callID);
				if (!name(id).equals(name(user)))
					SipNetwork.notify(m.id, 200, msg("kickedBy", user));
				m.callID = -1;
				m.status = LEFT;
				changed.add(m);
			}
			changed(g, changed);
			return ok;
		case "DELETE GroupCall":
			if (!g.members.containsKey(name(user)))
				return answer(ERR_DENIED, user + " is not in group " + g.id);
			for (Member m : g.members.values())
				if (m.callID > 0)
					SipNetwork.hangup(m.callID);
			mGroups.remove(g.id);
			return ok;
		case "GET QueryGVCList":
			JSONArray gvcs = new JSONArray();
			for (Group x : mGroups.values())
				if (x.members.containsKey(name(user)) && x.members.get(name(user)).status != LEFT)
					gvcs.put(new JSONObject().put("callId", x.id).put("gvcname", x.name).put("gvccreator", x.creator)
						.put("gvctype", x.type).put("memberStatus", x.members.get(name(user)).status));
			return answer(0, "OK").put("gvcList", gvcs);
		case "POST AVStreamManagement":
			JSONArray ops = in.getJSONArray("memberOperationList"), done = new JSONArray();
			for (int i = 0; i < ops.length(); i++) {
				Member m = g.members.get(name(ops.getJSONObject(i).getString("member")));
				if (m == null)
					return answer(ERR_NOTFOUND, ops.getJSONObject(i).getString("member") + " is not in group " + g.id);
				for (Iterator<String> k = ops.getJSONObject(i).keys(); k.hasNext();) {
					String key = k.next();
					if (!key.equals("member"))
						m.stream.put(key, ops.getJSONObject(i).get(key));
				}
				done.put(new JSONObject(m.stream.toString()).put("member", m.id));
			}
			return ok.put("memberOperationList", done);
		case "POST VideoDisplayManagement":
			g.display = body;
			return ok.put("display", g.display);
		case "POST RecordConf":
			g.recordConf = in;
			g.recording = in.optInt("record", 1) != 0;
			return ok.put("recordStatus", g.recording ? 1 : 0);
		case "POST RecordMediaMan":
			g.recordMedia = in;
			// falls through: answers the record status
		case "POST RecordQueryStatus":
			return ok.put("recordStatus", g.recording ? 1 : 0).put("recordConf", g.recordConf).put("recordMedia", g.recordMedia);
		default:
			return answer(ERR_ROUTE, "unknown route " + op);
		}
	}

	/** The servers (this one for REST and log upload), requestId = the platform's clock, also on an error. */
	private JSONObject serverAddress(boolean auth) throws JSONException {
		String self = "127.0.0.1:" + port(), now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
		if (!auth)
			return answer(ERR_AUTH, "wrong application id or key").put("requestId", now);
		JSONArray list = new JSONArray().put(server("REST", "HTTP", null, self))
			.put(server("Proxy", "TCP", null, "127.0.0.1:5060")).put(server("Proxy", "TCP", null, "127.0.0.1:5061"))
			.put(server("TURN", "DEFAULT", "rtc~" + mTurnPwd, "127.0.0.1:3478")).put(server("uploadPar", "HTTP", null, self));
		return answer(0, "OK").put("requestId", now).put("serverInfolist", list);
	}

	private static JSONObject server(String type, String trans, String config, String address) throws JSONException {
		JSONObject s = new JSONObject().put("serverType", type).put("transPortType", trans);
		return (config == null ? s : s.put("serverConfig", config)).put("address", new JSONArray().put(address));
	}

	/** A fresh token per account; a second login while the first is registered pushes "multiLogin" to the first. */
	private JSONObject token(JSONObject in) throws JSONException {
		String acc = in.getString("appAccountID"), token = UUID.randomUUID().toString().replace("-", "");
		if (mTokens.put(name(acc), token) != null && SipNetwork.isRegistered(acc))
			SipNetwork.notify(acc, 200, msg("multiLogin", new JSONObject().put("appAccountID", acc)
				.put("userTerminalType", in.optString("userTerminalType")).put("userTerminalSN", in.optString("userTerminalSN"))));
		return answer(0, "OK").put("capabilityToken", token);
	}

	private JSONObject create(String user, int type, JSONObject in) throws JSONException {
		for (Group g : mGroups.values())
			if (g.creator.equals(name(user)))
				return answer(ERR_DENIED, user + " already runs group " + g.id);
		if (!SipNetwork.isRegistered(user))
			return answer(ERR_DENIED, user + " is not registered");
		Group g = new Group();
		g.id = String.valueOf(++mLastId);
		g.creator = name(user);
		g.name = in.optString("gvcname");
		g.password = in.optString("gvcpassword");
		g.type = in.optInt("gvctype", type > 0 ? type : 9);
		List<String> ids = ids(in.getJSONArray("gvcinviteeList"));
		if (ids.isEmpty() || !name(ids.get(0)).equals(g.creator))
			ids.add(0, user);
		mGroups.put(g.id, g);
		invite(g, ids);
		return answer(0, "OK").put("callId", g.id);
	}

	/** Calls the members through the engine: the creator with "autoanswer", the others without. */
	private void invite(Group g, List<String> ids) throws JSONException {
		List<Member> changed = new ArrayList<Member>();
		for (String id : ids) {
			Member m = g.members.get(name(id));
			if (m != null && m.callID > 0)
				continue;
			if (m == null)
				g.members.put(name(id), m = new Member(id));
			String alert = (name(id).equals(g.creator) ? "autoanswer;" : "") + "gvctype=" + g.type + ";gvcid=" + g.id + ";gvcname=" + g.name;
			String infos = new JSONObject().put("uri", "sip:gvc-" + g.id + "@127.0.0.1").put("alert-info", alert).toString();
			m.callID = SipNetwork.offerGroupCall(id, infos, g.type <= 9 ? 1 : 3, this::onMember);
			m.status = m.callID > 0 ? INVITED : OFFLINE;
			changed.add(m);
		}
		changed(g, changed);
	}

	/** The engine: a member accepted (joined) or hung up its group call. */
	private synchronized void onMember(int callID, boolean joined) {
		for (Group g : mGroups.values())
			for (Member m : g.members.values())
				if (m.callID == callID) {
					m.status = joined ? JOINED : LEFT;
					m.callID = joined ? callID : -1;
					try {
						changed(g, Collections.singletonList(m));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
	}

	/** Pushes ChangedInfo to every member in the call; forgets the group when nobody is left in it. */
	private void changed(Group g, List<Member> changed) throws JSONException {
		JSONArray list = new JSONArray();
		for (Member m : changed)
			list.put(m.json());
		String infos = msg("ChangedInfo", new JSONObject().put("callID", g.id).put("memberlist", list));
		boolean live = false;
		for (Member m : g.members.values())
			if (m.callID > 0) {
				live = true;
				SipNetwork.notify(m.id, 200, infos);
			}
		if (!live)
			mGroups.remove(g.id);
	}

	/** UploadFile keeps a file's metadata for the account; LocalMediaMan changes it; LocalFileQueryStatus reports it. */
	private JSONObject files(String owner, String op, JSONObject in) throws JSONException {
		JSONObject f = mFiles.get(in.optString("fileId"));
		if (f != null && !f.getString("owner").equals(owner))
			f = null;
		switch (op) {
		case "UploadFile":
			String id = String.valueOf(++mLastId);
			mFiles.put(id, f = new JSONObject(in.toString()).put("fileId", id).put("owner", owner).put("status", "uploaded"));
			return answer(0, "OK").put("fileId", id).put("file", f);
		case "LocalMediaMan":
			for (Iterator<String> k = in.keys(); f != null && k.hasNext();) {
				String key = k.next();
				if (!key.equals("owner"))
					f.put(key, in.get(key));
			}
			// falls through: answers the file
		case "LocalFileQueryStatus":
			if (f != null)
				return answer(0, "OK").put("file", f);
			if (in.has("fileId") || op.equals("LocalMediaMan"))
				return answer(ERR_NOTFOUND, "no file " + in.optString("fileId") + " of " + owner);
			JSONArray list = new JSONArray();
			for (JSONObject x : mFiles.values())
				if (x.getString("owner").equals(owner))
					list.put(x);
			return answer(0, "OK").put("fileList", list);
		default:
			return answer(ERR_ROUTE, "unknown route " + op);
		}
	}

	/** The AppServer realm header names this application and its key. */
	private boolean appAuth(String appId, String auth) {
		Map<String, String> h = new HashMap<String, String>();
		for (String kv : (auth == null ? "" : auth).split(","))
			if (kv.indexOf('=') > 0)
				h.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
		return mAppId.equals(appId) && "AppServer".equals(h.get("realm")) && mAppId.equals(h.get("ApplicationId"))
			&& mAppKey.equals(h.get("APP_Key"));
	}

	private static List<String> ids(JSONArray list) throws JSONException {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			ids.add(list.getJSONObject(i).getString("appAccountID"));
		return ids;
	}

	/** An account as the platform keys it: "1-bob_123~Phone" and "1-bob_123" are both "1-bob_123". */
	private static String name(String id) {
		return id.indexOf('~') < 0 ? id : id.substring(0, id.indexOf('~'));
	}

	private static String msg(String key, Object val) throws JSONException {
		return new JSONObject().put("msg", new JSONObject().put(key, val).toString()).toString();
	}

	private static JSONObject answer(int code, String reason) throws JSONException {
		return new JSONObject().put("code", code).put("reason", reason);
	}
}
