package com.renvotra.gold;

/**
 * Turns panel label bytes into text and back for one panel language, through the LCD character
 * set decoder of that language.
 */
public class PNLanguageUtilNew {

    static final int LANG_GREEK = 13;
    static final int LANG_HEBREW = 14;
    static final int LANG_RUSSIAN = 15;
    static final int LANG_BULGARIAN = 16;
    static final int LANG_CHINESE = 19;
    static final int LANG_ARABIC = 27;

    private final ILCDCharSetDecoder decoder;

    public PNLanguageUtilNew(int panelLanguageId) {
        decoder = decoderFor(panelLanguageId);
    }

    static ILCDCharSetDecoder decoderFor(int panelLanguageId) {
        switch (panelLanguageId) {
            case LANG_GREEK:
                return new LCDCharToGreek();
            case LANG_HEBREW:
                return new LCDCharToHebrew();
            case LANG_RUSSIAN:
            case LANG_BULGARIAN:
                return new LCDCharToRussian();
            case LANG_CHINESE:
                return new LCDCharToChinese();
            case LANG_ARABIC:
                return new LCDCharToArabic();
            default:
                return new LCDCharToANSI(panelLanguageId);
        }
    }

    /** A label as text, without the padding (spaces or zero bytes) that fills its field. */
    public String GetString(byte[] labelRaw) {
        if (labelRaw == null || labelRaw.length == 0) return "";
        int end = labelRaw.length;
        while (end > 0 && (labelRaw[end - 1] == 0 || labelRaw[end - 1] == ' ')) end--;
        if (end == 0) return "";
        String text = decoder.convertLCDtoCharSet(ArraysEx.copyOfRange(labelRaw, 0, end));
        return text == null ? "" : text;
    }

    public byte[] GetBytes(String label) {
        return decoder.convertCharSettoLCD(label == null ? "" : label);
    }
}
