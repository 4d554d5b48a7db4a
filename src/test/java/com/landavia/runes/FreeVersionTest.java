/*
 * Covers what the free build adds: the interstitial ad after every GAMES_PER_INTERSTITIAL finished
 * games, the buy button's page, and the notifications of the AFNotificationService that onCreate
 * starts. The Robot rule resets finishedGames to 0 before each test, so any count a test needs is
 * set by hand.
 */
package com.landavia.runes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appflood.AFNotificationService;
import com.appflood.c.e;
import com.appflood.notification.NotificationActivity;
import com.appflood.notification.b;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeVersionTest {
	@Rule
	public final Robot robot = new Robot();

	@Test
	public void theDueGameEndsInTheInterstitialAdThenWin() {
		// The banner is the view that the activity keeps as settingsButton; in the free build it
		// shows on the menu.
		View banner = robot.app.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With finishedGames at GAMES_PER_INTERSTITIAL - 1 (2), the end of this game raises it to
		// 3, and 3 % 3 == 0, so the ad is due.
		RunesActivity.finishedGames = RunesActivity.GAMES_PER_INTERSTITIAL - 1;
		robot.app.mGameView.start.performClick();
		// Tapping the READY screen starts the game, and the running game hides the banner.
		robot.tap(10, 10);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		robot.playBoard();
		// The finished game waits in STATE_INTERSTATIALAD with the banner back, while AppFlood's
		// full-screen ad has started NotificationActivity.
		assertEquals(GameThread.STATE_INTERSTATIALAD, robot.thread().mMode);
		assertEquals(View.VISIBLE, banner.getVisibility());
		Intent ad = shadowOf(robot.app).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), ad.getComponent().getClassName());

		// Losing focus during the ad moves the game on to WIN, and the ticks guard in
		// checkInterstitialAdd keeps the count at 3 rather than counting the game again.
		robot.app.mGameView.onWindowFocusChanged(false);
		Robot.idle();
		assertEquals(GameThread.STATE_WIN, robot.thread().mMode);
		assertEquals(RunesActivity.GAMES_PER_INTERSTITIAL, RunesActivity.finishedGames);
	}

	@Test
	public void theBuyButtonOpensThePaidVersionsPage() {
		// The buy button exists only in the free build and opens buy_uri with ACTION_VIEW.
		robot.app.mGameView.buy.performClick();
		Intent buy = shadowOf(robot.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(Uri.parse(robot.app.getString(R.string.buy_uri)), buy.getData());
	}

	/**
	 * Builds one JSON entry whose "name" later appears as the posted notification's title; its
	 * click_url is built from that name and its other urls are empty.
	 */
	private static JSONObject ad(String name) throws Exception {
		return new JSONObject().put("name", name).put("desc", "an app").put("icon_url", "")
				.put("click_url", "market://details?id=" + name).put("back_url", "").put("show_cb_url", "");
	}

	@Test
	public void queuedAdsArePostedAtMostFiveADayAndNotRightAfterADismissal() throws Exception {
		// The first started service is the one onCreate asked for; building it from that intent
		// gives the context whose NotificationManager the test reads.
		Intent started = shadowOf(robot.app).getNextStartedService();
		assertEquals(AFNotificationService.class.getName(), started.getComponent().getClassName());
		Context context = Robolectric.buildService(AFNotificationService.class, started).create().get();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Adding "first" to e.a().c and then idling the main looper for AFNotificationService.b_3
		// ms posts exactly one notification, titled "first".
		e.a().c.add(ad("first"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AFNotificationService.b_3));
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		View shown = posted.contentView.apply(context, new FrameLayout(context));
		assertEquals("first", ((TextView) shown.findViewById(R.id.af_title)).getText().toString());

		// The af_click broadcast removes the notification, and "second", added right after it, is
		// not posted within AFNotificationService.a_4 ms.
		context.sendBroadcast(new Intent("com.appflood.af_click"));
		Robot.idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		e.a().c.add(ad("second"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AFNotificationService.a_4));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// The finally block's b.a(0, 30) runs even when an assertion fails here, so the b.a(0, 1)
		// call's effect is not left behind for later tests.
		b.a(0, 1);
		try {
			// The real sleep lets wall-clock time pass, which idling the looper does not do. With
			// "count" stored as "5", nothing is posted; with "4", one notification is.
			com.appflood.d.a.a(context, "count", "5");
			Thread.sleep(1100);
			// The try already due comes after the old period.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
			com.appflood.d.a.a(context, "count", "4");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(1, shadowOf(nm).getAllNotifications().size());
		} finally {
			b.a(0, 30);
		}
	}
}
