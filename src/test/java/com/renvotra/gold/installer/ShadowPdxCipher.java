package com.renvotra.gold.installer;

import com.renvotra.PdxAes128Ecb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * The module cipher is a native library that a JVM can't load: here it keeps the key and the data as
 * they are, padded to whole 16-byte blocks as a block cipher sends them (the panel stand-in reads
 * payloads plain).
 */
@Implements(value = PdxAes128Ecb.class, isInAndroidSdk = false)
public class ShadowPdxCipher {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] Encrypt(byte[] src, byte[] key16, byte padding, int blockSize) {
        return Arrays.copyOf(src, (src.length + 15) / 16 * 16);
    }

    @Implementation
    protected byte[] Decrypt(byte[] src, byte[] key16, byte padding, int blockSize) {
        return src;
    }

    @Implementation
    protected byte[] RecalculateKey(byte[] key16, int timerExpiration, byte recalculateCount) {
        return key16;
    }
}
