/*
 * Converts strings to panel LCD label bytes and back again.
 */
package com.renvotra.gold;

interface ILCDCharSetDecoder {

    byte[] convertCharSettoLCD(String aString);
    String convertLCDtoCharSet(byte[] aLabelRaw);
}
