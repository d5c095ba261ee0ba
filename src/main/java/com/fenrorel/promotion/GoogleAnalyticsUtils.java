/*
 * Declares a public class with no fields or methods.
 */
package com.fenrorel.promotion;

public class GoogleAnalyticsUtils {

}
