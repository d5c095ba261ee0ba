/*
 * Shares a fixed message from the current activity through the system chooser. The image at the
 * given path is attached when that file exists and decodes to a bitmap; otherwise only text is
 * sent. The image is first copied into the device media store so it can travel as a content URI. A
 * static flag drops further share calls until handleOnActivityResult sees this class's request
 * code, so the host activity has to forward its onActivityResult there.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Utils {

	// Whether or not the share image dialog is running.
	private static boolean mIsSharingImage = false;
	/**
	 * Passed to startActivityForResult for the chooser and checked in handleOnActivityResult to
	 * release the sharing flag.
	 */
	private static final int SHARE_IMAGE_REQUEST_CODE = 3038;
	
	public static void share(final String imagePath) {
        if (mIsSharingImage) {
            return;
        }
        // Set before the work is posted to the UI thread, so a second call made before the chooser
        // opens is already dropped.
        mIsSharingImage = true;

        final Activity act = BaseActivity.getActivity();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = BaseActivity.getActivity();
                final String shareStr = act.getString(R.string.share_msg);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                final File filepath = new File(imagePath);
                // A missing file, an undecodable file and a failed media-store insert all end as a
                // text/plain share with the same message.
                if (filepath.exists())
                {
                    final Bitmap bm = BitmapFactory.decodeFile(imagePath);
                    if (bm == null) {
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                    } else {
                        intent.setType("image/*");
                        try {
                            // getImageUri throws NullPointerException when the media store returns
                            // no path; the catch below then downgrades to a text share.
                            Uri uri = getImageUri(act, bm);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } catch (NullPointerException e)
                        {
                            e.printStackTrace();
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareStr);
                        }
                    }
                }else
                {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareStr);

                }
                
                act.startActivityForResult(Intent.createChooser(intent, "Share via:"), SHARE_IMAGE_REQUEST_CODE);
            }
        });
    }

    public static void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_IMAGE_REQUEST_CODE) {
            mIsSharingImage = false;
        }
    }
	
    private static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        if (path == null) {
            throw new NullPointerException();
        }
        else {
            return Uri.parse(path);
        }
    }
	
}
