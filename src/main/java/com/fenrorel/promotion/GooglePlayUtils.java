package com.fenrorel.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtils {

	/**
	 * Opens this app's page in the store, so the user can rate it. If no app can show it, this
	 * silently does nothing.
	 */
	static public void getRating(Activity context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			context.startActivity(Intent.createChooser(intent,
					context.getString(R.string.msg_google_rating)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
