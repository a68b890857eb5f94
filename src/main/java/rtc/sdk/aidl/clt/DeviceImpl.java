/*
 * Wraps a remote account as a device: the constructor attaches a notify binder to the account and
 * then registers it with the given parameters. The binder forwards register results, incoming
 * calls and message results to the device listener, and group-call events to the group-call
 * listener. Outgoing calls and group operations go through the same account object, and the device
 * serves as its own group manager. A remote failure is printed and reported as a null connection
 * or -1.
 */
package rtc.sdk.aidl.clt;

import android.os.RemoteException;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

public class DeviceImpl implements Device, GroupMgr {

	DeviceListener mListener = null;

	SdkAcc mSdk = null;

	public DeviceImpl(SdkAcc acc, String parameters, DeviceListener cb)
			throws RemoteException {
		mListener = cb;
		mSdk = acc;

		// mNotify is a field initializer, so it already exists when the constructor body runs; it
		// is attached before registerFull so that events from registration have a receiver.
		acc.setNotify(mNotify);
		acc.registerFull(parameters);
	}

	AccNotify.Stub mNotify = new AccNotify.Stub() {

		@Override
		public void onRegister(int nStatus, String desp, int expire)
				throws RemoteException {
			// Only the status is passed on; desp and expire are dropped.
			if (mListener != null)
				mListener.onDeviceStateChanged(nStatus);
		}

		@Override
		public void onNewCall(SdkCall call) throws RemoteException {
			// The incoming call is wrapped with no connection listener; the device listener takes
			// it over.
			if (mListener != null)
				mListener.onNewCall(new ConnectionImpl(call, null));
			else
			{
				// nobody to take the call: drop it
				call.hangup();
				call.release();
			}
		}

		@Override
		public void onRspGroupCall(int action, String parameters)
				throws RemoteException {
			if (mGVListener != null)
				mGVListener.onResponse(action, parameters);
		}

		public void onSendIm(int nStatus) throws RemoteException {
			if (mListener != null)
				mListener.onSendIm(nStatus);
		}

		public void onReceiveIm(String from, String mime, String content)
				throws RemoteException {
			if (mListener != null)
				mListener.onReceiveIm(from, mime, content);
		}

		@Override
		public void onGroupCall(SdkCall call) throws RemoteException {
			if (mGVListener != null)
				mGVListener.onCreate(new ConnectionImpl(call, null));
			else
				call.hangup();
		}

		@Override
		public void onNtyGroupCall(String parameters) throws RemoteException {
			if (mGVListener != null)
				mGVListener.onNotify(parameters);

		}

	};

	@Override
	public void release() {
		// A RemoteException from disConnectAll skips the account release.
		if (mSdk != null) {
			try {
				disConnectAll();
				mSdk.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDeviceListener(DeviceListener inListener) {
		mListener = inListener;
	}

	@Override
	public Connection connect(String parameters, ConnectionListener inListener) {
		Connection c = null;
		if (mSdk != null) {
			try {
				// Returns null when there is no account or newCall throws.
				c = new ConnectionImpl(mSdk.newCall(parameters), inListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return c;
	}

	@Override
	public GroupMgr getGroup() {
		return this;
	}

	@Override
	public int sendIm(String to, String mime, String content) {
		return 0;
	}

	@Override
	public int queryStatus(String parameters) {
		return 0;
	}

	@Override
	public int groupCall(int action, String parameters) {
		// Returns 0 as soon as the request is sent; the outcome arrives later through
		// onRspGroupCall.
		if (mSdk != null) {
			try {
				mSdk.optGroupCall(action, parameters);
				return 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Read by the mNotify callbacks; while null, group responses and notices are dropped and
	 * incoming group calls are hung up.
	 */
	GroupCallListener mGVListener = null;

	@Override
	public void setGroupCallListener(GroupCallListener inListener) {
		mGVListener = inListener;

	}

	@Override
	public void disConnectAll() {

	}

}
