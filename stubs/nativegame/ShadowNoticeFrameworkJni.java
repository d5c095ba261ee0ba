/*
 * Stand-in for the native framework layer's side of NoticeFrameworkJni (native code, not part of this
 * project): a Robolectric shadow that records each notice beside the game's, in ShadowNoticeGameJni.notices.
 */
package nativegame;

import com.fenrorel.promotion.NoticeFrameworkJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NoticeFrameworkJni.class)
public class ShadowNoticeFrameworkJni {

    @Implementation
    protected static void noticeNetworkAvailable() {
        ShadowNoticeGameJni.record("noticeNetworkAvailable()");
    }

    @Implementation
    protected static void notifyBannerLoaded() {
        ShadowNoticeGameJni.record("notifyBannerLoaded()");
    }

    @Implementation
    protected static void notifyInterstitalClosed() {
        ShadowNoticeGameJni.record("notifyInterstitalClosed()");
    }

    @Implementation
    protected static void noticeShowInterstitalSuccess(boolean watchEnable) {
        ShadowNoticeGameJni.record("noticeShowInterstitalSuccess(" + watchEnable + ")");
    }

    @Implementation
    protected static void noticeShowInterstitalFailed() {
        ShadowNoticeGameJni.record("noticeShowInterstitalFailed()");
    }
}
