// Stand-in for the AppFlood ad SDK's ad screen. Opened from a notification it shows the ad's
// click_url (ACTION_VIEW) and closes; opened by AppFlood.showFullScreen it is the full-screen ad,
// a plain placeholder that closes on a tap.
package com.appflood.notification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(b.b_3);
		if (getIntent().getBooleanExtra(b.a_4, false) && url != null && url.length() > 0) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			finish();
			return;
		}
		TextView ad = new TextView(this);
		ad.setText("AD");
		ad.setTextSize(48);
		ad.setGravity(android.view.Gravity.CENTER);
		ad.setBackgroundColor(0xffffd700);
		ad.setTextColor(0xff000000);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(ad);
	}
}
