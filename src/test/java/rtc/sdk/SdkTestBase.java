/*
 * Shared setup for the SDK tests under Robolectric. Before each test it starts an RtcPlatform on
 * the port given in the settings' Resthostname, registers a camera and routes binds for SdkService
 * to a service made here. After each test it stops the platform and releases every device it
 * signed in. signIn initializes the client if needed, gets a token into accountParams, creates the
 * device and waits for state 200. call connects to a user and waits for the callee's Recorder to
 * hold the call. await is the single waiting loop, and it runs the main looper while it polls.
 */
package rtc.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jni.http.HttpManager;
import jni.http.RtcHttpClient;
import jni.util.PropertiesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import rtc.platform.RtcPlatform;
import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

/** Starts the platform stand-in on the settings' Resthostname and lets SdkService bind as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected Application app;
	protected RtcPlatform platform;
	/**
	 * Filled by signIn, possibly with null when createDevice fails; stopPlatform skips those
	 * entries.
	 */
	protected final List<Device> devices = new ArrayList<Device>();
	/**
	 * Static, so names stay unique across every test class in the JVM, while each test gets a new
	 * platform.
	 */
	private static int sUser = 0;

	@Before
	public void startPlatform() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Read again before every test, which undoes any test that set a wrong key.
		RtcHttpClient.APP_Key = PropertiesUtil.getInstance().getValue("APP_Key", "");
		// The platform must listen where the SDK sends REST requests; URL.getPort gives -1 if the
		// setting names no port.
		int port = new URL(PropertiesUtil.getInstance().getValue("Resthostname", "")).getPort();
		platform = new RtcPlatform(port, RtcHttpClient.APPLICATIONID, RtcHttpClient.APP_Key);
		platform.start();
		// Gives the camera service one camera, with id "0", for code that looks for one.
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
				.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		SdkService s = Robolectric.setupService(SdkService.class);
		// Robolectric does not run a real bind, so any bindService for this component gets the
		// binder from this service's onBind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdkService.class), s.onBind(null));
	}

	@After
	public void stopPlatform() {
		platform.stop();
		for (Device d : devices)
			if (d != null)
				d.release();
	}

	/** A user name not used before in this JVM. */
	protected static String newUser(String name) {
		return name + (++sUser);
	}

	protected static void await(String what, Check check) throws Exception {
		// Ten-second deadline. The check runs first, so a condition that is already true returns
		// at once. Each miss idles the main looper so posted callbacks run, then sleeps 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	protected RtcClient initialize(RtcClient client, Recorder rec) throws Exception {
		client.initialize(app, rec);
		// Waits for any init event, success or failure; callers read the result themselves.
		await("onInit", () -> rec.has("init:"));
		return client;
	}

	protected static String token(String user) throws Exception {
		HttpManager http = HttpManager.getInstance();
		JSONObject req = http.CreateTokenJson(0, RtcRules.userApp2Rtc(user, RtcHttpClient.APPLICATIONID),
				RtcHttpClient.grantedCapabiltyID, "");
		// getString throws if the answer carries no capabilityToken, failing the test at sign-in.
		JSONObject rsp = (JSONObject) http.getCapabilityToken(req, RtcHttpClient.APPLICATIONID, RtcHttpClient.APP_Key).getObject();
		return rsp.getString("capabilityToken");
	}

	protected static String accountParams(String user) throws Exception {
		return new JSONObject().put("acc.appid", RtcHttpClient.APPLICATIONID).put("acc.user", user)
				.put("acc.pwd", token(user)).toString();
	}

	/** Initializes a client and signs the user in; waits for onDeviceStateChanged(200). */
	protected Device signIn(RtcClient client, String user, Recorder rec) throws Exception {
		// An initialized client is reused as it is, so rec then receives device events but not
		// onInit.
		if (!client.isInitialized())
			initialize(client, rec);
		Device d = client.createDevice(accountParams(user), rec);
		devices.add(d);
		// Returns at once if rec already holds a state:200, so each sign-in needs its own
		// recorder.
		await(user + " signed in", () -> rec.has("state:200"));
		return d;
	}

	protected Device signIn(String user, Recorder rec) throws Exception {
		return signIn(new RtcClientImpl(), user, rec);
	}

	/** Calls the user (call type 1 audio, 2 video) and waits until the callee's device listener has the call. */
	protected static Connection call(Device from, String user, int type, Recorder listener, Recorder callee) throws Exception {
		Connection c = from.connect(new JSONObject().put("uri", uri(user)).put("t", type).toString(), listener);
		// The callee recorder's call is set by onNewCall or onCreate, so this shows the call
		// reached the callee's device, not that the caller saw it ring.
		await(user + " rings", () -> callee.call != null);
		return c;
	}

	/** The SIP address of an app user, at any terminal. */
	protected static String uri(String user) {
		return RtcRules.userApp2Rtc_new(user, RtcHttpClient.APPLICATIONID, rtc.sdk.common.RtcConst.UEType_Any);
	}

	/** Records what the listeners receive, as "kind:values" strings. */
	public static class Recorder implements ClientListener, DeviceListener, ConnectionListener, GroupCallListener {
		/**
		 * Listener callbacks may add events from other threads while the test thread scans the
		 * list, hence the copy-on-write list and the volatile call.
		 */
		public final List<String> events = new CopyOnWriteArrayList<String>();
		public volatile Connection call;

		public boolean has(String prefix) {
			for (String e : events)
				if (e.startsWith(prefix))
					return true;
			return false;
		}

		/**
		 * Returns the first match in arrival order, or null if there is none.
		 */
		public String get(String prefix) {
			for (String e : events)
				if (e.startsWith(prefix))
					return e;
			return null;
		}

		public void onInit(int result) { events.add("init:" + result); }
		public void onDeviceStateChanged(int status) { events.add("state:" + status); }
		public void onSendIm(int status) { events.add("sendim:" + status); }
		public void onQueryStatus(int status, String params) { events.add("query:" + status + ":" + params); }
		public void onNewCall(Connection c) { call = c; events.add("newcall"); }
		public void onReceiveIm(String from, String mime, String content) { events.add("im:" + from + ":" + mime + ":" + content); }
		public void onConnecting() { events.add("connecting"); }
		public void onConnected() { events.add("connected"); }
		public void onDisconnected(int code) { events.add("disconnected:" + code); }
		public void onVideo() { events.add("video"); }
		/**
		 * Only the delay is recorded; the loss value is dropped.
		 */
		public void onNetStatus(int loss, String delay) { events.add("net:" + delay); }
		public void onResponse(int action, String params) { events.add("rsp:" + action + ":" + params); }
		public void onCreate(Connection c) { call = c; events.add("create"); }
		public void onNotify(String params) { events.add("notify:" + params); }
	}
}
