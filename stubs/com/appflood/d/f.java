// Stand-in for the AppFlood ad SDK's helpers: number parsing, JSON reading and logging.
package com.appflood.d;

import android.util.Log;

import org.json.JSONObject;

public class f {
	private static final String TAG = "AppFlood";

	public static int a(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static long c(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String a(JSONObject json, String key, String fallback) {
		return json.optString(key, fallback);
	}

	/** True when the value is set. */
	public static boolean h(String s) {
		return s != null && s.length() > 0;
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void a(Exception e, String message) {
		Log.e(TAG, message, e);
	}
}
