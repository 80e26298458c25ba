/* Stand-in for Firebase Instance ID (a push service, not rebuilt): this install's push token. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
