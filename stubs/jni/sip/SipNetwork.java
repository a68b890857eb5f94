// Stand-in for the native SIP/WebRTC engine (libjni), which can't be had here: its in-process network.
// Accounts registered in this JVM call and message each other; the platform stand-in places group calls
// and pushes notifications through the public methods. Every callback runs on the engine's one thread,
// LATENCY_MS after what caused it, in order.
package jni.sip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class SipNetwork {
	/** The far end of a call that the platform places: told when its member accepts or hangs up. */
	public interface Conference {
		void onMember(int callID, boolean joined);
	}

	static final int RINGING = 0, UP = 1, CLOSED = 2, LATENCY_MS = 20;
	private static final ScheduledExecutorService sEngine = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "sip-engine");
		t.setDaemon(true);
		return t;
	});
	private static final Map<String, Account> sRegistered = new HashMap<String, Account>();
	private static final Map<Integer, Account> sAccounts = new HashMap<Integer, Account>();
	private static final Map<Integer, Session> sSessions = new HashMap<Integer, Session>();
	private static int sLastId;

	/** A call: a (caller's Call) or conf (the platform) at one end, b (callee's Call) of account "to" at the other. */
	static final class Session {
		int id, type, accepted, state = RINGING;
		Account from, to;
		String fromUri, toUri;
		Call a;
		volatile Call b;
		Conference conf;
		ScheduledFuture<?> stats;
	}

	/** Whether an account registered in this JVM answers to the address. */
	public static boolean isRegistered(String address) {
		return find(address) != null;
	}

	/** Offers a group call (infos {"uri": conference, "alert-info": ...}); the callID, or -1 when nobody answers to the address. */
	public static int offerGroupCall(String address, String infos, int callType, Conference conf) {
		Session s = new Session();
		try {
			s.fromUri = new JSONObject(infos).getString("uri");
		} catch (JSONException e) {
			return -1;
		}
		synchronized (SipNetwork.class) {
			if ((s.to = find(address)) == null)
				return -1;
			s.id = ++sLastId;
			s.type = callType;
			s.conf = conf;
			s.toUri = s.to.uri;
			sSessions.put(s.id, s);
		}
		JniLib.log("group call " + s.id + " -> " + s.toUri + " " + infos);
		post(() -> s.to.onNewCallEx(s.id, infos, callType));
		return s.id;
	}

	/** The platform's side hangs up: the member's Call gets onClose. */
	public static synchronized void hangup(int callID) {
		end(sSessions.get(callID), false);
	}

	/** Pushes a server message to the account at the address (onNotifyMsg); false when nobody answers to it. */
	public static boolean notify(String address, int status, String infos) {
		Account acc = find(address);
		if (acc != null)
			post(() -> acc.onNotifyMsg(status, infos));
		return acc != null;
	}

	static void post(Runnable r) {
		sEngine.schedule(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, LATENCY_MS, TimeUnit.MILLISECONDS);
	}

	/** "sip:1-bob_123~Phone@host" -> "1-bob_123~Phone". */
	static String address(String uri) {
		String s = uri == null ? "" : uri.startsWith("sip:") ? uri.substring(4) : uri;
		return s.indexOf('@') < 0 ? s : s.substring(0, s.indexOf('@'));
	}

	/** What finds an account: the address before the terminal type ("~..."). */
	static String name(String uri) {
		String s = address(uri);
		return s.indexOf('~') < 0 ? s : s.substring(0, s.indexOf('~'));
	}

	static synchronized Account find(String address) {
		return sRegistered.get(name(address));
	}

	static synchronized int newId() {
		return ++sLastId;
	}

	/** Registers (200) when uri and pwd are given, else refuses (403); the latest registration of a name wins. */
	static void register(Account acc, String uri, String pwd) {
		boolean ok = !name(uri).isEmpty() && !pwd.isEmpty();
		synchronized (SipNetwork.class) {
			sRegistered.values().remove(acc);
			acc.uri = address(uri);
			sAccounts.put(acc.getObjID(), acc);
			if (ok)
				sRegistered.put(name(uri), acc);
		}
		JniLib.log("register " + uri + (ok ? " 200" : " 403"));
		post(() -> acc.onRegister(ok ? 200 : 403, ok ? "OK" : "Forbidden", ok ? 3600 : 0));
	}

	/** Unregisters the account and ends its calls. */
	static synchronized void unregister(Account acc) {
		sAccounts.remove(acc.getObjID());
		sRegistered.values().remove(acc);
		for (Session s : new ArrayList<Session>(sSessions.values()))
			if (s.from == acc || s.to == acc)
				end(s, s.to == acc);
	}

	static void reset() {
		List<Account> all;
		synchronized (SipNetwork.class) {
			all = new ArrayList<Account>(sAccounts.values());
		}
		for (Account acc : all)
			acc.release();
	}

	static int message(Account from, String to, String mime, String content) {
		Account target = find(to);
		int status = find(from.uri) != from ? 403 : target == null ? 404 : 200;
		JniLib.log("im " + from.uri + " -> " + to + " " + status);
		post(() -> {
			if (status == 200)
				target.OnReceiveIm(from.uri, mime, content);
			from.OnSendIm(status);
		});
		return newId();
	}

	static Session place(Call a, int accID, String remote, String callInfo, int callType) {
		Session s = new Session();
		int status;
		synchronized (SipNetwork.class) {
			s.id = ++sLastId;
			s.a = a;
			s.type = callType;
			s.from = sAccounts.get(accID);
			s.to = find(remote);
			s.fromUri = s.from == null ? "" : s.from.uri;
			s.toUri = s.to == null ? address(remote) : s.to.uri;
			status = s.from == null || find(s.fromUri) != s.from ? 403 : s.to == null ? 404 : 0;
			s.state = status == 0 ? RINGING : CLOSED;
			if (status == 0)
				sSessions.put(s.id, s);
		}
		JniLib.log("call " + s.id + " " + s.fromUri + " -> " + remote + " t=" + callType + " " + status);
		post(() -> {
			if (status != 0) {
				a.onFail(status, "{\"reason\":\"" + (status == 404 ? remote : s.fromUri) + " is not registered\"}");
			} else {
				s.to.onNewCall(s.id, s.fromUri, callInfo, callType);
				a.onRing();
			}
		});
		return s;
	}

	static synchronized Session bind(int callID, Call b) {
		Session s = sSessions.get(callID);
		if (s == null || s.b != null)
			return null;
		s.b = b;
		return s;
	}

	static synchronized int accept(Session s, Call b, int type) {
		if (s == null || s.b != b || s.state != RINGING)
			return -1;
		boolean video = s.type >= 2 && type >= 2;
		s.state = UP;
		s.accepted = type;
		JniLib.log("accept " + s.id + " t=" + type);
		post(() -> {
			if (s.conf != null)
				s.conf.onMember(s.id, true);
			else
				s.a.onAccept();
			if (video && s.a != null)
				s.a.onVideo();
			if (video)
				b.onVideo();
		});
		s.stats = sEngine.scheduleAtFixedRate(() -> report(s, video), LATENCY_MS, 1000, TimeUnit.MILLISECONDS);
		return 0;
	}

	/** Ends a call from the callee's side (byCallee), or from the caller's or the platform's side. */
	static synchronized int end(Session s, boolean byCallee) {
		if (s == null || s.state == CLOSED)
			return -1;
		int prior = s.state;
		s.state = CLOSED;
		sSessions.remove(s.id);
		if (s.stats != null)
			s.stats.cancel(false);
		JniLib.log("hangup " + s.id + (byCallee ? " by callee" : " by caller"));
		post(() -> {
			for (Call c : new Call[] { s.a, s.b })
				if (c != null)
					c.callRecordStop();
			if (!byCallee && s.b != null)
				s.b.onClose();
			else if (!byCallee)
				s.to.onDelCall(s.id);
			else if (s.conf != null)
				s.conf.onMember(s.id, false);
			else if (prior == RINGING)
				s.a.onFail(603, "{\"reason\":\"rejected\"}");
			else
				s.a.onClose();
		});
		return 0;
	}

	/** The call's statistics to each side: what it sends, and what the other side sends it. */
	private static void report(Session s, boolean video) {
		JSONObject v = JniLib.video();
		int fps = video ? v.optInt("f", 15) : 0, kbps = video ? v.optInt("w", 640) * v.optInt("h", 480) * fps / 5000 : 0;
		for (Call c : new Call[] { s.a, s.b }) {
			boolean caller = c == s.a;
			Call peer = caller ? s.b : s.a;
			if (c == null || s.state != UP)
				continue;
			try {
				String st = new JSONObject().put("msg", "stat").put("sf", fps).put("sb", kbps + c.audioKbps()).put("rf", fps)
					.put("rb", kbps + (peer == null ? 32 : peer.audioKbps())).put("rtt", 2 * LATENCY_MS).put("plr", 0)
					.put("callid", String.valueOf(s.id)).put("isclr", caller ? 1 : 0).put("lct", "host").put("lip", "127.0.0.1")
					.put("rct", "host").put("rip", "127.0.0.1").put("lauri", caller ? s.fromUri : s.toUri)
					.put("rauri", caller ? s.toUri : s.fromUri).toString();
				c.record(st);
				c.onNetStatus(0, st);
			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
