/*
 * Wraps a PdxAes128Ecb instance behind a selectable type that decides two things: whether setKey
 * transforms the key, and whether encrypt and decrypt call the cipher or return their input
 * unchanged. Changing the type re-applies setKey to the stored key.
 */
package com.renvotra.gold;

import com.renvotra.PdxAes128Ecb;

public class Cryptor
{

    public static enum e_cryptor_type
    {
        CRYPTOR_NONE(0), CRYPTOR_PDX_256_ECB(1), CRYPTOR_OLD_MODULE(0xee);

        private e_cryptor_type(int c)
        {
            _code = c;
        }

        public int getCode()
        {
            return _code;
        }

        private int _code;
    }

    private PdxAes128Ecb pdx = new PdxAes128Ecb();

    private e_cryptor_type _type = e_cryptor_type.CRYPTOR_NONE;
    private int _blockSize = 16;
    private byte _paddingValue = (byte) 0xee;
    private byte[] _key = new byte[0];

    public Cryptor()
    {

    }

    public e_cryptor_type getType()
    {
        return _type;
    }

    /**
     * A call with the current type returns at once. Otherwise the stored key goes back through
     * setKey, so moving to a cipher type recalculates it, while moving to CRYPTOR_NONE keeps the
     * already recalculated bytes.
     */
    public void setType(e_cryptor_type newType) throws Exception
    {
        if (_type == newType)
            return;
        switch (newType)
        {
        case CRYPTOR_NONE:
        case CRYPTOR_PDX_256_ECB:
        case CRYPTOR_OLD_MODULE:
            _blockSize = 16;
            _type = newType;
            setKey(_key);
            break;
        default:
            throw new Exception("unknown cryptor type");
        }
    }

    private void recalculateKey(byte[] newKey, int keyLength)
    {
        _key = pdx.RecalculateKey(newKey, keyLength, _paddingValue);
    }

    /**
     * Both cipher types pass the key to RecalculateKey with length 32 and the 0xee padding byte;
     * CRYPTOR_NONE stores the array reference as given.
     */
    public void setKey(byte[] newKey)
    {
        synchronized (this)
        {
            switch (_type)
            {
            case CRYPTOR_PDX_256_ECB:
            case CRYPTOR_OLD_MODULE:
                recalculateKey(newKey, 32);
                break;
            default:
                _key = newKey;
                break;
            }
        }
    }

    /**
     * Under CRYPTOR_NONE the same array instance comes back, not a copy.
     */
    public byte[] encrypt(byte[] data)
    {
        switch (_type)
        {
        case CRYPTOR_PDX_256_ECB:
        case CRYPTOR_OLD_MODULE:
            return pdx.Encrypt(data, _key, _paddingValue, _blockSize);
        default:
            return data;
        }
    }

    public byte[] decrypt(byte[] data)
    {
        switch (_type)
        {
        case CRYPTOR_PDX_256_ECB:
        case CRYPTOR_OLD_MODULE:
            return pdx.Decrypt(data, _key, _paddingValue, _blockSize);
        default:
            return data;
        }
    }
}
