/*
 * Native callbacks into the game. GoogleIabWrapper posts prices, the price-loaded notice, network
 * notices and purchase results to them on the GL thread.
 */
package com.fenrorel.promotion;

public class NoticeGameJni {

    public static native void sendNetworkAvailable();

    public static native void sendProductInfo(String name, String price);

    public static native void noticePriceLoaded();

    public static native void buySuccessIab(final String productID);

    public static native void noticeFacebookShareLinkSuccess();

    public static native void noticeBuyIapFailed();
}
