// Stand-in for the native SIP/WebRTC engine's entry points (libjni), which can't be had here:
// start and stop, options, and the engine's log. The engine itself is SipNetwork, Account and Call.
package jni.sip;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JniLib {
	/** 100 log, 1000 audio codecs (by name), 1001 video codecs (by name), 1002 video attributes, 1003 adapt. */
	private static final Map<Integer, JSONObject> sOptions = new HashMap<Integer, JSONObject>();
	private static volatile boolean sRunning;

	public static int Init(String envSetting) {
		sRunning = true;
		log("init " + envSetting);
		return 0;
	}

	/** Stops the engine: every account is unregistered and its calls end. */
	public static int Uninit() {
		log("uninit");
		sRunning = false;
		SipNetwork.reset();
		return 0;
	}

	/** Between Init and Uninit. */
	public static boolean isRunning() {
		return sRunning;
	}

	public static int OptVal(int key, String json) {
		synchronized (JniLib.class) {
			try {
				JSONObject val = new JSONObject(json);
				if (key == 1000 || key == 1001) {
					if (!sOptions.containsKey(key))
						sOptions.put(key, new JSONObject());
					sOptions.get(key).put(val.getString("name"), val);
				} else {
					sOptions.put(key, val);
				}
			} catch (JSONException | NullPointerException e) {
				return -1;
			}
		}
		log("option " + key + " " + json);
		return 0;
	}

	/** The kept option as JSON (for 1000 and 1001 an object keyed by codec name), or null. */
	public static synchronized String option(int key) {
		JSONObject val = sOptions.get(key);
		return val == null ? null : val.toString();
	}

	/** Handle of the engine's media function table, handed to RtcMediaJava.LoadFuncs. */
	public static long MediaTable() {
		return 1;
	}

	static synchronized JSONObject video() {
		JSONObject val = sOptions.get(1002);
		return val == null ? new JSONObject() : val;
	}

	/** Appends a line to the log file while option 100 enables it. */
	static synchronized void log(String line) {
		JSONObject opt = sOptions.get(100);
		if (opt == null || opt.optInt("enable") != 1 || opt.optString("file").isEmpty())
			return;
		try (FileWriter w = new FileWriter(opt.optString("file"), true)) {
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
