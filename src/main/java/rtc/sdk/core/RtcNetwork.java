/*
 * Watches connectivity broadcasts and, on each one, calls update on every registered Observer with
 * this instance as the source. The observer set is static and shared by all instances, so
 * listeners can be added before initCurrentNetwork and are notified by whichever instance is
 * registered. getType asks ConnectivityManager for the active network.
 */
package rtc.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 网络状态：跟随系统的网络变化广播，并通知所有账号
 */
public class RtcNetwork extends Observable {
	/**
	 * A copy-on-write set lets observers be added or removed while a notification loop runs, and
	 * it ignores duplicates.
	 */
	private static final CopyOnWriteArraySet<Observer> sListeners = new CopyOnWriteArraySet<Observer>();
	private Context mCtx = null;
	private ConnectivityManager mConn = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (Observer o : sListeners)
				o.update(RtcNetwork.this, null);
		}
	};

	public void initCurrentNetwork(Context ctx) {
		mCtx = ctx;
		mConn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getType returns -1 until this has run, because mConn is still null.
		ctx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** -1：无网络；否则为当前网络类型 */
	public int getType() {
		NetworkInfo info = mConn == null ? null : mConn.getActiveNetworkInfo();
		// A network that exists but is not connected also counts as no network.
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}

	public void release() {
		// The null check makes a release before initCurrentNetwork, or a second release, do
		// nothing.
		if (mCtx != null)
			mCtx.unregisterReceiver(mReceiver);
		mCtx = null;
	}

	public static void AddListener(Observer o) {
		sListeners.add(o);
	}

	public static void DelListener(Observer o) {
		sListeners.remove(o);
	}
}
