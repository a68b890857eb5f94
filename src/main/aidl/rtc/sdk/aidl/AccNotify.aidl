package rtc.sdk.aidl;

import rtc.sdk.aidl.SdkCall;

interface AccNotify {
    void onRegister(int nStatus, String desp, int expire);
    void onNewCall(SdkCall call);
    void onRspGroupCall(int action, String parameters);
    void onSendIm(int nStatus);
    void onReceiveIm(String from, String mime, String content);
    void onGroupCall(SdkCall call);
    void onNtyGroupCall(String parameters);
}
