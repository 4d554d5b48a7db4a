/*
 * Builds and posts one ad notification at a time from a queue of JSON entries, with a throttle on
 * how often this can happen. a() returns a lazily created shared instance. a(Context) must run
 * first: it gets the notification manager, resolves the layout "af_notification_type" plus the
 * style number, and registers a receiver for the click and cancel broadcasts. b(Context) posts
 * only when no notification is showing, more than d_2 ms have passed since the last dismissal, and
 * fewer than five have been posted today. It then removes the first entry from e.a().c, fills a
 * RemoteViews from it, posts it and raises the daily count. Dismissal through a(false) records the
 * time and drops q and r, which b(Context) recreates when it next posts.
 */
package com.appflood.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.appflood.AFNotificationService;
import com.appflood.AppFlood;
import com.appflood.c.d;
import com.appflood.c.e;
import com.appflood.d.c;
import com.appflood.d.f;

import java.util.Date;

import org.json.JSONObject;

public final class b {
	/**
	 * extra key for NotificationActivity, marks an appflood notification
	 */
	public static String a_4 = "com.appflood.market";

	/**
	 * download url key for NotificationActivity
	 */
	public static String b_3 = "com.appflood.noti.downloadurl";

	/**	
	 * back url key for NotificationActivity, after click	
	 */
	public static String c_3 = "com.appflood.noti.backurl";

	/* the minimum time between a dismissed notification and the next one */
	private static int d_2 = 30 * 1000;

	/**	
	 * id used to post the notification
	 */
	private static int h = AppFlood.NOTIFICATION_STYLE_TEXT;

	private NotificationManager e_3;
	private Notification f_3;
	private BroadcastReceiver n;  // handles the click and cancel broadcasts

	private com.appflood.a.a q;
	private com.appflood.b.a r;

	private int i = 1;  // notification style

	private boolean j = false;	// true on API level 11 and above
	private long k = 0L;  // time of the last dismissal
	private boolean l = false;  // whether the notification is showing
	private boolean m = false;  // when day change , reset it to false
	private boolean o = false;  // whether init succeeded
	private int p = 0;  // layout resource id
	/**
	 * The single shared instance, created on the first a() call and never cleared in this class.
	 */
	private static b g;

