/*
 * Converts label bytes between an LCD's own byte set and Java strings, for one language chosen
 * when the object is built. The constructor picks a per-language ICharRemapper and a Windows code
 * page, and stores the charset, decoder and encoder in inherited fields. Decoding rewrites each
 * LCD byte in place through a fixed table, then through the remapper, and hands the array to the
 * inherited Decode. Encoding runs the inherited Encode first, then asks the remapper about each
 * byte and falls back to a reverse table. The remappers only turn slot bytes 0x01 to 0x07 into
 * code page bytes, and neither fixed table reads or writes those values, so the two stages do not
 * interfere.
 */
package com.renvotra.gold;

import java.nio.charset.Charset;

/**
 * Both conversion methods depend on state set by the LangID constructor: mCharRemapper here, and
 * mCharset, mDecoder and mEncoder inherited from LCDCharSetDecoder. mCharRemapper is assigned only
 * in that constructor, so the slot handling is fixed for the life of an instance.
 */
class LCDCharToANSI extends LCDCharSetDecoder
{

    /**
     * Passes null to the superclass and assigns nothing else, so mCharRemapper stays null. Both
     * conversion methods call mCharRemapper, so a converting instance has to come from the LangID
     * constructor.
     */
    private LCDCharToANSI(){ super(null);}



    /**
     * A switch on LangID selects the remapper and the code page name together. Any ID not listed,
     * including negative values, takes the default branch. Example: LangID 9 gives RemapHungarian
     * with windows-1250, while LangID 3 gives RemapDefault with windows-1252.
     */
    LCDCharToANSI(int LangID)
    {
        super(null);
        // Every branch below assigns cs again, including default, so this starting value is never
        // the one used.
        String cs="windows-1252";
        switch (LangID)
        {
            // IDs 5, 17 and 9 share windows-1250 but each gets its own remapper, because their
            // slot bytes map to different code page bytes.
            case 5:
                this.mCharRemapper=new RemapPolish();
                cs="windows-1250";
                break;
            case 8:
                this.mCharRemapper=new RemapTurkish();
                cs="windows-1254";
                break;
            case 25:
                this.mCharRemapper=new RemapEstonian();
                cs="windows-1257";
                break;
            // IDs 7 and 6 keep windows-1252, the same code page as the default. Only the remapper
            // differs, so for them only slot bytes 0x01 and above decode differently from an
            // unlisted ID.
            case 7:
                this.mCharRemapper=new RemapGerman();
                cs="windows-1252";
                break;
            case 17:
                this.mCharRemapper=new RemapRomanian();
                cs="windows-1250";
                break;
            case 6:
                this.mCharRemapper=new RemapPortuguese();
                cs="windows-1252";
                break;
            case 9:
                this.mCharRemapper=new RemapHungarian();
                cs="windows-1250";
                break;
            // As the last branch it needs no break. It covers every LangID the cases above do not
            // name.
            default:
                this.mCharRemapper =new RemapDefault();
                cs="windows-1252";
        }

        // Charset.forName throws UnsupportedCharsetException if the runtime lacks the named code
        // page, so construction fails before any coder is stored.
        this.mCharset= Charset.forName(cs);

        // Decoder and encoder come from the same charset, so both directions use the one code page
        // chosen above. CharsetDecoder and CharsetEncoder keep internal state and are not meant
        // for concurrent use by several threads.
        mDecoder=this.mCharset.newDecoder();
        mEncoder=this.mCharset.newEncoder();
    }

    // Maps the language-specific LCD glyph slots to code page bytes and back
    interface ICharRemapper
    {
        /**
         * Receives a byte widened to 0 to 255. It returns the code page byte for a language slot,
         * or the input unchanged when the value is not a slot. The caller masks the result back to
         * one byte.
         */
        short charRemapFromLCD(short char2remap);
        /**
         * Works in reverse: a code page byte goes in and an LCD slot byte comes out.
         * convertCharSettoLCD treats an unchanged return value as "not handled" and then uses its
         * own table instead.
         */
        short charRemapToLCD(short char2remap);
    }

    /**
     * Set once per instance by the LangID constructor. The no-argument constructor leaves it null.
     */
    private ICharRemapper mCharRemapper =null;

