/*
 * Stand-in for Google's app indexing (not to be had here): an action that is never sent anywhere.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	/**
	 * All four arguments are ignored here, unlike Google's, which keeps them in the action.
	 */
	public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
		return new Action();
	}
}
