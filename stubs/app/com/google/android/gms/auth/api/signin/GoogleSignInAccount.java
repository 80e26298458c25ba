/* Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): a signed-in account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
