/*
 * Stand-in for Google Play services' exception of that name (Play services are not part of this project).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
