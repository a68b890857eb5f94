/*
 * Gives each installation a stable identifier: a random UUID is generated on the first request,
 * saved in the rtc_sdk preferences under udid, and read back on every later request.
 */
package rtc.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** 本设备的唯一标识，首次生成后保存 */
public class UuID {
	private static UuID instance = null;

	public static synchronized UuID getInstance() {
		if (instance == null)
			instance = new UuID();
		return instance;
	}

	public synchronized String getUDID(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("rtc_sdk", Context.MODE_PRIVATE);
		String id = sp.getString("udid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes the preference synchronously, so the new id is stored before it is
			// returned.
			sp.edit().putString("udid", id).commit();
		}
		return id;
	}
}
