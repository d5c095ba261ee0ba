/*
 * Runs the billing path end to end. GameHost installs PlayStore as the service behind the billing
 * bind intent, AppActivity's onCreate starts GoogleIabWrapper, and the tests read what the game is
 * told through ShadowNoticeGameJni and the alerts shown. Prices reach the game as four
 * sendProductInfo notices followed by noticePriceLoaded. Buys run through PlayStore's buy screen
 * and come back as an activity result, while restore queries owned purchases behind a progress
 * dialog. The lifecycle test checks that the update receiver exists only while the activity is
 * resumed, and that after destroy the calls do nothing.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.flurry.android.FlurryAgent;
import com.fenrorel.promotion.PromotionUnitJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nativegame.ShadowNoticeGameJni;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The Play Store broadcasts this action when purchases change, and the wrapper registers a
     * receiver for it.
     */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    private PlayStore store;
    private ActivityController<AppActivity> app;

    /**
     * PlayStore must be installed before launch so that init finds a service to bind. The first
     * price load is awaited and cleared, so each test starts with no notices.
     */
    private void startWithPlayStore() throws Exception {
        store = GameHost.installPlayStore();
        app = GameHost.launch();
        GameHost.awaitNotice("noticePriceLoaded()");
        ShadowNoticeGameJni.notices.clear();
    }

    /**
     * Four products plus the final noticePriceLoaded make five notices. The prices may come in any
     * order, but the load notice is always last.
     */
    private void assertPricesSent() throws Exception {
        List<String> notices = GameHost.awaitNotice("noticePriceLoaded()");
        assertTrue(notices.containsAll(GameHost.PRICES));
        assertEquals(5, notices.size());
        assertEquals("noticePriceLoaded()", notices.get(4));
        ShadowNoticeGameJni.notices.clear();
    }

    @Test
    public void pricesAreSentOnRequestOnResumeAndOnPurchasesUpdated() throws Exception {
        startWithPlayStore();
        PromotionUnitJni.requestProductsPrices();
        assertPricesSent();
        // Resuming sends the prices again, and so does the broadcast below.
        app.pause().resume();
        assertPricesSent();
        app.get().sendBroadcast(new Intent(PURCHASES_UPDATED));
        assertPricesSent();
    }

    @Test
    public void withoutThePlayStoreNothingIsSentAndPurchasesFail() throws Exception {
        // With no store installed, init binds nothing and no prices are sent.
        GameHost.launch();
        GameHost.settle();
        assertTrue(ShadowNoticeGameJni.notices.isEmpty());

        PromotionUnitJni.purchaseIab("wordcubes_10hints", true);
        assertEquals(List.of("noticeBuyIapFailed()"), GameHost.awaitNotice("noticeBuyIapFailed()"));
        // The alert reads as title then message, joined by ": " in GameHost.alert.
        assertEquals("Error: The purchase failed.", GameHost.alert());
    }

    @Test
    public void anUnpaidBuyFailsQuietlyAndAPaidOneFailsTheSignatureCheck() throws Exception {
        startWithPlayStore();
        PromotionUnitJni.purchaseIab("wordcubes_10hints", false);
        // The buy flow is launched as an intent sender, and answerBuyScreen uses its request code
        // for the result.
        assertTrue(shadowOf(app.get()).getLastIntentSenderRequest() != null);
        // The buy is not paid, so the screen's result fails the buy without an alert.
        GameHost.answerBuyScreen(app.get());
        assertEquals(List.of("noticeBuyIapFailed()"), GameHost.awaitNotice("noticeBuyIapFailed()"));
        assertNull(GameHost.alert());

        ShadowNoticeGameJni.notices.clear();
        // When paid, the purchase comes back and fails signature verification. The failure is also
        // logged to Flurry as the sku followed by " failure".
        store.setPaid(true);
        PromotionUnitJni.purchaseIab("wordcubes_45hints", true);
        GameHost.answerBuyScreen(app.get());
        assertEquals(List.of("noticeBuyIapFailed()"), GameHost.awaitNotice("noticeBuyIapFailed()"));
        assertEquals("The purchase failed.: IabResult: Signature verification failed for sku wordcubes_45hints",
                GameHost.alert());
        assertTrue(FlurryAgent.events.containsKey("wordcubes_45hints failure"));
    }

    @Test
    public void restoreAsksTheStoreBehindTheLoadingDialog() throws Exception {
        startWithPlayStore();
        PromotionUnitJni.restore();
        // The progress dialog is shown before the store is asked, and it is dismissed before the
        // result alert appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Connecting to Google Play…", shadowOf((android.app.ProgressDialog) loading).getMessage());
        GameHost.await("an alert", () -> GameHost.alert() != null);
        assertFalse(loading.isShowing());
        assertEquals("Nothing to restore: No earlier purchases were found for this account.", GameHost.alert());

        // An owned purchase that the app's key does not verify fails the whole query.
        store.addPurchase("wordcubes_10hints", "inapp");
        // The wait matches on the prefix, because the earlier "Nothing to restore" alert stays the
        // latest until the new one appears.
        PromotionUnitJni.restore();
        GameHost.await("the restore failure", () -> GameHost.alert().startsWith("Restore failed"));
        assertEquals("Restore failed: Error querying owned goods", GameHost.alert());
        // No restored items are passed to the game.
        assertTrue(ShadowNoticeGameJni.notices.isEmpty());
    }

    @Test
    public void lifecycleReachesBilling() throws Exception {
        startWithPlayStore();
        Intent updated = new Intent(PURCHASES_UPDATED);
        app.pause();
        // Pause unregisters the PURCHASES_UPDATED receiver and resume registers it again, and
        // resuming also sends the prices.
        assertFalse(shadowOf(app.get().getApplication()).hasReceiverForIntent(updated));
        app.resume();
        assertTrue(shadowOf(app.get().getApplication()).hasReceiverForIntent(updated));
        assertPricesSent();

        // A result for another request, here the share's, does not end the buy flow.
        PromotionUnitJni.purchaseIab("wordcubes_10hints", true);
        // The buy flow stays open through this result; only the buy screen's own request code ends
        // it with noticeBuyIapFailed.
        shadowOf(app.get()).callOnActivityResult(3038, Activity.RESULT_CANCELED, null);
        GameHost.answerBuyScreen(app.get());
        assertEquals(List.of("noticeBuyIapFailed()"), GameHost.awaitNotice("noticeBuyIapFailed()"));

        ShadowNoticeGameJni.notices.clear();
        // After destroy, the price request, the buy and the restore all send nothing and show no
        // alert, even with time given to the threads by settle.
        app.pause().stop().destroy();
        PromotionUnitJni.requestProductsPrices();
        PromotionUnitJni.purchaseIab("wordcubes_10hints", true);
        PromotionUnitJni.restore();
        GameHost.settle();
        assertTrue(ShadowNoticeGameJni.notices.isEmpty());
        assertNull(GameHost.alert());
    }
}
