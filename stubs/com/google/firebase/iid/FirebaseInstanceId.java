package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for Firebase Instance ID (the push service, not served at a fitting version): a random token per install. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() { return instance; }

    public String getToken() { return token; }
}
