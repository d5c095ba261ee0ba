/*
 * Gathers device and app facts for the promotion code, reading them through the activity that
 * BaseActivity.getActivity returns. init captures the WebView user agent at once and starts a
 * background task for the advertising ID. Until that task finishes, or if it fails,
 * getAdvertisingId returns the empty string. The remaining getters read the system afresh on each
 * call.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.TimeZone;

public class DeviceUtils {
	private static String mUserAgent;
	/**
	 * Starts empty, so callers get "" rather than null before or without a successful lookup.
	 */
	private static String mAdvertisingId = "";
	private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 12121;

	static public void init() {
		// Runs on the UI thread, since a WebView is created here; BaseActivity calls it from
		// onCreate.
		WebView webView = new WebView(BaseActivity.getActivity());
		android.webkit.WebSettings webSettings = webView.getSettings();
		mUserAgent = webSettings.getUserAgentString();
		AsyncTask<Void, Void, String> asyncTaskForAdvertisingId = new AsyncTask<Void, Void, String>() {
			// Get Advertising ID
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(BaseActivity.getActivity()
									.getApplicationContext());
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					// If every lookup above failed, idInfo is null, and the caught
					// NullPointerException leaves mAdvertisingId unchanged.
					mAdvertisingId = idInfo.getId();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return mAdvertisingId;
			}
		};
		asyncTaskForAdvertisingId.execute();
	}

	static public String getAppName() {
		ApplicationInfo appInfo = BaseActivity.getActivity()
				.getApplicationInfo();
		int stringId = appInfo.labelRes;
		// A labelRes of 0 means the label is a literal string rather than a resource, so
		// nonLocalizedLabel is used instead.
		return stringId == 0 ? appInfo.nonLocalizedLabel.toString()
				: BaseActivity.getActivity().getString(stringId);
	}

	static public String getAppVersionName() {
		Activity activity = BaseActivity.getActivity();
		// Stays empty if the package manager cannot find this package.
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	static public String getDeviceModel() {
		return Build.MODEL;
	}

	static public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	static public String getUserAgent() {
		return mUserAgent;
	}

	static public int getTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		int tz_offset = tz.getRawOffset();
		// The raw offset is in milliseconds and excludes daylight saving. Integer division
		// truncates toward zero to whole hours, so UTC+5:30 (19800000) gives 5 and UTC-3:30 gives
		// -3.
		return tz_offset / 3600000;
	}

	static public String getPackageName() {
		return BaseActivity.getActivity().getApplicationContext()
				.getPackageName();
	}

	static public String getAndroidID() {
		return Settings.Secure.getString(BaseActivity.getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static public String getMacAddress() {
		String strMacAddress = "";
		WifiManager wifiMgr = (WifiManager) BaseActivity.getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		// Returns "" rather than null when the Wi-Fi info has no MAC address.
		if (info.getMacAddress() != null) {
			strMacAddress = info.getMacAddress();
		}
		return strMacAddress;
	}

	static public String getAdvertisingId() {
		return mAdvertisingId;
	}

	static public String getHdSerial() {
		return Build.SERIAL;
	}

	static public boolean isApplicationInstalled(final String uri) {
		boolean appInstalled = false;
		try {
			// Only whether this lookup throws matters; the returned info is discarded.
			BaseActivity.getActivity().getPackageManager()
					.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}
	
	static public int getScreenPhysicalPixelsWidth(){
		Display display = BaseActivity.getActivity().getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	
	static public int getScreenPhysicalPixelsHeight(){
		Display display = BaseActivity.getActivity().getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}
}
