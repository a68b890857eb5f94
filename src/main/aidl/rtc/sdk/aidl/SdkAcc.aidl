package rtc.sdk.aidl;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkCall;

interface SdkAcc {
    boolean registerFull(String config);
    void release();
    void setNotify(AccNotify acc);
    SdkCall newCall(String uri);
    void hangupAll();
    void optGroupCall(int action, String params);
}
