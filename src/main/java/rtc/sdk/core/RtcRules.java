/*
 * Converts between application user names and platform or SIP account strings by joining and
 * stripping fixed separators.
 */
package rtc.sdk.core;

import rtc.sdk.common.RtcConst;

/**
 * 应用账号与平台/SIP 账号之间的转换规则
 */
public class RtcRules {

	/** 应用用户在平台上的账号: user_appid */
	public static String userApp2Rtc(String user, String appid) {
		return user + "_" + appid;
	}

	/** SIP 账号: UEAPPID-user_appid~type */
	public static String userApp2Rtc_new(String user, String appid, String type) {
		// For example, UEAPPID "1", user "bob", app id "A" and type "Any" give "1-bob_A~Any".
		return RtcConst.UEAPPID_Current + "-" + userApp2Rtc(user, appid) + RtcConst.char_key + type;
	}

	/** SIP 账号还原为 UEAPPID-user */
	public static String userRtc2App_new(String rtcUri, String appid) {
		// Trace for "sip:1-bob_A~Any@host" with app id "A": the "sip:" prefix goes, then
		// everything from "@", then everything from "~", then the "_A" suffix, which leaves
		// "1-bob". With a null appid the suffix is kept.
		String s = rtcUri;
		if (s.startsWith("sip:"))
			s = s.substring(4);
		if (s.indexOf('@') >= 0)
			s = s.substring(0, s.indexOf('@'));
		if (s.indexOf(RtcConst.char_key) >= 0)
			s = s.substring(0, s.indexOf(RtcConst.char_key));
		if (appid != null && s.endsWith("_" + appid))
			s = s.substring(0, s.length() - appid.length() - 1);
		return s;
	}
}
