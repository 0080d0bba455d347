package com.renvotra.gold.login;

import com.renvotra.PdxAes128Ecb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The AES library is native; the panel tests run the module unencrypted, so only its loading is skipped. */
@Implements(value = PdxAes128Ecb.class, isInAndroidSdk = false)
public class ShadowPdxAes128Ecb {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
