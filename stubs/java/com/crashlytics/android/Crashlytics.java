/*
 * Stand-in for Crashlytics, a crash-report service that can't be had here: it only logs.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Reported exception", throwable);
    }
}
