// Stand-in for the AppFlood ad SDK's cross-promotion session: only its name and context are kept.
package com.appflood.a;

import android.content.Context;

public class a {
	final String name;
	final Context context;

	public a(String name, Context context) {
		this.name = name;
		this.context = context;
	}
}
