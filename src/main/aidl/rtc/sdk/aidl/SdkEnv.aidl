package rtc.sdk.aidl;

import rtc.sdk.aidl.SdkAcc;

interface SdkEnv {
    SdkAcc createAccount();
}
