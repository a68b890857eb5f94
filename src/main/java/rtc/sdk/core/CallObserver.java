/*
 * Callback contract through which implementers receive a call's close status and JSON parameters
 * from that call.
 */
package rtc.sdk.core;

import org.json.JSONObject;

public interface CallObserver {
	void onClose(RtcCall from, int status);
	void filterInfo(RtcCall from, JSONObject params);
}
