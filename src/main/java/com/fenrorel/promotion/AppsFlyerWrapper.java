package com.fenrorel.promotion;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerWrapper {

	static public void init(Context context, String strAppsFlyerID) {
		AppsFlyerLib.setAppsFlyerKey(strAppsFlyerID);
		AppsFlyerLib.sendTracking(context);
	}
	
	/**
	 * getActivity() is null until the main activity's onCreate has run.
	 */
	static public void onResume() {
		AppsFlyerLib.onActivityResume(BaseActivity.getActivity());
	}
	
	static public void onPause() {
		AppsFlyerLib.onActivityPause(BaseActivity.getActivity());
	}
	
	/**
	 * eventValues alternates key and value split on '|': "a|1|b|2" gives {a=1, b=2}, values kept
	 * as strings. A last key without a value is dropped, so "" gives no values.
	 */
	static public void trackEvent(String eventName, String eventValues) {
		String[] eventValueArr = eventValues.split("\\|");
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i=0; i+1<eventValueArr.length; i++) {
			String key = eventValueArr[i];
			// The pre-increment consumes the value field, so each pass advances two fields.
			Object value = eventValueArr[++i];
			params.put(key, value);
		}
		AppsFlyerLib.trackEvent(BaseActivity.getActivity(), eventName, params);
	}
}
