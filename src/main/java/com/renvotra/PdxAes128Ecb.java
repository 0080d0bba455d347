/*
 * Declares native byte-array methods from the pdxaes128ecb library, which loads once when this
 * class is first initialized.
 */
package com.renvotra;

public class PdxAes128Ecb {
    static {
        System.loadLibrary("pdxaes128ecb");
    }

    public native byte[] Decrypt(byte[] src, byte[] key16, byte desOpbyte, int length);

    public native byte[] Test();

    public native byte[] Encrypt(byte[] src, byte[] key16, byte desOpByte, int length);

    public native byte[] RecalculateKey(byte[] key16, int timerExpiration, byte recalculateCount);
}
