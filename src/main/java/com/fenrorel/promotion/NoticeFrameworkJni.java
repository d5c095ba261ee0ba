/*
 * Native callbacks into the framework layer. GoogleIabWrapper calls noticeNetworkAvailable on the
 * GL thread once billing connects.
 */
package com.fenrorel.promotion;

public class NoticeFrameworkJni {

    public static native void noticeNetworkAvailable();

    public static native void notifyBannerLoaded();

    public static native void notifyInterstitalClosed();

    public static native void noticeShowInterstitalSuccess(boolean watchEnable);

    public static native void noticeShowInterstitalFailed();
}
