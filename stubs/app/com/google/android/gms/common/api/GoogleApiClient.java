/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt): the client of the sign-in
 * API. It never connects to a service of its own; sign-in goes through the sign-in intent. Like
 * the real one, an activity manages one auto-managed client at a time until it is stopped.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.WeakHashMap;

public class GoogleApiClient {
    private static final Map<FragmentActivity, GoogleApiClient> MANAGED = new WeakHashMap<>();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public boolean isConnected() {
        return false;
    }

    public void stopAutoManage(@NonNull FragmentActivity activity) {
        MANAGED.remove(activity);
    }

    public static final class Builder {
        private FragmentActivity managedBy;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            managedBy = activity;
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            if (managedBy != null) {
                if (MANAGED.containsKey(managedBy)) throw new IllegalStateException("the activity already manages a client");
                MANAGED.put(managedBy, client);
            }
            return client;
        }
    }
}
