/*
 * Stand-in for Flurry's FlurryAgentListener (the Flurry SDK is not part of this project).
 */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
