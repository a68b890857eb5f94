/*
 * Connects the app to the SDK service and hands out devices built on it. initialize only starts an
 * asynchronous bind. The connection callback later stores the SdkEnv proxy and reports onInit(0),
 * or clears it and reports onInit(-1) when the service goes away. isInitialized and createDevice
 * depend on that stored proxy, so createDevice returns null until the connection callback has run.
 * release unbinds and clears all state.
 */
package rtc.sdk.aidl.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

public class RtcClientImpl implements RtcClient {

	Context mCtx = null;

	ClientListener mListener;

	SdkEnv mSdk;

	@Override
	public int initialize(Context inContext, ClientListener inListener) {
		mCtx = inContext;
		mListener = inListener;

		Intent intent = new Intent(inContext, SdkService.class);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		inContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// 1 only means the bind was requested; readiness is signalled later through onInit.
		return 1;
	}

	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the proxy makes isInitialized false, so createDevice returns null after the
			// service is lost.
			mSdk = null;
			if (mListener != null) {
				mListener.onInit(-1);
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mSdk = SdkEnv.Stub.asInterface(service);
			if (mListener != null) {
				mListener.onInit(0);
			}
		}
	};

	@Override
	public boolean isInitialized() {
		return mSdk != null;
	}

	@Override
	public void release() {
		if (mCtx != null) {
			// The unbind must use the same connection object that was passed to bindService.
			mCtx.unbindService(mConnection);

		}
		mSdk = null;
		mCtx = null;
		mListener = null;
	}

	@Override
	public Device createDevice(String parameters, DeviceListener inListener) {
		DeviceImpl impl = null;

		if (!isInitialized())
			return impl;

		try {
			// Each call creates a new account on the service, which the DeviceImpl constructor
			// then registers.
			impl = new DeviceImpl(mSdk.createAccount(), parameters, inListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return impl;
	}

	@Override
	public void enableLog(String sFile) {

	}

	@Override
	public int enableSpeaker(AudioManager mAudioManager, Boolean isSpeakerOn) {
		return 0;
	}

	@Override
	public boolean isHighResolutionSupported() {
		return false;
	}

	@Override
	public void setVideoAttr(int attr) {

	}

	@Override
	public void setAudioCodec(int codec) {

	}

	@Override
	public void setVideoAdapt(int adapt) {

	}

	@Override
	public void setVideoCodec(int codec) {

	}

	@Override
	public int getAudioCodec() {
		return 0;
	}

	@Override
	public int getVideoCodec() {
		return 0;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

}
