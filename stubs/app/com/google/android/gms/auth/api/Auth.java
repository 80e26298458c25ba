/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): the sign-in API
 * hands out the intent that the device's sign-in service answers, and reads the account id that
 * its result intent carries.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Objects;

public final class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        /** Action of the sign-in intent; whoever plays the device's sign-in service answers it. */
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        /** Extra of the result intent that holds the signed-in account's id. */
        public static final String EXTRA_ACCOUNT_ID = "account_id";

        /** Like the real one, it needs the client (it reads the client's context). */
        public Intent getSignInIntent(GoogleApiClient client) {
            Objects.requireNonNull(client);
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
            return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id));
        }
    }
}
