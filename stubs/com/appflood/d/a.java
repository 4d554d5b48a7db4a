// Stand-in for the AppFlood ad SDK's settings store: string values kept per app in its
// SharedPreferences.
package com.appflood.d;

import android.content.Context;

public class a {
	private static final String PREFS = "appflood";

	public static String a(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void a(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
