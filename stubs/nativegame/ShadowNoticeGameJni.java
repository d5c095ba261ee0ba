/*
 * Stand-in for the native game's side of NoticeGameJni (the C++ game is not part of this project): a
 * Robolectric shadow, listed in robolectric.properties, that records each notice with its arguments
 * and prints it as one line.
 */
package nativegame;

import com.fenrorel.promotion.NoticeGameJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(NoticeGameJni.class)
public class ShadowNoticeGameJni {
    /** Every notice the game received, in order, such as "sendProductInfo(wordcubes_10hints, $0.99)". */
    public static final List<String> notices = Collections.synchronizedList(new ArrayList<String>());

    static void record(String notice) {
        notices.add(notice);
        System.out.println("game notice: " + notice);
    }

    @Implementation
    protected static void sendNetworkAvailable() {
        record("sendNetworkAvailable()");
    }

    @Implementation
    protected static void sendProductInfo(String name, String price) {
        record("sendProductInfo(" + name + ", " + price + ")");
    }

    @Implementation
    protected static void noticePriceLoaded() {
        record("noticePriceLoaded()");
    }

    @Implementation
    protected static void buySuccessIab(String productID) {
        record("buySuccessIab(" + productID + ")");
    }

    @Implementation
    protected static void noticeFacebookShareLinkSuccess() {
        record("noticeFacebookShareLinkSuccess()");
    }

    @Implementation
    protected static void noticeBuyIapFailed() {
        record("noticeBuyIapFailed()");
    }
}
