// Stand-in for the AppFlood ad SDK's request. No network is reached: an image request decodes
// the url as a file on this device and reports it to its callback (or a failure); other requests
// (the ad server's callbacks) are dropped.
package com.appflood.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class b {
	public interface a {
		void a(int stateCode);

		void a(b request);
	}

	/** The callback, set by the caller before e(). */
	public a b;

	private final String url;
	private final com.appflood.b.a downloader;
	private final boolean image;
	private Bitmap bitmap;

	public b(String url, com.appflood.a.a session, com.appflood.b.a downloader, boolean image) {
		this.url = url;
		this.downloader = downloader;
		this.image = image;
	}

	public Bitmap b() {
		return bitmap;
	}

	/** Runs the request. */
	public void e() {
		if (!image || downloader == null || downloader.released)
			return;
		bitmap = url == null ? null : BitmapFactory.decodeFile(url);
		if (b != null) {
			if (bitmap != null)
				b.a(this);
			else
				b.a(404);
		}
	}
}
