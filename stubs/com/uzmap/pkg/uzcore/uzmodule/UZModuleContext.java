// Stand-in for the APICloud app engine's call context (com.uzmap.pkg.uzcore.uzmodule.UZModuleContext), which
// can't be had here: one JavaScript call of a page, with its JSON arguments and the page's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject mArgs;
	private final ValueCallback<String> mPage;

	public UZModuleContext(String args, ValueCallback<String> page) throws JSONException {
		mArgs = new JSONObject(args);
		mPage = page;
	}

	public String optString(String name) {
		return mArgs.optString(name);
	}

	public int optInt(String name, int def) {
		return mArgs.optInt(name, def);
	}

	public JSONObject optJSONObject(String name) {
		return mArgs.optJSONObject(name);
	}

	/** Hands the result to the page's callback. */
	public void success(String result, boolean isJson, boolean delete) {
		// isJson and delete are ignored here, so the page always gets the raw string; APICloud
		// parses a JSON result and drops the callback when delete is true.
		mPage.onReceiveValue(result);
	}
}
