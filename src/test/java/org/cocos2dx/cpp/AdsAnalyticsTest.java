/*
 * Launches AppActivity through GameHost and drives the ad and analytics calls that the game makes
 * through PromotionUnitJni. It checks the banner's view, the interstitial's notices back to the
 * game, and what reaches FlurryAgent and AppsFlyerLib. Each test starts from GameHost.launch,
 * which resets the wrappers' singletons and the recorded notices and events, so no test sees
 * another's state. Notices arrive asynchronously, so the tests wait for them with
 * GameHost.awaitNotice.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.fenrorel.promotion.PromotionUnitJni;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import nativegame.ShadowNoticeGameJni;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    @Test
    public void bannerLoadsAcrossTheBottomAndShowsAndHides() throws Exception {
        ActivityController<AppActivity> app = GameHost.launch();
        // Before initBanner has loaded anything, the reported height is 200; after loading it is
        // the banner's own 50.
        assertEquals(200, PromotionUnitJni.getBannerHeight());
        PromotionUnitJni.initBanner();
        GameHost.awaitNotice("notifyBannerLoaded()");

        ViewGroup content = app.get().findViewById(android.R.id.content);
        // The banner is added as the last child of the content view, over the game's view, at the
        // bottom and at full width.
        AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        // The default screen is 470 dp high at 1 pixel a dp.
        assertEquals(50, PromotionUnitJni.getBannerHeight());

        PromotionUnitJni.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        PromotionUnitJni.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Pausing and resuming the activity reaches the AdView.
        app.pause();
        assertTrue(banner.isPaused());
        app.resume();
        assertFalse(banner.isPaused());
    }

    @Test
    public void interstitialShowsOnceLoadedAndReloadsBeforeAndAfter() throws Exception {
        GameHost.launch();
        PromotionUnitJni.initInterstitial();
        // Showing before initInterstitial's ad has loaded fails at once, and the game gets only
        // the failure notice.
        PromotionUnitJni.showInterstitial(false);
        assertEquals(List.of("noticeShowInterstitalFailed()"), GameHost.awaitNotice("noticeShowInterstitalFailed()"));

        ShadowNoticeGameJni.notices.clear();
        // The argument comes back unchanged in the success notice.
        PromotionUnitJni.showInterstitial(true);
        GameHost.awaitNotice("noticeShowInterstitalSuccess(true)");
        // The interstitial appears as an AlertDialog here. Pressing its positive button closes it
        // and sends notifyInterstitalClosed after the success notice.
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("noticeShowInterstitalSuccess(true)", "notifyInterstitalClosed()"),
                GameHost.awaitNotice("notifyInterstitalClosed()"));

        ShadowNoticeGameJni.notices.clear();
        // A second show succeeds without a new initInterstitial, so an ad was loaded again after
        // the first one closed.
        PromotionUnitJni.showInterstitial(false);
        assertEquals(List.of("noticeShowInterstitalSuccess(false)"), GameHost.awaitNotice("noticeShowInterstitalSuccess(false)"));
    }

    @Test
    public void flurryHasASessionAndTheEvents() throws Exception {
        GameHost.launch();
        // The first FlurryWrapper log line is written during onCreate, when FlurryWrapper.init
        // runs.
        assertEquals("flurry session started!", ShadowLog.getLogsForTag("FlurryWrapper").get(0).msg);
        PromotionUnitJni.logEvent("level_start");
        // Parameters come as a key followed by its value; a call without them records an empty
        // map.
        PromotionUnitJni.logEvent("hint_used", "level", "12");
        assertEquals(Map.of(), FlurryAgent.events.get("level_start"));
        assertEquals(Map.of("level", "12"), FlurryAgent.events.get("hint_used"));
    }

    @Test
    public void appsFlyerTracksTheStartTheLifecycleAndSplitEvents() throws Exception {
        ActivityController<AppActivity> app = GameHost.launch();
        // AppsFlyerWrapper.init passes Constant.APPSFLYER_ID. Launch leaves the activity resumed,
        // so the tracker stays resumed until pause.
        assertEquals(Constant.APPSFLYER_ID, AppsFlyerLib.trackingKey);
        assertTrue(AppsFlyerLib.resumed);
        app.pause();
        assertFalse(AppsFlyerLib.resumed);
        // The value string alternates keys and values separated by |, which gives level=3 and
        // score=120. An empty string gives no parameters.
        PromotionUnitJni.trackEvent("level_done", "level|3|score|120");
        assertEquals(Map.of("level", "3", "score", "120"), AppsFlyerLib.events.get("level_done"));
        PromotionUnitJni.trackEvent("tutorial_done", "");
        assertEquals(Map.of(), AppsFlyerLib.events.get("tutorial_done"));
    }
}
