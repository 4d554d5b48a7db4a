// Stand-in for the AppFlood ad SDK's queue of notification ads. The ad server queues none by
// itself; a test may add ads (JSONObjects) to c. b() would ask the server for more: none here.
package com.appflood.c;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class e {
	private static e instance;

	public List<JSONObject> c = new ArrayList<JSONObject>();
	public boolean d_2 = false;

	public static e a() {
		if (instance == null)
			instance = new e();
		return instance;
	}

	public void b() {
	}
}
