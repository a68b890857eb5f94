/*
 * Connects a native RtcCall to a remote client over binder. The SdkCall stub forwards the client's
 * accept, hangup, DTMF and mute requests to the call, and the connection callbacks report ringing,
 * acceptance and failure back through the registered CallNotify. When no notifier is set or the
 * remote call throws, the ringing and connected events end the call instead.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.core.RtcCall;
import rtc.sdk.iface.ConnectionListener;

public class SdkCallImpl extends RtcCall implements ConnectionListener {
	CallNotify mApp = null;
	public SdkCall.Stub mStub = new SdkCall.Stub() {

		@Override
		public void setNotify(CallNotify call) throws RemoteException {
			mApp = call;
		}

		@Override
		public int accept(int type) throws RemoteException {
			SdkCallImpl.this.accept(type);
			return 0;
		}

		@Override
		public void hangup() throws RemoteException {
			SdkCallImpl.this.disconnect();
		}

		@Override
		public void release() throws RemoteException {
			// Hangs up first, then drops the notifier so that later callbacks find none and report
			// nothing back.
			hangup();
			mApp = null;
		}

		@Override
		public String getInfo() throws RemoteException {
			return SdkCallImpl.this.info();
		}

		@Override
		public void sendDTMF(int dtmf) throws RemoteException {
			// The int code is narrowed to a char, so 49 is sent as the digit '1'.
			SdkCallImpl.this.sendDigits((char) dtmf);
		}

		@Override
		public void muteMic(int onoff) throws RemoteException {
			SdkCallImpl.this.setMuted(onoff != 0);
		}

	};

	public SdkCallImpl() {
		super.setIncomingListener(this);
	}

	@Override
	public void onConnecting() {
		if (mApp != null) {
			try {
				mApp.onRing();
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.disconnect();
	}

	@Override
	public void onConnected() {
		if (mApp != null) {
			try {
				mApp.onAccept();
				return;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.disconnect();
	}

	@Override
	public void onDisconnected(int reason) {
		if (mApp != null) {
			try {
				mApp.onFail(reason);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Cleared after reporting, so a second disconnect event is not delivered to the
			// client.
			mApp = null;
		}
	}

	@Override
	public void onVideo() {
	}

	@Override
	public void onNetStatus(int loss, String delay) {
	}

}
