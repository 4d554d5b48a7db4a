// Stand-in for the AppFlood ad SDK's downloader: a() releases it, after which it loads nothing.
package com.appflood.b;

public class a {
	boolean released = false;

	public void a() {
		released = true;
	}
}
