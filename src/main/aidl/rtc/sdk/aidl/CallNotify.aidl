package rtc.sdk.aidl;

interface CallNotify {
    void onRing();
    void onAccept();
    void onClose();
    void onFail(int nStatus);
}
