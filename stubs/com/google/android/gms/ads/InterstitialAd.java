/*
 * Stand-in for Google Mobile Ads' InterstitialAd (the ads SDK and its servers are not part of this
 * project): it loads later on the UI thread as the SDK does, and shows once as a plain placeholder
 * dialog; closing it tells the listener.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener() {
    };
    private boolean mLoaded = false;
    private boolean mLoading = false;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mLoading = false;
                mLoaded = true;
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        // An interstitial is shown once.
        mLoaded = false;
        new AlertDialog.Builder(mContext)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        mAdListener.onAdClosed();
                    }
                })
                .show();
    }
}
