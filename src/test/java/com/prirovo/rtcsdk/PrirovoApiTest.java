/*
 * Creates the prirovoAPI module over a web view inside a window, as the host would, and calls its
 * jsmethods with JSON arguments. Everything the module reports back lands in page, which the tests
 * poll. The far ends are signed in directly through the SDK with Recorders.
 */
package com.prirovo.rtcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import rtc.sdk.SdkTestBase;
import rtc.sdk.iface.Device;

/** The module as APICloud makes it, its jsmethods called as a page calls them. */
public class PrirovoApiTest extends SdkTestBase {
	/**
	 * A copy-on-write list, so contains and stream checks can run while callbacks append to it.
	 */
	private final List<String> page = new CopyOnWriteArrayList<String>();
	/**
	 * The layout that holds the web view. It has one child on its own and three while the video
	 * views are shown.
	 */
	private RelativeLayout window;

	/**
	 * Each call builds a fresh window, so the field always refers to the window of the latest
	 * module.
	 */
	private prirovoAPI module() {
		window = new RelativeLayout(app);
		UZWebView web = new UZWebView(app);
		window.addView(web);
		return new prirovoAPI(web);
	}

	private UZModuleContext js(String args) throws Exception {
		return new UZModuleContext(args, page::add);
	}

	private prirovoAPI signedIn(String user) throws Exception {
		prirovoAPI m = module();
		m.jsmethod_init(js("{\"user\":\"" + user + "\"}"));
		// A device state of 200 reported to the page marks sign-in as done.
		await("page signed in", () -> page.contains("DeviceListener:onDeviceStateChanged,result=200"));
		return m;
	}

	/** Bob signs in, the page signs in and video-calls him (with the given extra arguments), and he accepts. */
	private Recorder videoCallAccepted(String args) throws Exception {
		String b = newUser("bob");
		Recorder rb = new Recorder();
		signIn(b, rb);
		prirovoAPI m = signedIn(newUser("alice"));
		m.jsmethod_call(js("{\"user\":\"" + b + "\",\"type\":2" + args + "}"));
		await("far end rings", () -> rb.call != null);
		// Registered before accepting, so rb records the call's own events. accept(2) answers the
		// call with video.
		rb.call.setIncomingListener(rb);
		rb.call.accept(2);
		return rb;
	}

	@Test
	public void initSignsTheUserIn() throws Exception {
		signedIn(newUser("alice"));
		// Init's own result comes first, ahead of the sign-in state.
		assertEquals("ClientListener:onInit,result=0", page.get(0));
	}

	@Test
	public void initWithoutUserReportsTheMistake() throws Exception {
		module().jsmethod_init(js("{}"));
		// Without a user, only an error is reported and nothing else.
		assertEquals(1, page.size());
		assertTrue(page.get(0).startsWith("ERROR:"));
	}

	@Test
	public void videoCallPutsTheViewsIntoTheWindowUntilTheFarEndHangsUp() throws Exception {
		Recorder rb = videoCallAccepted(",\"remote\":{\"x\":10,\"y\":20,\"w\":300,\"h\":400}");
		await("views in the window", () -> page.contains("ConnectionListener:onVideo") && window.getChildCount() == 3);
		// The x of the remote rectangle becomes the left margin of the remote view.
		assertEquals(10, ((RelativeLayout.LayoutParams) prirovoAPI.mvRemote.getLayoutParams()).leftMargin);
		rb.call.disconnect();
		await("views gone", () -> page.contains("OK:NORMAL"));
		// After the hang-up, only the web view is left in the window.
		assertEquals(1, window.getChildCount());
	}

	@Test
	public void callBeforeSignInReportsAnError() throws Exception {
		module().jsmethod_call(js("{\"user\":\"bob\"}"));
		// Calling before init gives exactly this error.
		assertEquals("ERROR:call failed", page.get(0));
	}

	@Test
	public void videoThatComesAfterTheFarEndHungUpIsDropped() throws Exception {
		Recorder rb = videoCallAccepted("");
		// the engine reports video and then the hang-up before the main looper runs the posted video task
		for (int i = 0; i < 1000 && !page.contains("ConnectionListener:onVideo"); i++)
			Thread.sleep(10);
		// The loops above and below each wait up to ten seconds without failing, unlike await.
		rb.call.disconnect();
		for (int i = 0; i < 1000 && !page.contains("ConnectionListener:onDisconnect,code=200"); i++)
			Thread.sleep(10);
		await("call ended", () -> page.contains("OK:NORMAL"));
		// Video that arrives after the hang-up adds no views.
		assertEquals(1, window.getChildCount());
	}

	@Test
	public void acceptAndHangupAnIncomingCall() throws Exception {
		String a = newUser("alice");
		prirovoAPI m = signedIn(a);
		Recorder rb = new Recorder(), cb = new Recorder();
		Device db = signIn(newUser("bob"), rb);
		// Bob dials the page's user with t set to 1, so the page learns of the call through
		// onNewCall.
		db.connect(new JSONObject().put("uri", uri(a)).put("t", 1).toString(), cb);
		await("page told of the call", () -> page.stream().anyMatch(s -> s.startsWith("DeviceListener:onNewCall")));
		m.jsmethod_accept(js("{\"type\":1}"));
		await("connected", () -> cb.has("connected"));
		m.jsmethod_hangup(js("{}"));
		// The page's hang-up ends the call at both ends: bob sees 200 and the page receives
		// OK:NORMAL.
		await("far end hung up", () -> cb.has("disconnected:200") && page.contains("OK:NORMAL"));
	}
}
