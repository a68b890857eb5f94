/*
 * Drives group calls through the GroupMgr of a signed-in device. Each request goes out as
 * groupCall(action, json), which returns at once, and its answer arrives later on the recorder as
 * an "rsp:<action>:<json>" event. createGroup builds the shared setup, in which alice owns a group
 * that bob has joined; most tests then send further requests to alice's manager and read fields
 * from the answers. Calls made for the group reach each member through onCreate, which sets that
 * recorder's call.
 */
package rtc.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import rtc.sdk.iface.Device;
import rtc.sdk.iface.GroupMgr;

/** Group calls through Device.getGroup() (RestMgr) against the platform stand-in. */
public class GroupCallTest extends SdkTestBase {
	/**
	 * Per-test state: JUnit makes a new instance for every test method, so these recorders start
	 * empty each time.
	 */
	private String a, b, grpid;
	private Recorder ra = new Recorder(), rb = new Recorder(), ga = new Recorder(), gb = new Recorder();
	private GroupMgr mgr;

	private GroupMgr member(String user, Recorder dev, Recorder grp) throws Exception {
		Device d = signIn(user, dev);
		d.getGroup().setGroupCallListener(grp);
		return d.getGroup();
	}

	/**
	 * Waits for the first answer to the action and parses the JSON after the prefix. It then
	 * removes that event, so a later rsp for the same action waits for a fresh answer, as when 257
	 * is sent a second time after the close.
	 */
	private static JSONObject rsp(Recorder r, int action) throws Exception {
		String p = "rsp:" + action + ":";
		await("answer to " + action, () -> r.has(p));
		JSONObject o = new JSONObject(r.get(p).substring(p.length()));
		r.events.remove(r.get(p));
		return o;
	}

	/** alice creates a group with bob, who accepts. */
	private void createGroup() throws Exception {
		a = newUser("alice");
		b = newUser("bob");
		mgr = member(a, ra, ga);
		member(b, rb, gb);
		// A return of 0 only means the request was accepted; the group's callId arrives later in
		// the answer and becomes grpid.
		assertEquals(0, mgr.groupCall(257, new JSONObject().put("gvcname", "team").put("gvcinviteeList", b).toString()));
		JSONObject created = rsp(ga, 257);
		assertEquals(0, created.getInt("code"));
		grpid = created.getString("callId");
		await("group calls", () -> ga.has("create") && gb.has("create"));
		ga.call.setIncomingListener(ga);
		gb.call.setIncomingListener(gb);
		gb.call.accept(1);
		// Matches the whole notify string, so the member list must hold just bob, with these keys
		// in this order.
		await("bob joined", () -> ga.events.contains("notify:[{\"memberStatus\":2,\"appAccountID\":\"" + b + "\"}]"));
	}

	@Test
	public void createCallsTheCreatorAndTheInvitees() throws Exception {
		createGroup();
		assertEquals(grpid, new JSONObject(ga.call.info()).getString("grpid"));
		assertEquals(grpid, new JSONObject(gb.call.info()).getString("grpid"));
		assertTrue(new JSONObject(ga.call.info()).getBoolean("grpinviter"));
	}

