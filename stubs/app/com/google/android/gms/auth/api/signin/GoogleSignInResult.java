/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): the outcome of a
 * sign-in, a success only when it carries an account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
