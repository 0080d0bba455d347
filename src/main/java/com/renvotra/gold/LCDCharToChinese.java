/*
 * Delegates both directions straight to the inherited Decode and Encode, with no byte remapping or
 * reordering.
 */
package com.renvotra.gold;

class LCDCharToChinese extends LCDCharSetDecoder {

	public LCDCharToChinese() {
		super("windows-936");
	}

	@Override
	public String convertLCDtoCharSet(byte[] labelRaw) {
		return Decode(labelRaw);
	}


	@Override
	public byte[] convertCharSettoLCD(String label) {
		return Encode(label);
	}
}
