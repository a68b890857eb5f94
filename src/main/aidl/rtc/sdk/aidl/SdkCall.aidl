package rtc.sdk.aidl;

import rtc.sdk.aidl.CallNotify;

interface SdkCall {
    void setNotify(CallNotify call);
    int accept(int type);
    void hangup();
    void release();
    String getInfo();
    void sendDTMF(int dtmf);
    void muteMic(int onoff);
}
