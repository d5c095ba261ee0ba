/*
 * Remembers, separately for each app version, whether the RU request was recorded, using private
 * preferences named "record_ru". RUWithRecord calls GooglePlayUtils.getRating and may set the
 * flag, and haveRU reads it.
 */
package com.fenrorel.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class RatingManager {
    private static String SHARED_PREFERENCES_NAME = "record_ru";

    private static String RATING_STATUS_KEY = "rating_status_key";

    private static RatingManager mInstance = null;

    public static RatingManager getInstance() {
        if (mInstance == null) {
            mInstance = new RatingManager();
        }
        return mInstance;
    }

    public void RUWithRecord(boolean needRecord) {
        GooglePlayUtils.getRating(BaseActivity.getActivity());
        if (needRecord) {
            recordRU();
        }
    }

    public boolean haveRU() {
        SharedPreferences sp = BaseActivity.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // The key carries the version name, so version "1.2" uses "rating_status_key1.2", and a
        // new version starts as false.
        return sp.getBoolean(RATING_STATUS_KEY + DeviceUtils.getAppVersionName(), false);
    }

    private void recordRU() {
        SharedPreferences sp = BaseActivity.getActivity().getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(RATING_STATUS_KEY + DeviceUtils.getAppVersionName(), true);
        // commit writes synchronously, so haveRU sees the flag right away.
        editor.commit();
    }
}
