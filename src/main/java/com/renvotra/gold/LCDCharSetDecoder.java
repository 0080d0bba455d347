package com.renvotra.gold;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;

/**
 * Different languages may use different character sets.
 * Converts between panel LCD bytes and strings for a given charset.
 */
abstract class LCDCharSetDecoder
        implements ILCDCharSetDecoder
{
    protected Charset mCharset = null;
    protected CharsetDecoder mDecoder = null;
    protected CharsetEncoder mEncoder = null;

    protected LCDCharSetDecoder(String charsetName) {

        // A null name leaves charset, decoder and encoder null. Decode and Encode then throw
        // NullPointerException unless a subclass overrides them.
        if (charsetName == null)
            return;
        // Throws for an unknown or illegal charset name.
        mCharset = Charset.forName(charsetName);
        mDecoder = mCharset.newDecoder();
        mEncoder = mCharset.newEncoder();

    }

    /**
     * Malformed or unmappable bytes make this return an empty string, not throw. A CharsetDecoder
     * must not be used by two threads at once, so a decode waits for another on this instance.
     */
    protected synchronized String Decode(byte[] aLabelRaw) {
        String label = "";
        try {
            CharBuffer cb = mDecoder.decode(ByteBuffer.wrap(aLabelRaw));
            label = cb.toString();
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Returns an empty array when a character cannot be encoded in this charset.
     */
    protected synchronized byte[] Encode(String aString) {
        byte[] labelEncode = new byte[]{};
        try {
            ByteBuffer encoded = mEncoder.encode(CharBuffer.wrap(aString));
            // the backing array may be larger than the encoded content
            labelEncode = Arrays.copyOf(encoded.array(), encoded.limit());
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        return labelEncode;
    }

    public Charset getCharset() {
        return mCharset;
    }

}
