/* Stand-in for Firebase Analytics (an analytics service, not rebuilt): it records nothing. */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
