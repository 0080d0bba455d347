package com.renvotra.gold.push;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stands in for Firebase's instance-id host, which gives no token under Robolectric (no Google
 * services): the app's instance gets an id and, for it, a registration token once, as the host hands
 * them to the app, and keeps them.
 */
@Implements(value = FirebaseInstanceId.class, isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {
    private String id;
    private String token;

    @Implementation
    protected String getId() {
        if (id == null) id = UUID.randomUUID().toString();
        return id;
    }

    @Implementation
    protected String getToken() {
        if (token == null) token = getId() + ":" + UUID.randomUUID();
        return token;
    }
}
