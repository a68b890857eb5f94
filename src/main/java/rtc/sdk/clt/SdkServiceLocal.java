/*
 * Android service that owns the native SDK's lifetime. onCreate loads the media functions and
 * initializes the native library, onDestroy tears both down, and onBind returns null so no client
 * can bind.
 */
package rtc.sdk.clt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jni.media.RtcMediaJava;
import jni.sip.JniLib;

import rtc.sdk.common.SdkSettings;

public class SdkServiceLocal extends Service {

	RtcMediaJava mWebrtc = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initSDK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroySDK();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void initSDK() {
		mWebrtc = new RtcMediaJava(this);
		mWebrtc.LoadFuncs(JniLib.MediaTable());
		JniLib.Init(SdkSettings.getEnvSetting());
	}

	/**
	 * Reverses initSDK: the native library is uninitialized first, then the media object is
	 * released.
	 */
	void destroySDK() {
		JniLib.Uninit();
		mWebrtc.Release();
		mWebrtc = null;
	}

}
