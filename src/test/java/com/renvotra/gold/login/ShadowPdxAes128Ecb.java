package com.renvotra.gold.login;

import com.renvotra.PdxAes128Ecb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stands in for the native AES library (libpdxaes128ecb) that the module connection loads: the panel
 * stand-in reads payloads plain, so data passes unchanged, padded to the 16-byte block with the pad byte.
 */
@Implements(value = PdxAes128Ecb.class, isInAndroidSdk = false)
public class ShadowPdxAes128Ecb {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] Encrypt(byte[] src, byte[] key16, byte pad, int length) {
        byte[] out = Arrays.copyOf(src, (src.length + 15) / 16 * 16);
        Arrays.fill(out, src.length, out.length, pad);
        return out;
    }

    @Implementation
    protected byte[] Decrypt(byte[] src, byte[] key16, byte pad, int length) {
        return src;
    }

    @Implementation
    protected byte[] RecalculateKey(byte[] key16, int timerExpiration, byte recalculateCount) {
        return key16;
    }
}
