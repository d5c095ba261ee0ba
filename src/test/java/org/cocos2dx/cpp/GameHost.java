package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.fenrorel.promotion.GADWrapper;
import com.fenrorel.promotion.GoogleIabWrapper;
import com.fenrorel.promotion.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nativegame.ShadowNoticeGameJni;

/**
 * The host's part: the device with the Play Store stand-in, a new app process for each test, and
 * the game's side waiting for what it is told.
 */
public class GameHost {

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
        clearStatic(GADWrapper.class, "mInstace", null);
        clearStatic(Utils.class, "mIsSharingImage", false);
        ShadowNoticeGameJni.notices.clear();
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void clearStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the UI thread until the game has been told notice, and returns all it was told. */
    public static List<String> awaitNotice(String notice) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowNoticeGameJni.notices.contains(notice)) {
                return new ArrayList<String>(ShadowNoticeGameJni.notices);
            }
            Thread.sleep(10);
        }
        fail("the game was not told " + notice + ", only " + ShadowNoticeGameJni.notices);
        return null;
    }
}
