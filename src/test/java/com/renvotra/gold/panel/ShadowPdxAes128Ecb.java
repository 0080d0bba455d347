package com.renvotra.gold.panel;

import com.renvotra.PdxAes128Ecb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * The AES library is native and can't load in the JVM: its loading is skipped, and its cipher keeps
 * only the framing (payloads padded to whole blocks, as the panel stand-in reads them), not the secrecy.
 */
@Implements(value = PdxAes128Ecb.class, isInAndroidSdk = false)
public class ShadowPdxAes128Ecb {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] Encrypt(byte[] src, byte[] key16, byte padding, int blockSize) {
        byte[] out = Arrays.copyOf(src, (src.length + blockSize - 1) / blockSize * blockSize);
        Arrays.fill(out, src.length, out.length, padding);
        return out;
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
