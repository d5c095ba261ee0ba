/*
 * Holds static configuration: identifier and key strings for analytics, ads and billing, plus the
 * in-app purchase product IDs.
 */
package org.cocos2dx.cpp;

import java.util.Arrays;
import java.util.List;

public class Constant{
    public static final String APPSFLYER_ID = "";
	
    public static final String GOOGLE_IAB_PUBLIC_KEY = "";
    public static final String FLURRY_KEY = "";
    public static final String GOOGLE_AD_INTERSTITIAL_ID = "";
    public static final String GOOGLE_AD_BANNER_ID = "";
    /**
     * Arrays.asList returns a fixed-size list, so adding or removing entries at runtime throws
     * UnsupportedOperationException.
     */
    public static final List<String> IAP_IDS = Arrays.asList("wordcubes_10hints",
            "wordcubes_45hints", "wordcubes_125hints", "wordcubes_200hints");
}
