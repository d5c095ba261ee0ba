/*
 * Manages one AdMob smart banner pinned to the bottom of the activity and one interstitial,
 * through a lazily created singleton. Callers set an ad unit ID before the matching init call,
 * since init reads it at once. showInterstitial needs initInterstitial to have run first. Load,
 * show and close events are passed to native code through NoticeFrameworkJni, each posted to the
 * GL thread.
 */
package com.fenrorel.promotion;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GADWrapper {
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	private String mBannerId;
	private String mInterstitialId;
	/**
	 * Holds a placeholder height of 200 pixels until a banner has loaded and its real height is
	 * measured.
	 */
	private int mBannerHeight = 200;

	private static GADWrapper mInstance = null;

	/**
	 * Every caller, including BaseActivity's lifecycle methods, shares this one instance.
	 */
	public static GADWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new GADWrapper();
		}
		return mInstance;
	}

	public void setBannerId(String bannerId) {
		mBannerId = bannerId;
	}

	public void setInterstitialId(String interstitialId) {
		mInterstitialId = interstitialId;
	}

	public void initBanner() {
		mAdView = new AdView(BaseActivity.getActivity());
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(mBannerId);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setBackgroundColor(Color.TRANSPARENT);

		// Full-width banner, wrapped height, pinned to the bottom.
		FrameLayout.LayoutParams layoutPara = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		mAdView.setAdListener(new AdListener() {
			public void onAdClosed() {
			};

			public void onAdLoaded() {
				BaseActivity.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The real height is read on the UI thread, while the load notice goes to
						// the GL thread through a separate post.
						mBannerHeight = mAdView.getAdSize().getHeightInPixels(
								BaseActivity.getActivity());
					}
				});
				notifyBannerLoadedAsync();
			};
		});
		// Adds the banner to the activity's content frame on top of the existing view, so it
		// overlays the game instead of resizing it.
		BaseActivity.getActivity().addContentView(mAdView, layoutPara);
	}

	public void showBanner() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	public void hideBanner() {
		if (mAdView != null) {
			// Uses GONE rather than INVISIBLE, so the hidden banner takes no layout space.
			mAdView.setVisibility(View.GONE);
		}
	}

	public void initInterstitial() {
		mInterstitialAd = new InterstitialAd(BaseActivity.getActivity());
		mInterstitialAd.setAdUnitId(mInterstitialId);

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);

		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				notifyInterstitalClosedAsync();
				// A shown ad is used up: load the next one.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
				super.onAdClosed();
			}
		});
	}

	public void showInterstitial(boolean isAddDisplayedTimes) {
		// Show the ad if it's ready. Otherwise reload the ad and report
		// the failure.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			// Success is reported right after show is called, with isAddDisplayedTimes passed
			// unchanged to native code.
			noticeShowInterstitalSuccessAsync(isAddDisplayedTimes);
		} else {
			// Reloading replaces the ad object and its listener; a load under way is kept.
			if (!mInterstitialAd.isLoading()) {
				initInterstitial();
			}
			// Failure is reported whether or not a reload was started.
			noticeShowInterstitalFailedAsync();
		}
	}

	public int getBannerHeight() {
		// Reports 200 when no banner exists, and also before a created banner has loaded.
		return mAdView != null ? mBannerHeight : 200;
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}

	private void notifyBannerLoadedAsync() {
		// Hands the call to the GL thread, so the native code runs on its rendering thread rather
		// than the UI thread.
		BaseActivity.getActivity().runOnGLThread(new Runnable() {
			public void run() {
				NoticeFrameworkJni.notifyBannerLoaded();
			}
		});
	}

	private void notifyInterstitalClosedAsync() {
		BaseActivity.getActivity().runOnGLThread(new Runnable() {
			public void run() {
				NoticeFrameworkJni.notifyInterstitalClosed();
			}
		});
	}

	private void noticeShowInterstitalSuccessAsync(
			final boolean isAddDisplayedTimes) {
		BaseActivity.getActivity().runOnGLThread(new Runnable() {
			public void run() {
				NoticeFrameworkJni
						.noticeShowInterstitalSuccess(isAddDisplayedTimes);
			}
		});
	}

	private void noticeShowInterstitalFailedAsync() {
		BaseActivity.getActivity().runOnGLThread(new Runnable() {
			public void run() {
				NoticeFrameworkJni.noticeShowInterstitalFailed();
			}
		});
	}
}
