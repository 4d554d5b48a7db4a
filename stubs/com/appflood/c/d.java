// Stand-in for the AppFlood ad SDK's holder of the host app's context.
package com.appflood.c;

import android.content.Context;

public class d {
	public static Context g;
}
