package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.fenrorel.promotion.GADWrapper;
import com.fenrorel.promotion.GoogleIabWrapper;
import com.fenrorel.promotion.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nativegame.ShadowNoticeGameJni;

/**
 * The host's part: the device with the Play Store stand-in, a new app process for each test, and
 * the game's side waiting for what it is told.
 */
public class GameHost {

    public static final List<String> PRICES = List.of("sendProductInfo(wordcubes_10hints, $0.99)",
            "sendProductInfo(wordcubes_45hints, $2.99)", "sendProductInfo(wordcubes_125hints, $5.99)",
            "sendProductInfo(wordcubes_200hints, $7.99)");

    /** Installs the Play Store stand-in as com.android.vending, answering the billing bind intent. */
    public static PlayStore installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "PlayStore";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        PlayStore store = new PlayStore(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "PlayStore"), store);
        return store;
    }

    /** Launches AppActivity as Android does in a new process. */
    public static ActivityController<AppActivity> launch() throws Exception {
        clearStatic(GoogleIabWrapper.class, "mInstance", null);
        clearStatic(GADWrapper.class, "mInstance", null);
        clearStatic(Utils.class, "mIsSharingImage", false);
        ShadowNoticeGameJni.notices.clear();
        FlurryAgent.events.clear();
        AppsFlyerLib.events.clear();
        AppsFlyerLib.trackingKey = null;
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void clearStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the UI thread, and lets the other threads run, until done says so. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("still waiting for " + what + "; the game was told " + ShadowNoticeGameJni.notices);
    }

    /** Waits until the game has been told notice, and returns all it was told, in order. */
    public static List<String> awaitNotice(String notice) throws InterruptedException {
        await(notice, () -> ShadowNoticeGameJni.notices.contains(notice));
        return new ArrayList<String>(ShadowNoticeGameJni.notices);
    }

    /** Lets the threads run for a while, for checking that nothing happens. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The user answers the store's buy screen, and Android hands its result to the activity. */
    public static void answerBuyScreen(Activity activity) {
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity buy = Robolectric.buildActivity(PlayStore.BuyScreen.class, screen).create().get();
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
    }

    /** The latest alert as "title: message", or null when none was shown. */
    public static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        ShadowAlertDialog shadow = shadowOf(dialog);
        return ((TextView) shadow.getCustomTitleView()).getText() + ": " + shadow.getMessage();
    }
}
