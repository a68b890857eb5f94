/*
 * Runs the SDK's calls, messages and group requests through the binder client in rtc.sdk.aidl.clt.
 * In each two-party case, the other side uses the local client from SdkTestBase, so traffic
 * crosses the binder in both directions. Each test signs users in through the base class and waits
 * on Recorder events rather than on return values.
 */
package rtc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jni.http.HttpManager;

import org.json.JSONObject;
import org.junit.Test;

import rtc.sdk.aidl.clt.RtcClientImpl;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.Device;

/** The binder client rtc.sdk.aidl.clt, through the AIDL interfaces and SdkService. */
public class AidlClientTest extends SdkTestBase {

	private Device binderSignIn(String user, Recorder rec) throws Exception {
		// Loads the server addresses into RtcConst before the binder client is made, because the
		// base class's signIn only initializes the client and creates the device.
		HttpManager.getInstance().getServerAddress();
		return signIn(new RtcClientImpl(), user, rec);
	}

	@Test
	public void initializeBindsTheService() throws Exception {
		Recorder rec = new Recorder();
		RtcClientImpl client = new RtcClientImpl();
		initialize(client, rec);
		assertEquals("init:0", rec.events.get(0));
		assertTrue(client.isInitialized());
	}

	@Test
	public void signInThroughSdkAcc() throws Exception {
		Recorder rec = new Recorder();
		binderSignIn(newUser("alice"), rec);
		assertTrue(rec.events.contains("state:200"));
	}

	@Test
	public void outgoingCallThroughSdkCall() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder(), ca = new Recorder();
		Device da = binderSignIn(a, ra);
		// Bob signs in with the local client, so only alice's side goes through the binder here;
		// the next test swaps the roles.
		signIn(b, rb);
		call(da, b, 1, ca, rb);
		await("ringing", () -> ca.has("connecting"));
		rb.call.setIncomingListener(rb);
		rb.call.accept(1);
		await("connected", () -> ca.has("connected"));
		rb.call.disconnect();
		await("far end hung up", () -> ca.has("disconnected:200"));
	}

	@Test
	public void incomingCallAcceptedAndDisconnected() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder(), ca = new Recorder();
		Device da = signIn(a, ra);
		binderSignIn(b, rb);
		call(da, b, 1, ca, rb);
		Connection in = rb.call;
		in.accept(1);
		await("connected", () -> ca.has("connected"));
		in.disconnect();
		await("caller sees the hang-up", () -> ca.has("disconnected:200"));
	}

	@Test
	public void groupCallAnswerComesBack() throws Exception {
		Recorder rec = new Recorder();
		Device d = binderSignIn(newUser("alice"), rec);
		d.getGroup().setGroupCallListener(rec);
		d.getGroup().groupCall(264, "");
		await("answer", () -> rec.has("rsp:264:"));
		// The stored event is "rsp:264:" followed by the JSON, and that prefix is 8 characters
		// long, so substring(8) leaves just the answer body.
		assertEquals(0, new JSONObject(rec.get("rsp:264:").substring(8)).getInt("code"));
	}

	@Test
	public void messageFromAnotherAccount() throws Exception {
		String a = newUser("alice"), b = newUser("bob");
		Recorder ra = new Recorder(), rb = new Recorder();
		Device da = signIn(a, ra);
		binderSignIn(b, rb);
		da.sendIm(uri(b), "text/plain", "hi");
		await("message", () -> rb.has("im:"));
		assertEquals("im:" + a + ":text/plain:hi", rb.get("im:"));
	}
}
