/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (the SDK and its servers are not part of this project):
 * the key that tracking was sent with, whether an activity is resumed, and the tracked events, each name
 * with its last values, are kept for runs and tests to see.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static String sKey;
    public static String trackingKey;
    public static boolean resumed = false;
    public static final Map<String, Map<String, Object>> events =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void sendTracking(Context context) {
        trackingKey = sKey;
    }

    public static void onActivityResume(Activity activity) {
        resumed = true;
    }

    public static void onActivityPause(Activity activity) {
        resumed = false;
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.put(eventName, new HashMap<String, Object>(eventValues));
    }
}
