/*
 * Exercises the local client in rtc.sdk.clt end to end against the RtcPlatform started by
 * SdkTestBase. It covers initialization, server-address parsing, sign-in and its failures,
 * one-to-one calls, messages, status queries, engine settings, connectivity changes, call
 * statistics and the local service's engine lifecycle. Most tests sign in users with fresh names,
 * act through Device or Connection, and wait on Recorder events. Engine settings are read back
 * from JniLib.option. Package statics in RtcConst and RtcHttpClient are changed by some tests and
 * restored either in finally or by the base class's setup.
 */
package rtc.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.sip.Account;
import jni.sip.JniLib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import rtc.platform.RtcPlatform;
import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.clt.SdkServiceLocal;
import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcAccount;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.Device;

public class RtcClientTest extends SdkTestBase {

	@Test
	public void initializeTakesTheServerAddressAndBindsTheService() throws Exception {
		Recorder rec = new Recorder();
		RtcClientImpl client = (RtcClientImpl) initialize(new RtcClientImpl(), rec);
		assertEquals("init:0", rec.events.get(0));
		assertTrue(client.isInitialized());
		// The REST address comes from the same settings that SdkTestBase reads to choose the
		// platform's port, so it must end in that port.
		assertTrue(RtcConst.SvrAddr_rest.endsWith(":" + platform.port()));
	}

