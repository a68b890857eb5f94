// Stand-in for the native SIP/WebRTC engine's account (libjni), which can't be had here: an account of the
// in-process network (SipNetwork). RtcAccount subclasses it; the callbacks come on the engine's thread.
package jni.sip;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
	private final int mObjID = SipNetwork.newId();
	private volatile JSONObject mConf;
	/** The registered address, e.g. "1-alice_123~Phone". */
	volatile String uri = "";

	/** Registers with acc.uri and acc.pwd; answers onRegister (200, or 403 when one of them is empty). */
	public boolean registerFull(String json) {
		try {
			mConf = new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			return false;
		}
		refresh();
		return true;
	}

	public void refresh() {
		JSONObject conf = mConf;
		if (conf != null)
			SipNetwork.register(this, conf.optString("acc.uri"), conf.optString("acc.pwd"));
	}

	/** Unregisters; the account's calls end. */
	public void release() {
		if (mConf != null) {
			mConf = null;
			SipNetwork.unregister(this);
		}
	}

	public int getObjID() {
		return mObjID;
	}

	/** Answers OnSendIm: 200 delivered, 404 nobody answers to the address, 403 this account is not registered. */
	public int sendIm(String to, String mime, String content) {
		return SipNetwork.message(this, to, mime, content);
	}

	protected int onRegister(int nStatus, String desp, int expire) { return 0; }
	protected int OnSendIm(int nStatus) { return 0; }
	protected int OnReceiveIm(String from, String mime, String content) { return 0; }
	protected int onNewCall(int callID, String remoteUri, String callInfo, int callType) { return 0; }
	protected int onDelCall(int callID) { return 0; }
	protected int onNewCallEx(int callID, String infos, int callType) { return 0; }
	protected int onNotifyMsg(int nStatus, String infos) { return 0; }
}
