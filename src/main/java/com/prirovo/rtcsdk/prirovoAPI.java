/*
 * Lets an APICloud page drive the RTC SDK. jsmethod_init creates the client, fetches a capability
 * token on a background thread, and posts device creation to the main thread. The call, accept and
 * hangup methods then act on one static current call. CallListener serves both outgoing and
 * incoming calls; it reports call states to the page and places video views into the page's
 * window. All session state is static and shared, and reports go through the context stored by
 * init, so init must run before any other page method.
 */
package com.prirovo.rtcsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.clt.RtcClientImpl;
import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcRules;
import rtc.sdk.iface.Connection;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;

/**
 * APICloud 模块：页面通过 jsmethod_* 使用 RTC SDK 登录、呼叫、接听、挂断。
 */
public class prirovoAPI extends UZModule {
    /**
     * This context comes from init and receives every device and call report for the whole
     * session.
     */
    static UZModuleContext upgateGlobalStatus;
    /**
     * This is the context of the latest call, accept or hangup; it receives "OK:NORMAL" once the
     * views have been removed after a disconnect.
     */
    static UZModuleContext updateCallStatus;
    /**
     * Set by an outgoing connect or by onNewCall, and cleared by onDisconnected; a runnable that
     * finds it null does nothing.
     */
    static Connection mCall;
    /**
     * Device creation and every view change are posted to this main-looper handler.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    static View mvLocal;
    static View mvRemote;
    /**
     * Points at the most recently constructed module; the static CallListener uses it to insert
     * and remove views.
     */
    static prirovoAPI instance;
    /**
     * The local video frame: left and top offsets and width and height. It starts at 240 by 320 in
     * the top-left corner, and readFrames overwrites only the keys it is given.
     */
    static int x1 = 0, y1 = 0, w1 = 240, h1 = 320;
    /**
     * The remote video frame, which starts at 480 by 640 in the top-left corner.
     */
    static int x2 = 0, y2 = 0, w2 = 480, h2 = 640;

    RtcClientImpl mClient;
    Device mDevice;

    public prirovoAPI(UZWebView webView) {
        super(webView);
        instance = this;
    }

    /** init({user}): 初始化 SDK，获取能力令牌并登录 */
    public void jsmethod_init(UZModuleContext ctx) {
        // The context is stored before the user check, so even a rejected init replaces the
        // session's report target.
        upgateGlobalStatus = ctx;
        final String user = ctx.optString("user");
        if (user.isEmpty()) {
            ctx.success("ERROR:init needs a user", false, false);
            return;
        }
        mClient = new RtcClientImpl();
        // A result of 0 means the client started. The token request is network I/O, so it runs on
        // a new thread instead of inside this callback.
        mClient.initialize(getContext(), result -> {
            upgateGlobalStatus.success("ClientListener:onInit,result=" + result, false, false);
            if (result == 0) {
                new Thread(() -> signIn(user)).start();
            }
        });
    }

    private void signIn(String user) {
        HttpManager http = HttpManager.getInstance();
        // The token is requested for the platform account user_appid; for example, user "alice"
        // with app id "A" gives "alice_A".
        JSONObject req = http.CreateTokenJson(0, RtcRules.userApp2Rtc(user, RtcHttpClient.APPLICATIONID),
                RtcHttpClient.grantedCapabiltyID, "");
        HttpResult ret = http.getCapabilityToken(req, RtcHttpClient.APPLICATIONID, RtcHttpClient.APP_Key);
        // On a nonzero status only the code is reported. No device is created, so a later
        // jsmethod_call replies "ERROR:call failed".
        if (ret.getStatus() != 0) {
            upgateGlobalStatus.success("getCapabilityToken:code=" + ret.getStatus(), false, false);
            return;
        }
        try {
            // The device signs in with the app id and the plain user name, and uses the capability
            // token as its password.
            String params = new JSONObject().put("acc.appid", RtcHttpClient.APPLICATIONID).put("acc.user", user)
                    .put("acc.pwd", ((JSONObject) ret.getObject()).getString("capabilityToken")).toString();
            // mDevice is assigned on the main thread, so a call that arrives before this runnable
            // runs still sees null.
            mHandler.post(() -> mDevice = mClient.createDevice(params, mDeviceListener));
        } catch (JSONException e) {
            upgateGlobalStatus.success("getCapabilityToken:" + e.getMessage(), false, false);
        }
    }

