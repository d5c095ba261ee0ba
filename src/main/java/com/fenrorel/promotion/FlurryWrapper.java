/*
 * Starts Flurry analytics and passes named events to it, either bare or with a single key and
 * value. init builds the agent with the API key the caller supplies and turns logging on. Its
 * listener only writes a log line when a session starts. The logEvent methods call FlurryAgent
 * directly and keep no state of their own.
 */
package com.fenrorel.promotion;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {
    static final private String TAG = "FlurryWrapper";
    static private boolean mSessionStarted = false;

    public static void init(Application app, String strFlurryId) {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        Log.i(TAG, "flurry session started!");
                    }
                })
                .build(app, strFlurryId);
    }

    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * Sends exactly one parameter with the event.
     */
    public static void logEvent(String eventName, String key, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        FlurryAgent.logEvent(eventName, params);
    }
}
