/*
 * Static functions that forward requests to the billing, rating, ad, analytics, share and feedback
 * helpers. Calls that build views, dialogs or toasts, or start a buy flow, are posted to the UI
 * thread of BaseActivity's activity. Getters, the price request and restore run on the caller's
 * thread and return directly. playEffect plays an asset sound with a new player on each call, and
 * isNoAds reads a stored flag.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

import java.io.IOException;

public class PromotionUnitJni {
    public static void reportProblem() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Activity activity = BaseActivity.getActivity();
                FeedbackUtils.feedBack(activity, DeviceUtils.getAppName());
            }
        });
    }

    ///////////////////////////////////////////
    //           IAP
    //////////////////////////////////////////////
    public static void requestProductsPrices() {
        // Runs on the caller's thread. If init has not run, or onDestroy has already run, nothing
        // happens.
        GoogleIabWrapper.getInstance().requestProductsPrices();
    }

    public static void restore() {
        // No post is needed here because the loading dialog inside restore posts itself to the UI
        // thread.
        GoogleIabWrapper.getInstance().restore();
    }

    public static void purchaseIab(final String productId, final boolean isConsumableProduct) {
        // Posted because purchaseIAB casts the context to an Activity and starts the buy flow from
        // it.
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GoogleIabWrapper.getInstance().purchaseIAB(productId, isConsumableProduct);
            }
        });
    }

    ///////////////////////////////////////////
    //           RU
    //////////////////////////////////////////////
    public static void RUWithRecord(final boolean needRecord) {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Passing needRecord as true also stores the per-version flag that haveRU reads.
                RatingManager.getInstance().RUWithRecord(needRecord);
            }
        });
    }

    public static boolean haveRU() {
        // Read synchronously, and the result is for the current app version only.
        return RatingManager.getInstance().haveRU();
    }

    ///////////////////////////////
    //         AD
    ///////////////////////////////
    public static void initBanner() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GADWrapper.getInstance().initBanner();
            }
        });
    }

    public static void showBanner() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GADWrapper.getInstance().showBanner();
            }
        });
    }

    public static void hideBanner() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GADWrapper.getInstance().hideBanner();
            }
        });
    }

    public static void initInterstitial() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GADWrapper.getInstance().initInterstitial();
            }
        });
    }

    public static void showInterstitial(final boolean modifyAdDisplayTimes) {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                GADWrapper.getInstance().showInterstitial(modifyAdDisplayTimes);

            }
        });
    }

    /////////////////////////////////
    //         others
    /////////////////////////////////
    public static int getBannerHeight() {
        // Returns on the caller's thread without posting.
        return GADWrapper.getInstance().getBannerHeight();
    }

    public static void share(String imagePath) {
        Utils.share(imagePath);
    }

    public static void logEvent(String event) {
        FlurryWrapper.logEvent(event);
    }

    public static void logEvent(String event, String key, String value) {
        FlurryWrapper.logEvent(event, key, value);
    }

    public static void trackEvent(String eventName, String eventValue) {
        AppsFlyerWrapper.trackEvent(eventName, eventValue);
    }

    public static void toast(final String text) {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BaseActivity.getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void removeLaunchImage() {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ViewUtils.removeLaunchImage();
            }
        });
    }

    public static void shareGivenLinkToFacebookWithGivenText(String contentUrl, String imageLink, String contentDescription) {
        BaseActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * fileName is an asset path. An IOException while opening or preparing is printed, and that
     * sound is skipped. The player is released when the sound ends or is skipped.
     */
    public static void playEffect(final String fileName) {
        // A new player is made for each call, so effects can overlap, and each player releases
        // itself when its sound ends.
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.stop();
            AssetFileDescriptor fd = BaseActivity.getActivity().getAssets().openFd(fileName);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // The descriptor is closed once setDataSource has taken its offset and length.
            fd.close();
            try {
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }

        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }

    public static boolean isNoAds() {
        SharedPreferences pref = BaseActivity.getActivity().getSharedPreferences("defaultFileSaver", Context.MODE_PRIVATE);
        // The flag is false when the key has never been written.
        return pref.getBoolean("crossword_removeads", false);
    }
}