	private b() {
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource of that name and type exists in the app's
	 * package; callers rely on that, as in the p <= 0 check.
	 */
	private static int a(Context context, String resIconImage, String resType) {
		Resources res = context.getResources();
		return res.getIdentifier(resIconImage, resType, context.getPackageName());
	}

	public static b a(){
		if(g == null){
			g = new b();
		}
		return g;
	}

	/**
	 *	
	 * @param first_delay	(int)  	notification first delay time before it shows, in seconds
	 * @param period		(int)  	period time between each two notifications, in seconds
	 */
	public static void a(int first_delay, int period){
		// Non-positive values leave the current settings untouched; for example, first_delay 10
		// stores 10000 ms in AFNotificationService.b_3.
		if(first_delay > 0){
			AFNotificationService.b_3 = first_delay*1000;
		}
		// For example, a period of 90 gives d_2 = 90000 ms and AFNotificationService.a_4 = 30000,
		// a third of the period by integer division.
		if(period > 0){
			d_2 = period*1000;;
			AFNotificationService.a_4 = d_2/3;
			String result = new StringBuilder("first d = ").append(first_delay).append(" period = ").append(period).toString();
		}
	}

	/**
	 * Requests the image at url and, when the callback gets a non-null bitmap, sets it into view
	 * viewId of the current contentView; viewId 0 (a view name getIdentifier did not find) is
	 * skipped. The notification is re-posted only while l says it is showing, so a bitmap that
	 * arrives after dismissal does not bring it back.
	 */
	private void a(String url, final int viewId){
		com.appflood.b.b bitmapLoader = new com.appflood.b.b(url, q, r, true);

		bitmapLoader.b = new com.appflood.b.b.a(){

			@Override
			public final void a(int stateCode) {
				f.d(new StringBuilder("notificaion bitmap request failed statusCode = ").append(stateCode).toString());	                		
			}

			@Override
			public final void a(com.appflood.b.b requestObj) {
				Bitmap rb = requestObj.b();
				if(rb != null && viewId > 0){
					f_3.contentView.setImageViewBitmap(viewId, rb);
					if(l) e_3.notify(h, f_3);
				}
			}	                	
		};
		bitmapLoader.e();
	}

	/**
	 * Reading a() here creates the shared instance if none exists yet, so i reports the style set
	 * so far.
	 */
	public static void c(Context context){
		if(f.h(com.appflood.d.a.a(d.g, "token"))){
			com.appflood.d.a.a(context, "get_notification", com.appflood.c.b.i);
			com.appflood.d.a.a(context, "token", com.appflood.c.b.m);
			com.appflood.d.a.a(context, "noti_type", String.valueOf(a().i));
			com.appflood.d.a.a(context, "static_url", com.appflood.c.b.p);			
		}
	}

	/**
	 * The layout id p is resolved from i only inside a(Context), while b(Context) reads i directly
	 * to pick which view ids to fill; run a(Context) after changing the style so that the two
	 * agree.
	 */
	public final void a(int style){
		this.i = style;
	}

	/**
	 * init the basic parts of notification
	 */
	public final void a(Context context) {		
		j = (c.j >= 11) ? true : false;
		e_3 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence notiText = "You have a new app!";
		long when = System.currentTimeMillis();
		// Stays 0 when the package lookup throws.
		int icon=0 ;
		PackageManager manager = context.getPackageManager();
		try {
			icon = manager.getApplicationInfo(context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			f.a(e, "can't find packagename");
		} 
		f_3 = new Notification(icon, notiText, when);
		// For example, style 1 resolves the layout named "af_notification_type1".
		p = a(context, new StringBuilder("af_notification_type").append(i).toString(), "layout");
		if(p <= 0){
			o = false;
			f.d(new StringBuilder("init failed! af_notification_type").append(i).append(".xml not found!").toString());
		}else{
			//whether it will remove itself when clicked
			f_3.flags = j ? (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT): Notification.FLAG_AUTO_CANCEL;

			// The n == null guard registers the receiver once per instance, so calling a(Context)
			// again does not add a second receiver.
			if(n  == null){
				n = new BroadcastReceiver(){

					@Override
					public void onReceive(Context context, Intent intent) {
						// The close button (af_click) both clears the showing state and cancels
						// the notification through f(); the delete broadcast (af_cancel) only
						// records the dismissal, because the system fires it after the user has
						// already removed the notification.
						if(intent.getAction().equals("com.appflood.af_click")){
							f();
						}else if(intent.getAction().equals("com.appflood.af_cancel")){
							a(false);
						}	
					}
				};

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.appflood.af_click");
				intentFilter.addAction("com.appflood.af_cancel");
				context.registerReceiver(n, intentFilter);
			}
			// o gates b(Context); if the layout was missing, nothing is ever posted.
			o = true;	//init succeed	
		}
	}

	/**
	 * set notification whether is on showing, and we should release the crosspromo&&downloader resource if showing if false.
	 */
	public final void a(boolean isShowing){
		// a(true) comes from b(Context) after a post. a(false) stamps k, so the next post waits
		// more than d_2 ms, and releases q and r through i().
		this.l = isShowing;
		if(!isShowing){
			this.k = System.currentTimeMillis();
			i();
		}
	}

	public final int b(){
		return this.i;
	}

	/**
	 * check the daily limit and the delay, then show the next queued notification
	 */
	public final void b(Context context){

		if(i > 0 && o){
			String result;
			JSONObject json = null;
			// While k is still 0, dis equals the current epoch time, so the first post is never
			// held back by d_2.
			long dis = System.currentTimeMillis() - k;

			result = "update notification isShow = " + l + " dis =  " + dis;
			int count = f.a(com.appflood.d.a.a(context, "count"),0);
			long oldDate_millionSuc = f.c(com.appflood.d.a.a(context, "date"));
			Date olddate = new Date(oldDate_millionSuc);
			Date today = new Date();
			// A stored date of 0 means none has been recorded yet; today is saved and count is
			// kept as read.
			if(oldDate_millionSuc == 0){
				com.appflood.d.a.a(context, "date", String.valueOf(today.getTime()));
			}else{
				// The comparison uses the day, month and year from the deprecated Date getters in
				// the default time zone. On a new day the stored count resets to 0, and m and
				// e.a().d_2 are cleared.
				if(olddate.getDate() != today.getDate() || olddate.getMonth() != today.getMonth() || olddate.getYear() != today.getYear()){
					//if day has change
					com.appflood.d.a.a(context, "date", String.valueOf(today.getTime()));
					com.appflood.d.a.a(context, "count", String.valueOf(0));
					count = 0;
					m = false;
					e.a().d_2 = false;

				}
			}

			result = "count = " + count + "_isNoshow = " + m;
			// m turns true once five posts have been made today and stays true until the day
			// changes; g() exposes it, and h() can set it directly.
			if(count >= 5 && !m){
				m = true;
			}
			// Example: with d_2 = 30000, a dismissal 20 s ago gives dis = 20000 and nothing is
			// posted; a call after 30 s passes this check. A count of 5 blocks posting until the
			// date rolls over.
			if(!l && dis > d_2 && count < 5){

				if(q == null){
					q = new com.appflood.a.a("ppy_cross", context);
				}

				if(r == null){
					r = new com.appflood.b.a();
				}

				e cache = e.a();
				// take the next queued notification
				if(cache.c != null && cache.c.size() > 0){
					json = cache.c.remove(0);
					result = "getNotification size = " + cache.c.size();
					if(cache.c.size() <= 0){
						cache.b();
					}
				}else{
					cache.b();
					json = null;
				}
				if(json != null){
					// A fresh RemoteViews is made for every post, so views set by an earlier post
					// do not carry over; images from a(String, int) fill it later, as their
					// requests finish.
					RemoteViews mRemoteView = new RemoteViews(context.getPackageName(), p);
					f_3.contentView = mRemoteView;
					// set click listener
					Intent intent = new Intent("com.appflood.af_click");
					// This intent is bound to the close button below. It shares request code 0
					// with the cancel broadcast, but the actions differ, so the two PendingIntents
					// stay distinct.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

					int af_close_id;					
					// Each view id is resolved by name, and any missing id is 0. Images come from
					// com.appflood.c.b.p plus a fixed file name, or from the entry's icon_url; the
					// title and description come from the entry's name and desc.
					if(i == AppFlood.NOTIFICATION_STYLE_TEXT){

						af_close_id = a(context, "af_close1", "id");
						int af_icon_id = a(context, "af_icon","id");
						int af_title_id = a(context, "af_title","id");
						int af_desc_id = a(context, "af_desc","id");
						int af_emo_id = a(context, "af_emo","id");
						int af_emo_rl_id = a(context, "af_emo_rl","id");
						int af_bg1_id = a(context, "af_bg1","id");
						int af_bg2_id = a(context, "af_bg2","id");

						String icon_url = f.a(json, "icon_url", "");
						String af_close1 = com.appflood.c.b.p + "noti_close1.png";
						String af_bg1 = com.appflood.c.b.p + "noti_bg1.jpg";
						String af_bg2 = com.appflood.c.b.p + "noti_bg2.jpg";
						String af_emo_rl = com.appflood.c.b.p + "noti_right.png";
						String name = f.a(json, "name", "");
						String desc = f.a(json, "desc", "");

						a(icon_url, af_icon_id);

						//show default emo
						PackageManager manager = context.getPackageManager();
						int icon = 0;
						try {
							icon = manager.getApplicationInfo(context.getPackageName(), 0).icon;
						} catch (PackageManager.NameNotFoundException e) {
							f.a(e, "can't find packagename");
						}
						// Until the emo_rl image arrives, the emo view shows the host app's own
						// icon, or resource 0 if the lookup failed.
						f_3.contentView.setImageViewResource(af_emo_id, icon);
						if(j){// load the close button image
							a(af_close1, af_close_id);	
						}
						a(af_emo_rl, af_emo_rl_id);
						a(af_bg2, af_bg2_id);
						a(af_bg1, af_bg1_id);
						f_3.contentView.setTextViewText(af_title_id, name);
						f_3.contentView.setTextViewText(af_desc_id, desc);
					}else{
						// The banner style shows the image from banner_small_img and the text "Ad
						// by: " followed by the host app's label.
						int af_iconbnn_id = a(context, "af_banner","id");
						int af_appname_id = a(context, "af_publisher","id");
						af_close_id = a(context, "af_close2", "id"); 

						String af_close2 = com.appflood.c.b.p +"noti_close2.png";
						String small_img = f.a(json, "banner_small_img", "");
						PackageManager manager = context.getPackageManager();
						int labelRes = 0;
						try {
							labelRes = manager.getApplicationInfo(context.getPackageName(), 0).labelRes;
						} catch (PackageManager.NameNotFoundException e) {
							f.a(e, "can't find the app");
						}
						// A label given as plain text has no resource id.
						String app_name= labelRes != 0 ? context.getString(labelRes) : String.valueOf(context.getApplicationInfo().loadLabel(manager)); 

						a(small_img, af_iconbnn_id);
						String name ="Ad by: " + app_name;
						f_3.contentView.setTextViewText(af_appname_id, name);
						if(j){// load the close button image
							a(af_close2, af_close_id);
						}
					}


					// Both URLs reach NotificationActivity as extras under b_3 and c_3, with a_4
					// set to true.
					String click_url = f.a(json, "click_url", "");
					String back_url = f.a(json, "back_url", "");


					Intent marketIntent = new Intent(context, NotificationActivity.class);
					marketIntent.putExtra(b.a_4 , true);
					marketIntent.putExtra(b.b_3, click_url);
					marketIntent.putExtra(b.c_3, back_url);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
					// request code 1, so a tap on the body always carries the latest entry's URLs.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 1, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					f_3.contentIntent = contentIntent;
					//set the listener for close button
					f_3.contentView.setOnClickPendingIntent(af_close_id, pendingIntent); //be very careful setXXXlistener(), after you set Layout

					// cancel or dismiss notification
					Intent cancelIntent = new Intent("com.appflood.af_cancel");
					// The system fires this when the user clears the notification, and the
					// receiver turns it into a(false).
					f_3.deleteIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0); 

					e_3.notify(h, f_3);
					String show_cb_url =f.a(json, "show_cb_url", "");
					// A request is sent to the entry's show_cb_url once for each post.
					new com.appflood.b.b(show_cb_url, q, r, false).e();
					// The count is raised and stored only after an entry was actually posted, so
					// an empty queue does not use up the daily limit of five.
					a(true);
					count++;
					com.appflood.d.a.a(context, "count", String.valueOf(count));
				}
			}
		}
	}

	public final boolean c(){
		return this.o;
	}

	public final com.appflood.a.a d(){
		return this.q;
	}

	public final com.appflood.b.a e(){
		return this.r;
	}

	/**
	 * Runs on af_click: it records the dismissal, then removes the notification posted under id h.
	 */
	public final void f(){
		a(false);
		e_3.cancel(h);
	}
	
	public final boolean g() {
        return this.m;
    }
	
	public final void h(){
	    this.m = true;
	}

	/**
	 * Releases r through r.a() before dropping it; b(Context) creates new instances of both on its
	 * next post.
	 */
	public final void i(){
		q = null;
		if(r != null){
			r.a();
			r = null;
		}
	}
}
