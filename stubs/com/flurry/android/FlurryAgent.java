/*
 * Stand-in for Flurry's FlurryAgent (the Flurry SDK and its servers are not part of this project): build
 * starts the session and tells the listener; the key and the logged events are kept for runs and tests
 * to see, each event name with its last parameters.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FlurryAgent {
    public static String apiKey;
    public static final Map<String, Map<String, String>> events =
            Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

    public static void logEvent(String eventName) {
        logEvent(eventName, new HashMap<String, String>());
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        events.put(eventName, new HashMap<String, String>(parameters));
    }

    public static class Builder {
        private FlurryAgentListener mListener;

        public Builder withLogEnabled(boolean logEnabled) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            mListener = listener;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            if (mListener != null) {
                mListener.onSessionStarted();
            }
        }
    }
}
