/*
 * Adapts a remote SdkCall binder to the Connection interface. The constructor registers a
 * CallNotify stub with the call, and that stub turns ring, accept, close and fail events into
 * ConnectionListener callbacks. Control calls such as accept, DTMF digits, mute and info are
 * forwarded to the SdkCall; any RemoteException is printed and swallowed. After disconnect
 * releases the call and clears mSdk, every forwarding method does nothing.
 */
package rtc.sdk.aidl.clt;

import android.content.Context;
import android.os.RemoteException;

import rtc.sdk.aidl.CallNotify;
import rtc.sdk.aidl.SdkCall;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;

public class ConnectionImpl implements Connection {

	SdkCall mSdk;
	ConnectionListener mListener;

	public ConnectionImpl(SdkCall call, ConnectionListener inListener) {
		mSdk = call;
		mListener = inListener;
		try {
			// mNotify is already built here because field initializers run before the constructor
			// body. If registration throws, the object stays usable but gets no events.
			call.setNotify(mNotify);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each callback reads mListener when the event arrives, so setIncomingListener or ignore
	 * changes where later events go, and a null listener drops them.
	 */
	CallNotify.Stub mNotify = new CallNotify.Stub() {

		@Override
		public void onRing() throws RemoteException {
			if (mListener != null) {
				mListener.onConnecting();
			}
		}

		@Override
		public void onAccept() throws RemoteException {
			if (mListener != null) {
				mListener.onConnected();
			}
		}

		@Override
		public void onClose() throws RemoteException {
			// a normal close is reported as status 200
			if (mListener != null) {
				mListener.onDisconnected(200);
			}
		}

		@Override
		public void onFail(int nStatus) throws RemoteException {
			// Failures use the same onDisconnected callback as a normal close, so listeners can
			// tell them apart only by the status value.
			if (mListener != null) {
				mListener.onDisconnected(nStatus);
			}
		}

	};

	@Override
	public void setIncomingListener(ConnectionListener inListener) {
		mListener = inListener;
	}

	@Override
	public void accept(int callType) {
		if (mSdk != null) {
			try {
				mSdk.accept(callType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void ignore() {
		// Only stops event delivery; the call is not released and still responds to accept or
		// disconnect.
		mListener = null;
	}

	@Override
	public void reject() {
		// Rejecting is the same as hanging up: the remote call is released.
		disconnect();
	}

	@Override
	public void disconnect() {
		if (mSdk != null) {
			try {
				mSdk.release();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Cleared even when release threw, so a second disconnect and all later forwarding
			// calls do nothing.
			mSdk = null;
		}
	}

	@Override
	public void sendDigits(char inDigits) {
		if (mSdk != null) {
			try {
				mSdk.sendDTMF(inDigits);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setMuted(Boolean muted) {
		if (mSdk != null) {
			try {
				// The binder takes an int flag: true becomes 1 and false becomes 0.
				mSdk.muteMic(muted ? 1 : 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public long getCallDuration() {
		return 0;
	}

	@Override
	public String info() {
		if (mSdk != null) {
			try {
				return mSdk.getInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Returned both after disconnect and when the remote call throws.
		return null;
	}

	@Override
	public void buildVideo(Object remoteView) {
	}

	@Override
	public Object createVideoView(boolean isLocal, Context ctx, boolean bOpenGL) {
		return null;
	}

	@Override
	public Object createVideoPreviewView(Context ctx) {
		return null;
	}

	@Override
	public void setCamera(int cameraIndex) {

	}

	@Override
	public void ctbriVideoProcessing(int balanceArg, int deNoiseLevel,
			int colorEnhance) {

	}

	@Override
	public void resetVideoViews() {

	}

	@Override
	public int takeRemotePicture(String path) {
		return 0;
	}

	@Override
	public int fillSend(int nFill) {
		return 0;
	}

	@Override
	public int setCameraAngle(int nAIndex) {
		return 0;
	}

	@Override
	public int callRecordStart(String path) {
		return 0;
	}

	@Override
	public int callRecordStop() {
		return 0;
	}
}
