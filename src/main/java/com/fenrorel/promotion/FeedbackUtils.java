/*
 * Opens share and email choosers for feedback and recommendations. The two-argument feedBack fills
 * in the four-argument one with the fixed address and a block of app and device details built by
 * getFeedBackString. Both versions report whether a chooser could be started.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FeedbackUtils {

	public static final String TO_EMAIL = "feedback@example.com";

	static private String getFeedBackString(Context context) {
		String ID = "";
		String Device = "";
		String AppVersion = "";
		String BuildVersion = "";
		String SystemVersion = "";

		// If the package lookup fails, ID is already set but every later field stays empty.
		try {
			PackageManager manager = context.getPackageManager();
			ID = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(ID, 0);
			Device = android.os.Build.MODEL;
			AppVersion = info.versionName;
			BuildVersion = "" + info.versionCode;
			SystemVersion = "Android " + android.os.Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Builds five labelled lines, each ending in CRLF, such as "ID: ..." followed by "Device:
		// ...", for the mail body.
		return String.format("%s\r\n%s\r\n%s\r\n%s\r\n%s\r\n", "ID: " + ID,
				"Device: " + Device, "App version: " + AppVersion,
				"Build version: " + BuildVersion, "System version: "
						+ SystemVersion);
	}

	static public boolean feedBack(Activity context, String toEmail,
			String subject, String body) {
		Uri uri = Uri.parse("mailto:" + toEmail);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Four blank lines leave room for the user's text above the dashed block that frames the
		// details.
		intent.putExtra(Intent.EXTRA_TEXT,
				"\r\n\r\n\r\n\r\n --------------------- \r\n" + body
						+ "--------------------- \r\n");

		try {
			context.startActivity(Intent.createChooser(intent,
					context.getString(R.string.msg_google_feedback)));
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;
	}

	static public boolean feedBack(Activity context, String subject) {
		return feedBack(context, TO_EMAIL, subject, getFeedBackString(context));
	}

	static public void recommendToFriends(Activity context, String info) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Concatenating with "" turns a null info into the text "null".
		intent.putExtra(Intent.EXTRA_TEXT,
				"" + info);
		intent.setType("text/plain");

		try {
			// If no app can take the share, the failure is ignored and the caller is not told.
			context.startActivity(Intent.createChooser(intent,
					context.getString(R.string.msg_google_recommend)));
		} catch (ActivityNotFoundException e) {
		}
	}
}
