package rtc.sdk;

import jni.http.HttpManager;

import org.json.JSONObject;
import org.junit.Test;

import rtc.sdk.iface.Connection;
import rtc.sdk.iface.Device;

/**
 * Signs in two accounts, calls from one to the other, sends a message, runs a short group call, then signs in a
 * third account through the binder client and calls it; prints what the listeners receive.
 * The host's part (platform stand-in started, SdkService bound as Android would) is done by SdkTestBase.
 * Run: mvn -q test -Dtest=RtcSdkExample
 */
public class RtcSdkExample extends SdkTestBase {

	private static void print(String who, Recorder r) {
		for (String e : r.events)
			System.out.println(who + ": " + e);
		r.events.clear();
	}

	@Test
	public void run() throws Exception {
		String alice = newUser("alice"), bob = newUser("bob"), carol = newUser("carol");
		Recorder a = new Recorder(), b = new Recorder(), call = new Recorder(), ga = new Recorder(), gb = new Recorder();
		Device da = signIn(alice, a);
		Device db = signIn(bob, b);
		print(alice, a);
		print(bob, b);

		Connection out = call(da, bob, 1, call, b);
		b.call.setIncomingListener(b);
		b.call.accept(1);
		await("connected", () -> call.has("connected"));
		System.out.println("call info at " + bob + ": " + b.call.info());
		out.disconnect();
		await("hung up", () -> b.has("disconnected:"));
		print(alice + " call", call);
		print(bob, b);

		da.sendIm(uri(bob), "text/plain", "hello " + bob);
		await("message", () -> b.has("im:") && a.has("sendim:"));
		print(alice, a);
		print(bob, b);

		da.getGroup().setGroupCallListener(ga);
		db.getGroup().setGroupCallListener(gb);
		da.getGroup().groupCall(257, new JSONObject().put("gvcname", "team").put("gvcinviteeList", bob).toString());
		await("group call", () -> ga.has("create") && gb.has("create"));
		gb.call.accept(1);
		await("bob in the group", () -> ga.events.stream().anyMatch(e -> e.contains("\"memberStatus\":2,\"appAccountID\":\"" + bob)));
		da.getGroup().groupCall(258, null);
		await("member list", () -> ga.has("rsp:258:"));
		da.getGroup().groupCall(262, null);
		await("closed", () -> ga.has("rsp:262:"));
		print(alice + " group", ga);
		print(bob + " group", gb);

		HttpManager.getInstance().getServerAddress();
		Recorder c = new Recorder(), call2 = new Recorder();
		signIn(new rtc.sdk.aidl.clt.RtcClientImpl(), carol, c);
		call(da, carol, 1, call2, c);
		c.call.accept(1);
		await("connected", () -> call2.has("connected"));
		c.call.disconnect();
		await("carol hung up", () -> call2.has("disconnected:"));
		print(carol + " (binder client)", c);
		print(alice + " call", call2);
	}
}