	@Test
	public void serverAddressJoinsTheTurnItemsAddressByAddress() throws Exception {
		JSONArray list = new JSONArray();
		for (String type : new String[] { "TURN", "TURNDNS" })
			for (String item : new String[] { "1", "2" })
				list.put(new JSONObject().put("serverType", type).put("transPortType", "DEFAULT")
						.put("address", new JSONArray().put(type + item + "a").put(type + item + "b")));
		// Two items each of TURN and TURNDNS, with every item listing an a and a b address; for
		// example, TURN1 lists TURN1a and TURN1b.
		byte[] body = new JSONObject().put("code", "0").put("reason", "OK").put("serverInfolist", list).toString().getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
		server.start();
		// These statics are shared by every test in the JVM, so they are switched on only around
		// the request and restored in finally even if it throws.
		RtcConst.bAddressCfg = RtcConst.bNewVersion = true;
		RtcConst.getServerDomain = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			HttpManager.getInstance().getServerAddress();
		} finally {
			RtcConst.bAddressCfg = RtcConst.bNewVersion = false;
			RtcConst.getServerDomain = null;
			server.stop(0);
		}
		// Addresses are joined by position across items: the first addresses of TURN1 and TURN2
		// give "TURN1a;TURN2a", and the second ones give "TURN1b;TURN2b".
		assertArrayEquals(new String[] { "TURN1a;TURN2a", "TURN1b;TURN2b" }, RtcConst.SvrAddr_TURN);
		assertArrayEquals(new String[] { "TURNDNS1a;TURNDNS2a", "TURNDNS1b;TURNDNS2b" }, RtcConst.SvrAddr_TURNDNS);
	}

	@Test
	public void initializeReportsThePlatformsErrorCode() throws Exception {
		// A wrong key makes initialize report ERR_AUTH; startPlatform reads APP_Key from the
		// settings again before the next test.
		RtcHttpClient.APP_Key = "wrong";
		Recorder rec = new Recorder();
		RtcClientImpl client = (RtcClientImpl) initialize(new RtcClientImpl(), rec);
		assertEquals("init:" + RtcPlatform.ERR_AUTH, rec.events.get(0));
		assertTrue(!client.isInitialized());
	}

	@Test
	public void signInRegistersTheDevice() throws Exception {
		Recorder rec = new Recorder();
		assertNotNull(signIn(newUser("alice"), rec));
		assertTrue(rec.events.contains("state:200"));
	}

	@Test
	public void failedRegistrationIsRetriedThenReported() throws Exception {
		Recorder rec = new Recorder();
		RtcAccount d = (RtcAccount) signIn(newUser("alice"), rec);
		// onRegister is not public, so reflection calls it on the device's SIP account to feed it
		// failed registrations directly.
		Method onRegister = Account.class.getDeclaredMethod("onRegister", int.class, String.class, int.class);
		onRegister.setAccessible(true);
		// Runs NetMaxLoginCount + 2 times (for example, 5 calls when the limit is 3), which is
		// more than the retries allow. The listener must then get -1004 and never the raw 408.
		for (int i = 0; i <= RtcConst.NetMaxLoginCount + 1; i++)
			onRegister.invoke(d.getSip(), 408, "Request Timeout", 0);
		assertTrue(rec.has("state:-1004"));
		assertTrue(!rec.has("state:408"));
	}

	@Test
	public void signInErrors() throws Exception {
		Recorder rec = new Recorder();
		RtcClientImpl client = (RtcClientImpl) initialize(new RtcClientImpl(), rec);
		HttpManager http = HttpManager.getInstance();
		HttpResult bad = http.getCapabilityToken(http.CreateTokenJson(0, "x", RtcHttpClient.grantedCapabiltyID, ""),
				RtcHttpClient.APPLICATIONID, "wrong");
		assertEquals(RtcPlatform.ERR_AUTH, bad.getStatus());

		String user = newUser("carol");
		JSONObject params = new JSONObject(accountParams(user));
		// Without acc.user, createDevice returns null and reports ErrParameters through the device
		// listener instead.
		params.remove("acc.user");
		assertNull(client.createDevice(params.toString(), rec));
		assertTrue(rec.events.contains("state:" + RtcConst.ErrParameters));
	}

	@Test
	public void oneToOneVideoCall() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder(), ca = new Recorder();
		Device da = signIn(a, ra);
		signIn(b, rb);

		Connection call = call(da, b, 2, ca, rb);
		await("ringing", () -> ca.has("connecting"));
		Connection in = rb.call;
		in.setIncomingListener(rb);
		in.accept(2);
		// Both video callbacks are awaited along with connected, since both sides ask for video
		// (type 2).
		await("connected", () -> ca.has("connected") && ca.has("video") && rb.has("video"));

		JSONObject info = new JSONObject(in.info());
		assertEquals(a, info.getString("uri"));
		in.sendDigits('5');
		in.setMuted(true);
		// Files go under the app cache, in a folder named after the caller; the recording must be
		// non-empty after it is stopped.
		File dir = new File(app.getCacheDir(), "rec/" + a);
		assertEquals(0, call.takeRemotePicture(new File(dir, "pic.jpg").getPath()));
		assertEquals(0, call.callRecordStart(new File(dir, "call.rec").getPath()));
		assertEquals(0, call.callRecordStop());
		assertTrue(new File(dir, "call.rec").length() > 0);

		Thread.sleep(20);
		call.disconnect();
		await("peer hung up", () -> rb.has("disconnected:200"));
		assertTrue(call.getCallDuration() > 0);
	}

	@Test
	public void calleeRejectsAndUnknownCallee() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder(), ca = new Recorder(), cx = new Recorder();
		Device da = signIn(a, ra);
		signIn(b, rb);
		call(da, b, 1, ca, rb);
		rb.call.reject();
		await("caller sees the rejection", () -> ca.has("disconnected:"));
		// A rejected call ends with 603 on the caller's side, and a call to a name that never
		// signed in ends with 404.
		assertEquals("disconnected:603", ca.get("disconnected:"));

		da.connect(new JSONObject().put("uri", uri(newUser("nobody"))).put("t", 1).toString(), cx);
		await("call to an account not signed in fails", () -> cx.has("disconnected:"));
		assertEquals("disconnected:404", cx.get("disconnected:"));
	}

	@Test
	public void sendImReachesTheTarget() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder();
		Device da = signIn(a, ra);
		signIn(b, rb);
		da.sendIm(uri(b), "text/plain", "hello");
		await("message", () -> rb.has("im:") && ra.has("sendim:"));
		assertEquals("im:" + a + ":text/plain:hello", rb.get("im:"));
		assertEquals("sendim:200", ra.get("sendim:"));
	}

	@Test
	public void queryStatusAnswersForSignedInAndOut() throws Exception {
		String a = newUser("alice"), off = newUser("dave");
		Recorder ra = new Recorder();
		Device da = signIn(a, ra);
		// Each queried id is UEAPPID_Current, a dash and the user's RTC name, and the ids are
		// joined by commas. The test expects the answer list in this order, so signed-in alice
		// comes first.
		String ids = RtcConst.UEAPPID_Current + "-" + RtcRules.userApp2Rtc(a, RtcHttpClient.APPLICATIONID) + ","
				+ RtcConst.UEAPPID_Current + "-" + RtcRules.userApp2Rtc(off, RtcHttpClient.APPLICATIONID);
		da.queryStatus(HttpManager.getInstance().CreateQueryUserStatus(ids, 0).toString());
		await("status", () -> ra.has("query:"));
		String q = ra.get("query:");
		// The raw event is used as the assertion message, so a failure shows what came back.
		assertTrue(q, q.startsWith("query:0:"));
		JSONArray list = new JSONObject(q.substring("query:0:".length())).getJSONArray("userStatusList");
		assertEquals(1, list.getJSONObject(0).getInt("status"));
		assertEquals(0, list.getJSONObject(1).getInt("status"));
	}

	@Test
	public void mediaSettingsReachTheEngine() throws Exception {
		RtcClientImpl client = (RtcClientImpl) initialize(new RtcClientImpl(), new Recorder());
		File log = new File(app.getCacheDir(), "engine.log");
		client.enableLog(log.getPath());
		// Each setter is checked by reading the engine's setting back as JSON from JniLib.option
		// with the matching number.
		assertEquals(1, new JSONObject(JniLib.option(100)).getInt("enable"));
		// Attribute 5 is expected to give a 640 by 480 capture, which getVideoWidth also reports.
		client.setVideoAttr(5);
		JSONObject attr = new JSONObject(JniLib.option(1002));
		assertEquals(640, attr.getInt("w"));
		assertEquals(480, attr.getInt("h"));
		assertEquals(640, client.getVideoWidth());
		client.setAudioCodec(1);
		assertTrue(JniLib.option(1000), JniLib.option(1000).contains("\"enable\":3") && JniLib.option(1000).contains("iLBC"));
		client.setVideoCodec(0);
		assertEquals(0, client.getVideoCodec());
		assertTrue(JniLib.option(1001).contains("VP8"));
		// Codec 2 is expected to enable hardware H264, while VP8 reads enable 3.
		client.setVideoCodec(2);
		JSONObject video = new JSONObject(JniLib.option(1001));
		assertEquals(1, video.getJSONObject("H264").getInt("hw"));
		assertEquals(1, video.getJSONObject("H264").getInt("enable"));
		assertEquals(3, video.getJSONObject("VP8").getInt("enable"));
		client.setVideoAdapt(0);
		assertEquals(0, new JSONObject(JniLib.option(1003)).getInt("adapt"));
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		client.enableSpeaker(am, true);
		assertTrue(am.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
		// Called before the check on deviceInfo, which must start with the device model.
		client.isHighResolutionSupported();
		assertTrue(RtcConst.deviceInfo.startsWith(android.os.Build.MODEL));
	}

	@Test
	public void connectivityChangesReachSignedInDevices() throws Exception {
		Recorder rec = new Recorder();
		signIn(newUser("alice"), rec);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await("network gone", () -> rec.has("state:-1001"));
		// Clearing drops the sign-in's state:200, so only a re-registration after the network
		// returns can satisfy the next wait.
		rec.events.clear();
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// indexOf gives -1 for a missing event, so the has check is needed; without it, any
		// state:200 would pass before -1002 had arrived.
		await("network back and re-registered", () -> rec.events.indexOf("state:200") > rec.events.indexOf("state:-1002")
				&& rec.has("state:-1002"));
	}

	@Test
	public void endedCallPostsItsStatistics() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder(), ca = new Recorder();
		Device da = signIn(a, ra);
		signIn(b, rb);
		Connection call = call(da, b, 1, ca, rb);
		rb.call.setIncomingListener(rb);
		rb.call.accept(1);
		// A net status event while the call is up shows the engine has statistics before the
		// hang-up.
		await("statistics", () -> ca.has("net:"));
		call.disconnect();
		// the call's accounts and id, as the engine reported them while the call was up
		await("statistics posted", () -> platform.logs().stream().anyMatch(l -> l.contains("_acc_uri\":\""
				+ RtcConst.UEAPPID_Current + "-" + a + "_") && l.contains("\"callID\"") && l.contains("\"avgRtt\"")));
	}

	@Test
	public void localServiceStartsAndStopsTheEngine() throws Exception {
		// Uninit runs first so the engine is stopped before the service is created, making the
		// isRunning checks depend only on create and destroy.
		JniLib.Uninit();
		ServiceController<SdkServiceLocal> svc = Robolectric.buildService(SdkServiceLocal.class).create();
		assertTrue(JniLib.isRunning());
		svc.destroy();
		assertTrue(!JniLib.isRunning());
	}
}
