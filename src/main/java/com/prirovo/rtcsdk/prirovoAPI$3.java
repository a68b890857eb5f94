package com.prirovo.rtcsdk;

import android.widget.RelativeLayout;

import jni.util.Utils;

import rtc.sdk.iface.ConnectionListener;

class prirovoAPI$3 implements ConnectionListener {
    prirovoAPI$3() {
    }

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
        Utils.PrintLog(5, "prirovo", "onDisconnected timerDur" + prirovoAPI.mCall.getCallDuration());
        prirovoAPI.upgateGlobalStatus.success("ConnectionListener:onDisconnect,code=" + reason, false, false);
        prirovoAPI.mCall = null;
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
                if (prirovoAPI.mCall == null) {
                    return;
                }
                if (prirovoAPI.mvLocal == null) {
                    prirovoAPI.instance.initVideoViews();
                    prirovoAPI.mCall.buildVideo(prirovoAPI.mvRemote);
                    prirovoAPI.instance.setVideoSurfaceVisibility(0);
                    return;
                }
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