    DeviceListener mDeviceListener = new DeviceListener() {
        @Override
        public void onDeviceStateChanged(int status) {
            upgateGlobalStatus.success("DeviceListener:onDeviceStateChanged,result=" + status, false, false);
        }

        @Override
        public void onNewCall(Connection call) {
            // An incoming call replaces the current call and gets its own CallListener, so accept,
            // video and disconnect work the same as for outgoing calls.
            mCall = call;
            call.setIncomingListener(new CallListener());
            upgateGlobalStatus.success("DeviceListener:onNewCall,call=" + call.info(), false, false);
        }

        @Override
        public void onSendIm(int status) {
        }

        @Override
        public void onQueryStatus(int status, String params) {
        }

        @Override
        public void onReceiveIm(String from, String mime, String content) {
        }
    };

    /** call({user, type, local:{x,y,w,h}, remote:{x,y,w,h}}): 呼叫对方 */
    public void jsmethod_call(UZModuleContext ctx) throws JSONException {
        // Frames are read before connecting, so the views created on the first video event use
        // this call's sizes.
        updateCallStatus = ctx;
        readFrames(ctx);
        // Builds the SIP uri with terminal type Any. For example, UEAPPID "1", user "bob" and app
        // id "A" give "1-bob_A~Any". The call type defaults to 2, which the constants describe as
        // audio and video.
        String params = new JSONObject().put("uri", RtcRules.userApp2Rtc_new(ctx.optString("user"),
                RtcHttpClient.APPLICATIONID, RtcConst.UEType_Any)).put("t", ctx.optInt("type", 2)).toString();
        // Without a device there is no call, and the page gets "ERROR:call failed" instead of
        // "OK:CALLING".
        mCall = mDevice == null ? null : mDevice.connect(params, new CallListener());
        ctx.success(mCall == null ? "ERROR:call failed" : "OK:CALLING", false, false);
    }

    /** accept({type, local, remote}): 接听来电 */
    public void jsmethod_accept(UZModuleContext ctx) {
        // Accept sends no reply of its own. Without a current call it only records the context and
        // the frames.
        updateCallStatus = ctx;
        readFrames(ctx);
        if (mCall != null) {
            mCall.accept(ctx.optInt("type", 2));
        }
    }

    /** hangup(): 挂断 */
    public void jsmethod_hangup(UZModuleContext ctx) {
        // Hangup disconnects and then runs onDisconnected(0) itself, so the page gets the
        // disconnect report and "OK:NORMAL" without waiting for the SDK. With no current call
        // nothing is reported.
        updateCallStatus = ctx;
        if (mCall != null) {
            mCall.disconnect();
            new CallListener().onDisconnected(0);
        }
    }

    /**
     * A missing key keeps the previous value, so frames carry over from one call to the next. For
     * example, {"local":{"w":120}} sets only w1 to 120.
     */
    private static void readFrames(UZModuleContext ctx) {
        JSONObject l = ctx.optJSONObject("local");
        JSONObject r = ctx.optJSONObject("remote");
        if (l != null) {
            x1 = l.optInt("x", x1); y1 = l.optInt("y", y1); w1 = l.optInt("w", w1); h1 = l.optInt("h", h1);
        }
        if (r != null) {
            x2 = r.optInt("x", x2); y2 = r.optInt("y", y2); w2 = r.optInt("w", w2); h2 = r.optInt("h", h2);
        }
    }

