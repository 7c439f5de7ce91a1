// Stand-in for Firebase Analytics, which Maven Central does not serve: it writes each user property
// and event to android.util.Log, so that a run shows what the app logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }
}
