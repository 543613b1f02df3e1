/*
 * Stand-in for Flurry analytics (its served versions lack these calls): sessions are opened and
 * closed, and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	/**
	 * Empty here; Flurry's own call starts a session that it reports.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
