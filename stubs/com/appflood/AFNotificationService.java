// Stand-in for the AppFlood ad SDK's notification service: it sets up the notification builder
// com.appflood.notification.b, asks it to post the next queued ad after b_3 ms and then every
// a_4 ms (b.a(int, int) may change both).
package com.appflood;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.appflood.notification.b;

public class AFNotificationService extends Service {
	/** Period between two tries, in ms. */
	public static int a_4 = 10 * 1000;
	/** Delay before the first try, in ms. */
	public static int b_3 = 10 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			b.a().b(AFNotificationService.this);
			handler.postDelayed(this, a_4);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		b.a().a(this);
		handler.postDelayed(update, b_3);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(update);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
