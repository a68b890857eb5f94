/*
 * Bridges an RtcAccount to a Binder interface. The SdkAcc stub forwards remote requests (register,
 * release, new call, hang up all, group call) to the inherited account methods. mDLListener and
 * mGVListener send account and group-call events back through the AccNotify set by setNotify.
 * Calls cross the boundary as the mStub of SdkCallImpl. initListeners must run before any event
 * can be forwarded.
 */
package rtc.sdk.impl;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.core.RtcAccount;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;

public class SdkAccImpl extends RtcAccount {
	/**
	 * Remote callback target; null until setNotify and again after release, so every listener
	 * checks it before forwarding.
	 */
	AccNotify mApp = null;
	SdkAcc.Stub mStub = new SdkAcc.Stub() {
		@Override
		public boolean registerFull(String config) throws RemoteException {
			// Always reports true; whatever initAccount does with a bad config is not passed back.
			SdkAccImpl.this.initAccount(config);
			return true;
		}

		@Override
		public void release() throws RemoteException {
			SdkAccImpl.this.release();
			// Clearing both fields after release makes later events and stub uses drop silently
			// instead of reaching the released account.
			mApp = null;
			mStub = null;
		}

		@Override
		public void setNotify(AccNotify acc) throws RemoteException {
			mApp = acc;
		}

		@Override
		public SdkCall newCall(String uri) throws RemoteException {

			SdkCallImpl call;
			// No local listener is given; the caller tracks the call through the returned stub.
			call = (SdkCallImpl) SdkAccImpl.this.connect(uri, null);
			return call.mStub;
		}

		@Override
		public void hangupAll() throws RemoteException {
			SdkAccImpl.this.disConnectAll();
		}

		@Override
		public void optGroupCall(int action, String params) throws RemoteException {

			mRest.groupCall(action, params);
		}
	};

	@Override
	protected SdkCallImpl createCallObj() {
		return new SdkCallImpl();
	}

	// 初始化相关信息
	public void initListeners() {
		setDeviceListener(mDLListener);
		mRest.setGroupCallListener(mGVListener);
	}

	DeviceListener mDLListener = new DeviceListener() {
		@Override
		public void onDeviceStateChanged(int status) {
			if (mApp != null) {
				try {
					// The status is sent with an empty reason and a fixed code of 200.
					mApp.onRegister(status, "", 200);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onSendIm(int status) {
			if (mApp != null) {
				try {
					mApp.onSendIm(status);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onQueryStatus(int status, String params) {
		}

		@Override
		public void onNewCall(Connection call) {
			if (mApp != null) {
				try {
					SdkCallImpl aidl = (SdkCallImpl) call;
					mApp.onNewCall(aidl.mStub);
				} catch (RemoteException e) {
					e.printStackTrace();
					// An incoming call the remote side was not told about, either here or below
					// with no callback, is disconnected rather than left open.
					call.disconnect();
				}
			} else {
				call.disconnect();
			}
		}

		@Override
		public void onReceiveIm(String tar, String mimetype, String body) {
			if (mApp != null) {
				try {
					mApp.onReceiveIm(tar, mimetype, body);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	GroupCallListener mGVListener = new GroupCallListener() {
		@Override
		public void onResponse(int action, String params) {
			if (mApp != null) {
				try {
					mApp.onRspGroupCall(action, params);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCreate(Connection call) {
			// Unlike onNewCall, a group call with no callback set is left connected.
			if (mApp != null) {
				try {
					SdkCallImpl aidl = (SdkCallImpl) call;
					mApp.onGroupCall(aidl.mStub);
				} catch (RemoteException e) {
					e.printStackTrace();
					call.disconnect();
				}
			}
		}

		@Override
		public void onNotify(String info) {
			if (mApp != null) {
				try {
					mApp.onNtyGroupCall(info);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
