// Stand-in for the AppFlood ad SDK's device facts: the SDK level.
package com.appflood.d;

import android.os.Build;

public class c {
	public static int j = Build.VERSION.SDK_INT;
}
