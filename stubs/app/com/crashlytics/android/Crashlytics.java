/*
 * Stand-in for the Crashlytics crash-report service, which is not served: it reports nowhere and
 * writes what it is given to the Android log.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.i(TAG, "started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logged exception", throwable);
    }
}