    /**
     * Rewrites labelRaw in place, so the caller's array holds code page bytes afterwards. A null
     * array throws at labelRaw.length. An empty array skips the loop and goes straight to Decode.
     */
    @Override
    public String convertLCDtoCharSet(byte[] labelRaw) {



        // Each byte is mapped on its own, one output byte per input byte, so the array length
        // never changes before Decode.
        for (int i = 0; i < labelRaw.length; i++) {

            // Masking with 0xFF turns the signed byte into 0 to 255, so the hex case labels above
            // 0x7F can match. Without the mask, byte 0x80 would be -128 and fall through to
            // default.
            switch((short)(labelRaw[i] & 0xFF))
            {
                // The negative literals are byte values written signed. For example, -37 is 256 -
                // 37 = 219 = 0xDB, so LCD byte 0x80 becomes code page byte 0xDB.
                case 0x80:
                    labelRaw[i]=-37;
                    break;
                case 0x81:
                    labelRaw[i]=-39;
                    break;
                case 0x82:
                    labelRaw[i]=-38;
                    break;
                case 0x83:
                    labelRaw[i]=-36;
                    break;
                case 0x84:
                    labelRaw[i]=-5;
                    break;
                case 0x85:
                    labelRaw[i]=-7;
                    break;
                case 0x86:
                    labelRaw[i]=-6;
                    break;
                case 0x87:
                    labelRaw[i]=-44;
                    break;
                case 0x88:
                    labelRaw[i]=-46;
                    break;
                case 0x89:
                    labelRaw[i]=-45;
                    break;
                // 0x8A and 0xD2 both become -80 (0xB0). Encoding 0xB0 always produces 0xD2, so an
                // LCD 0x8A comes back as 0xD2 after a round trip.
                case 0x8A:
                    labelRaw[i]=-80;
                    break;
                case 0x8B:
                    labelRaw[i]=-12;
                    break;
                case 0x8C:
                    labelRaw[i]=-14;
                    break;
                case 0x8D:
                    labelRaw[i]=-13;
                    break;
                case 0x8E:
                    labelRaw[i]=-10;
                    break;
                case 0x8F:
                    labelRaw[i]=-65;
                    break;
                case 0x90:
                    labelRaw[i]=-54;
                    break;
                case 0x91:
                    labelRaw[i]=-56;
                    break;
                case 0x92:
                    labelRaw[i]=-55;
                    break;
                case 0x93:
                    labelRaw[i]=-53;
                    break;
                case 0x94:
                    labelRaw[i]=-22;
                    break;
                case 0x95:
                    labelRaw[i]=-24;
                    break;
                case 0x96:
                    labelRaw[i]=-23;
                    break;
                case 0x97:
                    labelRaw[i]=-21;
                    break;
                case 0x98:
                    labelRaw[i]=-59;
                    break;
                case 0x99:
                    labelRaw[i]=-60;
                    break;
                case 0x9A:
                    labelRaw[i]=-27;
                    break;
                case 0x9B:
                    labelRaw[i]=-30;
                    break;
                case 0x9C:
                    labelRaw[i]=-32;
                    break;
                case 0x9D:
                    labelRaw[i]=-31;
                    break;
                case 0x9E:
                    labelRaw[i]=-28;
                    break;
                case 0x9F:
                    labelRaw[i]=-86;
                    break;
                // 0x9F and 0xA0 both become -86 (0xAA). Encoding 0xAA produces -97 (0x9F), so 0xA0
                // is not restored.
                case 0xA0:
                    labelRaw[i]=-86;
                    break;
                case 0xA1:
                    labelRaw[i]=-18;
                    break;
                case 0xA2:
                    labelRaw[i]=-20;
                    break;
                case 0xA3:
                    labelRaw[i]=-19;
                    break;
                case 0xA4:
                    labelRaw[i]=-17;
                    break;
                case 0xA5:
                    labelRaw[i]=-95;
                    break;
                case 0xA6:
                    labelRaw[i]=-47;
                    break;
                case 0xA7:
                    labelRaw[i]=-15;
                    break;
                case 0xA8:
                    labelRaw[i]=-47;
                    break;
                // Many slots from here on become a plain space 0x20. The encode table has no case
                // for 0x20, so a space encodes as 0x20 and never goes back to one of these slots.
                case 0xA9:
                    labelRaw[i]=0x20;
                    break;
                case 0xAA:
                    labelRaw[i]=0x20;
                    break;
                case 0xAB:
                    labelRaw[i]=0x20;
                    break;
                case 0xAC:
                    labelRaw[i]=0x20;
                    break;
                case 0xAD:
                    labelRaw[i]=0x20;
                    break;
                case 0xAE:
                    labelRaw[i]=0x20;
                    break;
                case 0xAF:
                    labelRaw[i]=-58;
                    break;
                case 0xB0:
                    labelRaw[i]=-89;
                    break;
                case 0xB1:
                    labelRaw[i]=-79;
                    break;
                case 0xB2:
                    labelRaw[i]=0x20;
                    break;
                case 0xB3:
                    labelRaw[i]=0x20;
                    break;
                case 0xB4:
                    labelRaw[i]=0x20;
                    break;
                case 0xB5:
                    labelRaw[i]=0x20;
                    break;
                case 0xB6:
                    labelRaw[i]=-125;
                    break;
                case 0xB7:
                    labelRaw[i]=-93;
                    break;
                case 0xB8:
                    labelRaw[i]=0x20;
                    break;
                case 0xB9:
                    labelRaw[i]=0x20;
                    break;
                case 0xBA:
                    labelRaw[i]=0x20;
                    break;
                case 0xBB:
                    labelRaw[i]=0x20;
                    break;
                case 0xBC:
                    labelRaw[i]=-74;
                    break;
                case 0xBD:
                    labelRaw[i]=-67;
                    break;
                case 0xBE:
                    labelRaw[i]=0x20;
                    break;
                case 0xBF:
                    labelRaw[i]=-68;
                    break;
                case 0xC0:
                    labelRaw[i]=-8;
                    break;
                case 0xC1:
                    labelRaw[i]=0x20;
                    break;
                case 0xC2:
                    labelRaw[i]=-48;
                    break;
                case 0xC3:
                    labelRaw[i]=-33;
                    break;
                case 0xC4:
                    labelRaw[i]=-25;
                    break;
                case 0xC5:
                    labelRaw[i]=-82;
                    break;
                case 0xC6:
                    labelRaw[i]=0x20;
                    break;
                case 0xC7:
                    labelRaw[i]=0x20;
                    break;
                case 0xC8:
                    labelRaw[i]=-75;
                    break;
                case 0xC9:
                    labelRaw[i]=-8;
                    break;
                case 0xCA:
                    labelRaw[i]=-1;
                    break;
                case 0xCB:
                    labelRaw[i]=-61;
                    break;
                case 0xCC:
                    labelRaw[i]=-94;
                    break;
                case 0xCD:
                    labelRaw[i]=-29;
                    break;
                case 0xCE:
                    labelRaw[i]=-43;
                    break;
                case 0xCF:
                    labelRaw[i]=-11;
                    break;
                case 0xD0:
                    labelRaw[i]=-73;
                    break;
                case 0xD1:
                    labelRaw[i]=-88;
                    break;
                case 0xD2:
                    labelRaw[i]=-80;
                    break;
                case 0xD3:
                    labelRaw[i]=0x20;
                    break;
                case 0xD4:
                    labelRaw[i]=-76;
                    break;
                // 0xD5 and 0xDA map into ASCII (0x7E and 0x5C). The encode table maps 0x7E to -43
                // (0xD5) and 0x5C to -38 (0xDA), so both survive a round trip.
                case 0xD5:
                    labelRaw[i]=0x7E;
                    break;
                case 0xD6:
                    labelRaw[i]=-9;
                    break;
                case 0xD7:
                    labelRaw[i]=-85;
                    break;
                case 0xD8:
                    labelRaw[i]=-69;
                    break;
                case 0xD9:
                    labelRaw[i]=0x20;
                    break;
                case 0xDA:
                    labelRaw[i]=0x5C;
                    break;
                case 0xDB:
                    labelRaw[i]=-41;
                    break;
                case 0xDC:
                    labelRaw[i]=-82;
                    break;
                case 0xDD:
                    labelRaw[i]=-87;
                    break;
                case 0xDE:
                    labelRaw[i]=0x20;
                    break;
                case 0xDF:
                    labelRaw[i]=0x20;
                    break;
                // Unlisted bytes 0x01 to 0x7F pass through unchanged, which includes the slot
                // bytes the remapper needs. Byte 0x00 and the whole 0xE0 to 0xFF range are
                // replaced with spaces.
                default:
                    if((((labelRaw[i] & 0xFF) >= 0xE0)&&((labelRaw[i] & 0xFF) <= 0xFF))||((labelRaw[i] & 0xFF)==0x0))
                        labelRaw[i]=0x20;
            }

            // Runs on every byte after the table. The table never outputs a value from 0x01 to
            // 0x07, so only raw slot bytes are remapped. Example with RemapPolish: byte 0x03
            // passes the default branch, the remapper returns 0xB9, and the stored byte is
            // (byte)0xB9 = -71.
            labelRaw[i]= (byte) (0xFF&mCharRemapper.charRemapFromLCD(((short) (labelRaw[i] & 0xFF))));
        }


        // The array handed to the inherited Decode now holds code page bytes for the charset
        // chosen in the constructor.
        return Decode( labelRaw);
    }

