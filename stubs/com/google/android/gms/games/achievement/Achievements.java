// Stand-in for Google Play Games' achievements service: totals and unlocks are kept in memory,
// where a test can read them; the achievements screen is an Intent that nothing here answers.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Achievements {
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	/** Incremental achievements: id -> steps reported so far. */
	public final Map<String, Integer> totals = new HashMap<String, Integer>();
	public final Set<String> unlocked = new HashSet<String>();

	public void increment(GoogleApiClient client, String id, int numSteps) {
		check(client);
		Integer total = totals.get(id);
		totals.put(id, (total == null ? 0 : total) + numSteps);
	}

	public void unlock(GoogleApiClient client, String id) {
		check(client);
		unlocked.add(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		check(client);
		return new Intent(ACTION_VIEW_ACHIEVEMENTS);
	}

	private static void check(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected");
	}
}
