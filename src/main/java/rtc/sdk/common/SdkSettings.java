/*
 * Turns the current server address, transport type, TURN address and ICE credentials from RtcConst
 * into a JSON string for engine start. The fields are read at call time, so the string reflects
 * whatever was assigned before this call.
 */
package rtc.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

/** 引擎启动参数 */
public class SdkSettings {
	public static String getEnvSetting() {
		JSONObject env = new JSONObject();
		try {
			env.put("svr", RtcConst.SvrAddr);
			env.put("trans", RtcConst.TransType);
			env.put("turn", RtcConst.SvrAddr_turn);
			env.put("iceuser", RtcConst.SvrAddr_iceuser);
			env.put("icepwd", RtcConst.SvrAddr_icepwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return env.toString();
	}
}