    /**
     * Turns a string into LCD bytes: the inherited Encode produces code page bytes, and each byte
     * is then rewritten in place to an LCD byte.
     */
    @Override
    public byte[] convertCharSettoLCD(String label) {
        byte[] result=Encode(label);

        // Each byte is looked at once, and a remapper hit takes priority over the fixed table.
        for (int i=0;i<result.length;i++)
        {
            // charRemapToLCD sees the code page byte before the table below. A byte it remaps is
            // already the LCD slot byte and skips the table; any other byte goes through it.
            short remapped=mCharRemapper.charRemapToLCD((short) (result[i] & 0xFF));
            // Example with RemapPolish: code page 0xBF remaps to 0x01 and is stored as-is. Without
            // the continue, the table entry for 0xBF would overwrite it with -113 (0x8F). With
            // RemapDefault nothing ever differs, so every byte reaches the table.
            if (remapped!=(short) (result[i] & 0xFF))
            {
                result[i]=(byte) (0xFF & remapped);
                continue;
            }

            // There is no default case, so bytes without an entry, such as ASCII letters and
            // space, stay as Encode produced them. Example: 0xB0 becomes -46 (0xD2), and the
            // decode table turns 0xD2 back into 0xB0.
            switch((short)(result[i] & 0xFF))
            {
                case 0xB0:
                    result[i]=-46;
                    break;
                case 0xB1:
                    result[i]=-79;
                    break;
                case 0x5C:
                    result[i]=-38;
                    break;
                case 0x7E:
                    result[i]=-43;
                    break;
                case 0x83:
                    result[i]=-74;
                    break;
                case 0xAE:
                    result[i]=-59;
                    break;
                case 0xBF:
                    result[i]=-113;
                    break;
                // 0xCE and 0xEE both become -95 (0xA1). Decoding 0xA1 gives -18 (0xEE), so 0xCE
                // comes back as 0xEE.
                case 0xCE:
                    result[i]=-95;
                    break;
                case 0xCF:
                    result[i]=-92;
                    break;
                case 0xD0:
                    result[i]=-62;
                    break;
                case 0xD1:
                    result[i]=-90;
                    break;
                case 0xD2:
                    result[i]=-120;
                    break;
                case 0xD3:
                    result[i]=-119;
                    break;
                case 0xD4:
                    result[i]=-121;
                    break;
                case 0xD5:
                    result[i]=-50;
                    break;
                // 0xD6 and 0xF6 both become -114 (0x8E). Decoding 0x8E gives -10 (0xF6).
                case 0xD6:
                    result[i]=-114;
                    break;
                case 0xD7:
                    result[i]=-37;
                    break;
                case 0xE7:
                    result[i]=-60;
                    break;
                case 0xE8:
                    result[i]=-107;
                    break;
                case 0xE9:
                    result[i]=-106;
                    break;
                case 0xEA:
                    result[i]=-108;
                    break;
                case 0xEB:
                    result[i]=-105;
                    break;
                case 0xEC:
                    result[i]=-94;
                    break;
                case 0xED:
                    result[i]=-93;
                    break;
                case 0xEE:
                    result[i]=-95;
                    break;
                case 0xEF:
                    result[i]=-92;
                    break;
                case 0xF1:
                    result[i]=-89;
                    break;
                case 0xF2:
                    result[i]=-116;
                    break;
                case 0xF3:
                    result[i]=-115;
                    break;
                case 0xF4:
                    result[i]=-117;
                    break;
                case 0xF5:
                    result[i]=-49;
                    break;
                case 0xF6:
                    result[i]=-114;
                    break;
                case 0xF7:
                    result[i]=-42;
                    break;
                case 0xF8:
                    result[i]=-64;
                    break;
                case 0xF9:
                    result[i]=-123;
                    break;
                case 0xFA:
                    result[i]=-122;
                    break;
                case 0xFB:
                    result[i]=-124;
                    break;
                case 0xAA:
                    result[i]=-97;
                    break;
                case 0xFF:
                    result[i]=-54;
                    break;
                case 0xA1:
                    result[i]=-91;
                    break;
                case 0xA2:
                    result[i]=-52;
                    break;
                case 0xA3:
                    result[i]=-73;
                    break;
                case 0xA7:
                    result[i]=-80;
                    break;
                case 0xA8:
                    result[i]=-47;
                    break;
                case 0xA9:
                    result[i]=-35;
                    break;
                case 0xAB:
                    result[i]=-41;
                    break;
                case 0xDC:
                    result[i]=-125;
                    break;
                case 0xDB:
                    result[i]=-128;
                    break;
                case 0xDA:
                    result[i]=-126;
                    break;
                case 0xD9:
                    result[i]=-127;
                    break;
                case 0xDF:
                    result[i]=-61;
                    break;
                case 0xE5:
                    result[i]=-102;
                    break;
                case 0xE4:
                    result[i]=-98;
                    break;
                case 0xE3:
                    result[i]=-51;
                    break;
                case 0xE2:
                    result[i]=-101;
                    break;
                case 0xE1:
                    result[i]=-99;
                    break;
                case 0xE0:
                    result[i]=-100;
                    break;
                case 0xC9:
                    result[i]=-110;
                    break;
                case 0xC8:
                    result[i]=-111;
                    break;
                case 0xCC:
                    result[i]=-94;
                    break;
                case 0xCB:
                    result[i]=-109;
                    break;
                case 0xCA:
                    result[i]=-112;
                    break;
                case 0xC6:
                    result[i]=-81;
                    break;
                case 0xC5:
                    result[i]=-104;
                    break;
                case 0xC4:
                    result[i]=-103;
                    break;
                case 0xC3:
                    result[i]=-53;
                    break;
                case 0xB7:
                    result[i]=-48;
                    break;
                case 0xBB:
                    result[i]=-40;
                    break;
                case 0xB6:
                    result[i]=-68;
                    break;
                case 0xB5:
                    result[i]=-56;
                    break;
                case 0xB4:
                    result[i]=-44;
                    break;
                case 0xBA:
                    result[i]=-46;
                    break;
                case 0xBD:
                    result[i]=-67;
                    break;
                case 0xBC:
                    result[i]=-65;
                    break;
            }

        }

        // The array returned is the one Encode produced, rewritten byte by byte, with the same
        // length.
        return result;
    }

