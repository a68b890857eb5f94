/*
 * Hosts the SDK as an Android service. Creation sets up the network monitor, loads the native
 * media and SIP layers and arms a repeating wake-up alarm that sends a start intent back to this
 * service. Clients bind to get an SdkEnv stub whose createAccount hands out new account stubs. A
 * bind counter tracks clients, and when the last one unbinds after the service was also started,
 * the service stops itself. onDestroy cancels the alarm and tears down the native layer.
 */
package rtc.sdk.impl;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import jni.media.RtcMediaJava;
import jni.sip.JniLib;
import jni.util.Utils;

import rtc.sdk.aidl.SdkAcc;
import rtc.sdk.aidl.SdkEnv;
import rtc.sdk.common.SdkSettings;
import rtc.sdk.core.RtcNetwork;

public class SdkService extends Service {
	RtcMediaJava mWebrtc = null;
	public PowerManager pm;
	public PowerManager.WakeLock wakeLock;		
	RtcNetwork mNetwork= new RtcNetwork();
	private String LOGTAG = "SdkService";
	public KeyguardManager mKeyguardManager = null; 
	public KeyguardManager.KeyguardLock mKeyguardLock = null;
	
	private AlarmManager reLoginAlarm = null;
	
	private PendingIntent reLoginPI = null;
	
	private int bindCount = 0;
	
	boolean bStart = false;
			
	/**
	 * Alarm period in milliseconds: 3 * 60 * 1000 = 180000, which is three minutes.
	 */
	private final int WRITE_LOG_TIME = 3 * 60 * 1000;

	private SdkEnv.Stub mSdk = new SdkEnv.Stub() {

		@Override
		public SdkAcc createAccount() throws RemoteException {
			SdkAccImpl acc = new SdkAccImpl();
			acc.initListeners();
			return acc.mStub;
		}
	};

	public SdkService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNetwork.initCurrentNetwork( this );
		initSDK();
		startAlarmMgr();
	}
	
	@Override
	public void onStart(Intent intent,int start_id)
	{
		super.onStart(intent, start_id);
		Utils.PrintLog(Log.WARN, LOGTAG, "AlarmMgr startId:" + start_id);
		bStart = true;
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		bindCount++;
		Utils.PrintLog(Log.WARN, LOGTAG, "onRebind bindCount:" + bindCount);
		startAlarmMgr();
		super.onRebind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		bindCount--;
		Utils.PrintLog(Log.WARN, LOGTAG, "onUnbind: " + bindCount + "bStart:" + bStart);
		// A started service must be stopped explicitly, while a service that is only bound ends
		// when its last client unbinds.
		if( bindCount == 0 && bStart )
		{
			Intent intent1 = new Intent( this, SdkService.class );
			stopService(intent1);
		}
		
		return super.onUnbind(intent);
	}
	
	private void startAlarmMgr()
	{
		Utils.PrintLog(Log.WARN, LOGTAG, "startAlarmMgr");
		// The PendingIntent and AlarmManager are created once. Later calls from onRebind re-arm
		// the same PendingIntent, which replaces the earlier schedule instead of adding a second
		// alarm.
		if( reLoginAlarm == null )
		{
			Intent intent= new Intent(this, SdkService.class);

			reLoginPI = PendingIntent.getService (this, 0, intent, 0);
			reLoginAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		}
		reLoginAlarm.setRepeating (AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, WRITE_LOG_TIME, reLoginPI);
	}
	
	public void stopAlarmMgr()
	{
		if( reLoginAlarm != null )
		{
			reLoginAlarm.cancel( reLoginPI );
		}
		// Nulled so that the next startAlarmMgr builds a fresh PendingIntent.
		reLoginAlarm = null;
		reLoginPI = null;
	}

	@Override
	public void onDestroy() {
		Utils.PrintLog(Log.WARN, LOGTAG, "onDestroy");
		stopAlarmMgr();
		destroySDK();
		mNetwork.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		bindCount++;
		return mSdk;
	}

	void initSDK() {		
		
		  mWebrtc = new RtcMediaJava( this );	
		  mWebrtc.LoadFuncs(JniLib.MediaTable());		  
		  JniLib.Init(SdkSettings.getEnvSetting());
	}

	void destroySDK() {
	  
		// Runs in the reverse order of initSDK: the SIP layer is uninitialised before the media
		// bridge is released.
		JniLib.Uninit();
		mWebrtc.Release();
		mWebrtc = null;
		
	}

}
