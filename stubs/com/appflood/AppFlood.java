// Stand-in for the AppFlood ad SDK's entry point: the notification style constant and the
// full-screen ad, which here is a plain placeholder screen (no ad server is reached).
package com.appflood;

import android.app.Activity;
import android.content.Intent;

import com.appflood.notification.NotificationActivity;

public class AppFlood {
	public static final int NOTIFICATION_STYLE_TEXT = 1;

	public static void showFullScreen(Activity activity) {
		activity.startActivity(new Intent(activity, NotificationActivity.class));
	}
}
