/* Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): what a sign-in asks for. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String idToken;
    final boolean email;

    GoogleSignInOptions(String idToken, boolean email) {
        this.idToken = idToken;
        this.email = email;
    }

    /**
     * Offers only the ID-token and email requests, unlike the library's builder, which also has
     * scopes and server auth codes.
     */
    public static final class Builder {
        String idToken;
        boolean email;

        public Builder(GoogleSignInOptions options) {
            idToken = options.idToken;
            email = options.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idToken = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idToken, email);
        }
    }
}
