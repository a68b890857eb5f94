// Stand-in for the native SIP/WebRTC engine's call (libjni), which can't be had here: a call of the
// in-process network (SipNetwork). RtcCall.SipCall subclasses it; the callbacks come on the engine's thread.
package jni.sip;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	private static final String[] STATES = { "ringing", "up", "closed" };
	private final SipNetwork.Session mSession;
	private final boolean mCaller;
	private final JSONObject mMedia = new JSONObject();
	private FileWriter mRecord;
	/** Kept by the SDK on an incoming call: the offered call type, caller's address and call info. */
	public int mCallType;
	public String mRemoteUri, mCallInfo;

	/** Binds to an incoming call offered to an account of this JVM (onNewCall, onNewCallEx). */
	public Call(int callID) {
		mCaller = false;
		mSession = SipNetwork.bind(callID, this);
	}

	/** Places a call from the account accID: the callee gets onNewCall and this call onRing, or this call onFail. */
	public Call(int accID, String remoteUri, String callInfo, int callType) {
		mCaller = true;
		mSession = SipNetwork.place(this, accID, remoteUri, callInfo, callType);
	}

	public int accept(int type) { return SipNetwork.accept(mSession, this, type); }
	public int hangup() { return SipNetwork.end(mSession, !mCaller); }

	/** uri (of the peer), callid, t (call type), state, isclr, and the media settings made on this call. */
	public synchronized JSONObject info() {
		JSONObject o = new JSONObject();
		SipNetwork.Session s = mSession;
		try {
			for (Iterator<String> k = mMedia.keys(); k.hasNext();) {
				String key = k.next();
				o.put(key, mMedia.get(key));
			}
			if (s == null)
				return o.put("uri", "").put("state", STATES[SipNetwork.CLOSED]);
			o.put("uri", mCaller ? s.toUri : s.fromUri).put("callid", String.valueOf(s.id)).put("isclr", mCaller ? 1 : 0)
				.put("t", s.state == SipNetwork.UP ? Math.min(s.type, s.accepted) : s.type).put("state", STATES[s.state]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	public int sendDtmf(char digit) {
		boolean ok = isUp() && "0123456789*#ABCD".indexOf(digit) >= 0;
		JniLib.log("dtmf " + digit + (ok ? "" : " refused"));
		return ok ? 0 : -1;
	}

	/** Writes the remote picture, a PGM image of the video size, to the path. */
	public int takeRemotePicture(String path) {
		JSONObject v = JniLib.video();
		int w = v.optInt("w", 640), h = v.optInt("h", 480);
		if (!isUp())
			return -1;
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(("P5\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
			out.write(new byte[w * h]);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Writes the call's record to the path: a header line, then the call's statistics until stopped. */
	public synchronized int callRecordStart(String path) {
		callRecordStop();
		try {
			if (!isUp())
				return -1;
			mRecord = new FileWriter(path);
			record("RTCREC 1 " + info());
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Closes the record file. */
	public synchronized int callRecordStop() {
		FileWriter rec = mRecord;
		mRecord = null;
		try {
			if (rec != null)
				rec.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rec == null ? -1 : 0;
	}

	synchronized void record(String line) {
		try {
			if (mRecord != null)
				mRecord.append(line).append('\n').flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** What this end sends of audio (32 kb/s unless muted) and filling. */
	int audioKbps() { return (media("mute") != 0 ? 0 : 32) + media("fill"); }

	public int muteMic(int on) { return set("mute", on); }
	public int buildVideo(Object view) { return view == null ? -1 : set("view", 1); }
	public int fillSend(int kbps) { return kbps < 0 ? -1 : set("fill", kbps); }
	public int setCameraAngle(int angle) { return set("angle", angle); }
	public int selectCamera(int camera) { return set("camera", camera); }

	public int ctbriVideoProcessing(int balanceArg, int deNoiseLevel, int colorEnhance) {
		return set("balance", balanceArg) | set("denoise", deNoiseLevel) | set("color", colorEnhance);
	}

	private synchronized int media(String key) { return mMedia.optInt(key); }

	private synchronized int set(String key, int val) {
		try {
			mMedia.put(key, val);
		} catch (JSONException e) {
			return -1;
		}
		return mSession == null ? -1 : 0;
	}

	private boolean isUp() { return mSession != null && mSession.state == SipNetwork.UP; }

	protected int onRing() { return 0; }
	protected int onAccept() { return 0; }
	protected int onClose() { return 0; }
	protected int onFail(int nStatus, String desp) { return 0; }
	protected int onVideo() { return 0; }
	protected int onNetStatus(int nType, String info) { return 0; }
}