    /**
     * The view is sized w by h and positioned by its left and top margins inside the
     * RelativeLayout.
     */
    private static RelativeLayout.LayoutParams frame(int x, int y, int w, int h) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }

    /** 创建本地与远端视频窗口并放入页面所在窗口 */
    void initVideoViews() {
        mvLocal = (View) mCall.createVideoView(true, getContext(), false);
        mvRemote = (View) mCall.createVideoView(false, getContext(), true);
        // The remote view is inserted first and the local view second, so the local view is drawn
        // on top of the remote one.
        insertViewToCurWindow(mvRemote, frame(x2, y2, w2, h2));
        insertViewToCurWindow(mvLocal, frame(x1, y1, w1, h1));
    }

    /** 显示（View.VISIBLE）或隐藏视频窗口 */
    void setVideoSurfaceVisibility(int visibility) {
        // Both views must already exist; this runs only right after initVideoViews has created
        // them.
        mvLocal.setVisibility(visibility);
        mvRemote.setVisibility(visibility);
    }

    /** 呼叫监听：呼出与来电共用，把通话状态交给页面，并把视频窗口放入页面所在窗口 */
    static class CallListener implements ConnectionListener {
        @Override
        public void onConnecting() {
            prirovoAPI.upgateGlobalStatus.success("ConnectionListener:onConnecting", false, false);
        }

        @Override
        public void onConnected() {
            prirovoAPI.upgateGlobalStatus.success("ConnectionListener:onConnected", false, false);
        }

        @Override
        public void onDisconnected(int reason) {
            // The duration is logged while mCall is still set, because the next step clears it.
            Utils.PrintLog(Log.WARN, "prirovo", "onDisconnected timerDur" + prirovoAPI.mCall.getCallDuration());
            prirovoAPI.upgateGlobalStatus.success("ConnectionListener:onDisconnect,code=" + reason, false, false);
            // Once mCall is cleared, any onVideo runnable still queued returns without touching
            // views.
            prirovoAPI.mCall = null;
            // Views are removed on the main thread and the fields are nulled, so the next call's
            // first video event creates fresh views.
            prirovoAPI.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (prirovoAPI.mvLocal != null) {
                        prirovoAPI.instance.removeViewFromCurWindow(prirovoAPI.mvLocal);
                    }
                    if (prirovoAPI.mvRemote != null) {
                        prirovoAPI.instance.removeViewFromCurWindow(prirovoAPI.mvRemote);
                    }
                    prirovoAPI.mvLocal = null;
                    prirovoAPI.mvRemote = null;
                    prirovoAPI.updateCallStatus.success("OK:NORMAL", false, false);
                }
            });
        }

        @Override
        public void onNetStatus(int quality, String report) {
        }

        @Override
        public void onVideo() {
            prirovoAPI.upgateGlobalStatus.success("ConnectionListener:onVideo", false, false);
            prirovoAPI.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The call may have ended between posting this runnable and running it.
                    if (prirovoAPI.mCall == null) {
                        return;
                    }
                    // On the first video event both views are created, inserted and shown, and the
                    // remote view is bound to the call.
                    if (prirovoAPI.mvLocal == null) {
                        prirovoAPI.instance.initVideoViews();
                        prirovoAPI.mCall.buildVideo(prirovoAPI.mvRemote);
                        prirovoAPI.instance.setVideoSurfaceVisibility(View.VISIBLE);
                        return;
                    }
                    // On later video events the remote view is rebound and reinserted with the
                    // current remote frame, so new frame values from readFrames take effect; the
                    // local view stays where it is.
                    prirovoAPI.mCall.buildVideo(prirovoAPI.mvRemote);
                    RelativeLayout.LayoutParams layoutremote = new RelativeLayout.LayoutParams(prirovoAPI.w2, prirovoAPI.h2);
                    layoutremote.leftMargin = prirovoAPI.x2;
                    layoutremote.topMargin = prirovoAPI.y2;
                    prirovoAPI.instance.removeViewFromCurWindow(prirovoAPI.mvRemote);
                    prirovoAPI.instance.insertViewToCurWindow(prirovoAPI.mvRemote, layoutremote);
                }
            });
        }
    }
}
