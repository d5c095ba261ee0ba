/*
 * Checks the device and screen services that the game reaches through PromotionUnitJni,
 * FeedbackUtils and DeviceUtils on a launched AppActivity. These cover chooser intents for the
 * feedback mail, recommending, rating and sharing, as well as toasts, the launch image, the back
 * key, sound effects, the no-ads flag and device facts. The chosen helper takes started intents
 * off the activity's queue in order, so each test reads them in the order they were started.
 * Sharing keeps state between calls: a second share is refused while the first chooser's result is
 * still outstanding.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenrorel.promotion.DeviceUtils;
import com.fenrorel.promotion.FeedbackUtils;
import com.fenrorel.promotion.PromotionUnitJni;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = GameHost.launch().get();
    }

    /** The intent of the chooser that was opened last, checked for its title. */
    private Intent chosen(String title) {
        // Takes the next started intent off the queue, checks that it is a chooser with the given
        // title, and returns the intent it wraps.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void reportProblemMailsTheDeviceDetails() {
        PromotionUnitJni.reportProblem();
        Intent mail = chosen("Send feedback with:");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes through ACTION_SENDTO with a mailto URI, so only mail apps can answer it;
        // the subject is the app name.
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Word Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists the package, model, version name, version code and system version, each
        // ending with \r\n.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ID: com.daldaren.wordcubes\r\nDevice: " + Build.MODEL
                + "\r\nApp version: 1.0\r\nBuild version: 1\r\nSystem version: Android " + Build.VERSION.RELEASE + "\r\n"));
    }

    @Test
    public void recommendSharesTheText() {
        FeedbackUtils.recommendToFriends(activity, "Try this game");
        Intent send = chosen("Recommend with:");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try this game", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratingOpensTheStorePageAndRecordsOnlyWhenAsked() {
        // Both calls open the same market URI that GooglePlayUtils.getRating builds from the
        // package name. Only a call with true records the rating, after which haveRU answers true.
        PromotionUnitJni.RUWithRecord(false);
        assertEquals("market://details?id=com.daldaren.wordcubes", chosen("Rate with:").getDataString());
        assertFalse(PromotionUnitJni.haveRU());
        PromotionUnitJni.RUWithRecord(true);
        assertEquals("market://details?id=com.daldaren.wordcubes", chosen("Rate with:").getDataString());
        assertTrue(PromotionUnitJni.haveRU());
    }

    @Test
    public void shareSendsTheImageOrTheTextOnceAtATime() throws Exception {
        // A 4 by 4 PNG is written to the cache directory so that share finds a readable image.
        File png = new File(activity.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PromotionUnitJni.share(png.getPath());
        // The chooser is peeked rather than taken, so the same one can be answered with
        // receiveResult later.
        Intent chooser = shadowOf(activity).peekNextStartedActivity();
        Intent send = chosen("Share via:");
        assertEquals("image/*", send.getType());
        // The image goes out as a content URI rather than a file path, with the invitation text
        // alongside.
        assertEquals("content", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        assertEquals("Come and play this word game with me!", send.getStringExtra(Intent.EXTRA_TEXT));

        // While the first share's result is outstanding, a second share starts nothing.
        PromotionUnitJni.share(png.getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Answering the first chooser clears the block. A path to a missing file then shares the
        // text alone.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        PromotionUnitJni.share(new File(activity.getCacheDir(), "missing.png").getPath());
        send = chosen("Share via:");
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screenShowsToastsDropsTheLaunchImageAndKeepsTheBackKey() {
        PromotionUnitJni.toast("Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content holds the game's GL surface view and the launch image laid over it.
        assertEquals(2, content.getChildCount());
        PromotionUnitJni.removeLaunchImage();
        // The second removal finds nothing to remove and changes nothing.
        PromotionUnitJni.removeLaunchImage();
        assertEquals(1, content.getChildCount());
        assertSame(activity.getGLSurfaceView(), content.getChildAt(0));

        // The back key is consumed: onKeyUp returns true, focus moves to the GL view, and the
        // activity does not finish.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.getGLSurfaceView().isFocused());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void playEffectPlaysTheAssetAndSkipsAMissingOneReleasingBoth() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every player reports a 20 ms duration, so advancing the main looper by 20 ms ends
        // playback and releases the first player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
        PromotionUnitJni.playEffect("click.wav");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A missing asset still creates a player, which is released without starting.
        PromotionUnitJni.playEffect("missing.wav");
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void noAdsFollowsTheSavedFlag() {
        assertFalse(PromotionUnitJni.isNoAds());
        // The flag is read from SharedPreferences on each call, so a value committed after launch
        // is seen.
        activity.getSharedPreferences("defaultFileSaver", Context.MODE_PRIVATE).edit()
                .putBoolean("crossword_removeads", true).commit();
        assertTrue(PromotionUnitJni.isNoAds());
    }

    @Test
    public void deviceInfoAnswersFromTheDevice() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A WifiInfo with no MAC address makes getMacAddress answer an empty string rather than
        // null.
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        // Kolkata is five and a half hours ahead of UTC, and the expected 5 below is its whole
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

        assertEquals("Word Game", DeviceUtils.getAppName());
        assertEquals("1.0", DeviceUtils.getAppVersionName());
        assertEquals(Build.MODEL, DeviceUtils.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, DeviceUtils.getSystemVersion());
        assertEquals(new WebView(activity).getSettings().getUserAgentString(), DeviceUtils.getUserAgent());
        assertEquals(5, DeviceUtils.getTimeZone());
        assertEquals("com.daldaren.wordcubes", DeviceUtils.getPackageName());
        assertEquals("a1b2c3d4", DeviceUtils.getAndroidID());
        assertEquals("", DeviceUtils.getMacAddress());
        // The advertising id arrives off the main thread, so the test waits for it before
        // comparing it with the client's own answer.
        GameHost.await("the advertising id", () -> !DeviceUtils.getAdvertisingId().isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), DeviceUtils.getAdvertisingId());
        assertEquals(Build.SERIAL, DeviceUtils.getHdSerial());
        assertTrue(DeviceUtils.isApplicationInstalled("com.daldaren.wordcubes"));
        assertFalse(DeviceUtils.isApplicationInstalled("com.example.unknown"));
        // 320 by 470 pixels is the default screen at one pixel per dp.
        assertEquals(320, DeviceUtils.getScreenPhysicalPixelsWidth());
        assertEquals(470, DeviceUtils.getScreenPhysicalPixelsHeight());
    }
}