	@Test
	public void membersAndGroupSettings() throws Exception {
		createGroup();
		// Adding groupCall's return to the action points rsp at the expected answer only when the
		// call returns 0. A return of -1 here would make it wait for "rsp:257:", which createGroup
		// has already removed, so the wait would time out.
		JSONArray members = rsp(ga, mgr.groupCall(258, null) + 258).getJSONArray("memberInfoList");
		assertEquals(2, members.length());
		assertEquals(a, members.getJSONObject(0).getString("appAccountID"));

		String c = newUser("carol");
		Recorder rc = new Recorder(), gc = new Recorder();
		member(c, rc, gc);
		assertEquals(0, rsp(ga, mgr.groupCall(259, c) + 259).getInt("code"));
		await("carol invited", () -> gc.has("create"));
		assertEquals(0, rsp(ga, mgr.groupCall(260, c) + 260).getInt("code"));
		await("carol kicked", () -> rc.has("state:-1500"));

		JSONObject stream = rsp(ga, mgr.groupCall(261, "[{\"member\":\"" + b + "\",\"video\":0}]") + 261);
		assertEquals(0, stream.getJSONArray("memberOperationList").getJSONObject(0).getInt("video"));
		assertEquals(2, rsp(ga, mgr.groupCall(265, "{\"layout\":2}") + 265).getJSONObject("display").getInt("layout"));
		assertEquals(1, rsp(ga, mgr.groupCall(272, "{\"record\":1}") + 272).getInt("recordStatus"));
		assertEquals(1, rsp(ga, mgr.groupCall(273, "{}") + 273).getInt("recordStatus"));
		assertEquals("mp4", rsp(ga, mgr.groupCall(274, "{\"format\":\"mp4\"}") + 274).getJSONObject("recordMedia").getString("format"));
		assertEquals(grpid, rsp(ga, mgr.groupCall(264, null) + 264).getJSONArray("gvcList").getJSONObject(0).getString("callId"));
	}

	@Test
	public void joinByGroupId() throws Exception {
		createGroup();
		Recorder rd = new Recorder(), gd = new Recorder();
		GroupMgr d = member(newUser("dave"), rd, gd);
		String join = new JSONObject().put("grpid", grpid).put("gvcpassword", "kong").put("gvccreator", false).toString();
		assertEquals(0, d.groupCall(263, join));
		assertEquals(0, rsp(gd, 263).getInt("code"));
		await("dave called into the group", () -> gd.has("create"));
		assertEquals(grpid, new JSONObject(gd.call.info()).getString("grpid"));
	}

	@Test
	public void closeEndsEveryMembersCallAndAllowsANewGroup() throws Exception {
		createGroup();
		assertEquals(0, rsp(ga, mgr.groupCall(262, null) + 262).getInt("code"));
		await("calls ended", () -> ga.has("disconnected:200") && gb.has("disconnected:200"));
		assertEquals(0, mgr.groupCall(257, new JSONObject().put("gvcname", "again").put("gvcinviteeList", b).toString()));
		assertEquals(0, rsp(ga, 257).getInt("code"));
	}

	@Test
	public void localFiles() throws Exception {
		mgr = member(newUser("alice"), ra, ga);
		String id = rsp(ga, mgr.groupCall(275, "{\"fileName\":\"talk.mp4\"}") + 275).getString("fileId");
		assertEquals(1, rsp(ga, mgr.groupCall(276, "{\"fileId\":\"" + id + "\",\"play\":1}") + 276).getJSONObject("file").getInt("play"));
		assertEquals("talk.mp4", rsp(ga, mgr.groupCall(277, "{\"fileId\":\"" + id + "\"}") + 277).getJSONObject("file").getString("fileName"));
	}

	@Test
	public void ruleChecks() throws Exception {
		// Checks the requests refused before any group exists, then, after createGroup has
		// replaced mgr with alice's manager, the requests refused once she has a group.
		mgr = member(newUser("erin"), new Recorder(), new Recorder());
		assertEquals(-1, mgr.groupCall(258, null));
		assertEquals(-1, mgr.groupCall(262, null));
		assertEquals(-1, mgr.groupCall(272, "{}"));
		createGroup();
		assertEquals(-1, mgr.groupCall(257, "{}"));
		assertEquals(-1, mgr.groupCall(263, "{}"));
	}

	@Test
	public void secondLoginIsPushedToTheFirst() throws Exception {
		String user = newUser("frank");
		member(user, ra, ga);
		// Asking for another token for the same user is expected to make the first signed-in
		// device report state -1501.
		token(user);
		await("multiLogin", () -> ra.has("state:-1501"));
	}
}
