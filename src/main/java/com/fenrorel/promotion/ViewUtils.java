/*
 * Shows a message dialog with a large centered custom title on the current activity's UI thread,
 * and overlays a full-screen launch image on an activity's content view. The overlaid view is kept
 * in a static field so removeLaunchImage can detach it from whatever parent it was added to.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {
    private static ImageView mLaunchImage = null;

    public static void showAlert(final String title, final String msg) {
        final Activity activity = BaseActivity.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = new TextView(activity);
                tv.setText(title);
                tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tv.setTextSize(32);
                new AlertDialog.Builder(activity)
                .setCustomTitle(tv)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
            }
        });
    }

    // These methods must call from UI thread.
    public static void addLaunchImage(Activity act, ImageView image, ViewGroup.LayoutParams params) {
        mLaunchImage = image;
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                );
        act.addContentView(image, layout);
    }
    
    public static void removeLaunchImage() {
        // The field is cleared after removal, so repeated calls, or a call before any image was
        // added, do nothing.
        if (mLaunchImage != null) {
            ((ViewGroup) mLaunchImage.getParent()).removeView(mLaunchImage);
            mLaunchImage = null;
        }
    }
}
