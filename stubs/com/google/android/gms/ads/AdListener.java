/*
 * Stand-in for Google Mobile Ads' AdListener (the ads SDK is not part of this project).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