    /**
     * Returns its input in both directions, so only the fixed tables and windows-1252 shape the
     * result. In encoding, every byte reaches the table.
     */
    private class RemapDefault implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            return char2remap;
        }

        @Override
        public short charRemapToLCD(short char2remap) {
            return char2remap;
        }
    }

    /**
     * Handles three slots, 0x01 to 0x03, and the two methods are exact inverses, so each slot byte
     * survives a round trip. Example: code page 0xBA encodes to slot 0x02, not to the table's -46
     * (0xD2).
     */
    private class RemapRomanian implements ICharRemapper
    {

        /**
         * Values other than 0x01 to 0x03, including all table outputs, are returned unchanged.
         */
        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xE3;
                    break;
                case 0x02:
                    result=0xBA;
                    break;
                case 0x03:
                    result=0xFE;
                    break;
            }

            return result;
        }

        /**
         * Only 0xE3, 0xBA and 0xFE are captured. Every other code page byte falls through to the
         * encode table.
         */
        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xE3:
                    result=0x01;
                    break;
                case 0xBA:
                    result=0x02;
                    break;
                case 0xFE:
                    result=0x03;
                    break;
            }

            return result;
        }
    }

    /**
     * Handles one slot: 0x01 decodes to 0xFC and 0xFC encodes to 0x01. It is paired with
     * windows-1257, so the Java character that byte becomes differs from the German pairing.
     */
    private class RemapEstonian implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xFC;
                    break;
            }

            return result;
        }

        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xFC:
                    result=0x01;
                    break;
            }

            return result;
        }
    }

    /**
     * Handles four slots, 0x01 to 0x04, as exact inverse pairs. Example: encoding 0xD5 gives slot
     * 0x03, not the table's -50 (0xCE).
     */
    private class RemapHungarian implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xC1;
                    break;
                case 0x02:
                    result=0xDB;
                    break;
                case 0x03:
                    result=0xD5;
                    break;
                case 0x04:
                    result=0xF5;
                    break;
            }

            return result;
        }

        /**
         * Only 0xC1, 0xDB, 0xD5 and 0xF5 are captured. Every other byte reaches the encode table.
         */
        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xC1:
                    result=0x01;
                    break;
                case 0xDB:
                    result=0x02;
                    break;
                case 0xD5:
                    result=0x03;
                    break;
                case 0xF5:
                    result=0x04;
                    break;
            }

            return result;
        }
    }

    /**
     * Handles two slots: 0x01 maps to 0xFC and 0x02 maps to 0xFD, with the same inverse in
     * charRemapToLCD, under windows-1254.
     */
    private class RemapTurkish implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xFC;
                    break;
                case 0x02:
                    result=0xFD;
                    break;
            }

            return result;
        }

        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xFC:
                    result=0x01;
                    break;
                case 0xFD:
                    result=0x02;
                    break;
            }

            return result;
        }
    }

    /**
     * Uses the same byte pair as RemapEstonian (0x01 and 0xFC), but under windows-1252. Slot 0x01
     * decodes to 0xFC, and 0xFC encodes back to 0x01.
     */
    private class RemapGerman implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xFC;
                    break;
            }

            return result;
        }

        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xFC:
                    result=0x01;
                    break;
            }

            return result;
        }
    }

    /**
     * Handles one slot, 0x01 and 0xE3. Encoding 0xE3 therefore gives 0x01 instead of the table's
     * -51 (0xCD).
     */
    private class RemapPortuguese implements ICharRemapper
    {

        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xE3;
                    break;
            }

            return result;
        }

        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0xE3:
                    result=0x01;
                    break;
            }

            return result;
        }
    }

    /**
     * Decoding maps seven slots, 0x01 to 0x07, each to one code page byte. Encoding accepts two
     * code page bytes per slot, so the other byte of each pair encodes to the slot but decodes as
     * the first.
     */
    private class RemapPolish implements ICharRemapper
    {

        /**
         * Returns one byte from each encoding pair: 0xBF, 0xE6, 0xB9, 0xEA, 0x9F, 0xB3 and 0x9C
         * for slots 0x01 to 0x07.
         */
        @Override
        public short charRemapFromLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                case 0x01:
                    result=0xBF;
                    break;
                case 0x02:
                    result=0xE6;
                    break;
                case 0x03:
                    result=0xB9;
                    break;
                case 0x04:
                    result=0xEA;
                    break;
                case 0x05:
                    result=0x9F;
                    break;
                case 0x06:
                    result=0xB3;
                    break;
                case 0x07:
                    result=0x9C;
                    break;

            }

            return result;
        }

        /**
         * Fourteen cases cover seven slots, two code page bytes each. They are not in slot order,
         * which does not matter in a switch.
         */
        @Override
        public short charRemapToLCD(short char2remap) {
            short result=char2remap;

            switch (char2remap)
            {
                // 0xAF and 0xBF both give 0x01. Decoding 0x01 gives 0xBF, so a string whose
                // encoded byte is 0xAF comes back as 0xBF.
                case 0xAF:
                    result=0x01;
                    break;
                case 0xBF:
                    result=0x01;
                    break;
                case 0xC6:
                    result=0x02;
                    break;
                case 0xE6:
                    result=0x02;
                    break;
                case 0x8C:
                    result=0x07;
                    break;
                case 0x9C:
                    result=0x07;
                    break;
                case 0xA3:
                    result=0x06;
                    break;
                case 0xB3:
                    result=0x06;
                    break;
                case 0xA5:
                    result=0x03;
                    break;
                case 0xB9:
                    result=0x03;
                    break;
                case 0xCA:
                    result=0x04;
                    break;
                case 0x8F:
                    result=0x05;
                    break;
                case 0x9F:
                    result=0x05;
                    break;
                // Paired with 0xCA for slot 0x04. Decoding 0x04 returns 0xEA.
                case 0xEA:
                    result=0x04;
                    break;
            }

            return result;
        }
    }
}
