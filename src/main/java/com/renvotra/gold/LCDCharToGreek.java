/*
 * Converts labels between LCD byte codes and windows-1253 text, the charset name handed to the
 * superclass. Decoding rewrites the caller's array in place through a lookup table and then calls
 * Decode; encoding calls Encode and rewrites its output through a second table. In both directions
 * a byte without a table entry passes through unchanged, and no run reordering happens. The two
 * tables are not exact inverses, so a round trip can change bytes.
 */
package com.renvotra.gold;

class LCDCharToGreek extends LCDCharSetDecoder {

	public LCDCharToGreek() {
		super("windows-1253");
	}


	/**
	 * labelRaw is changed in place. Several LCD codes share a target: 0x10 and 0xB2 both give
	 * 0xB0, and 0x01 and 0x7F both give 0xC4. A byte with no case, such as 0xD5 or any plain ASCII
	 * letter, keeps its value.
	 */
	@Override
	public String convertLCDtoCharSet(byte[] labelRaw) {

		for (int i = 0; i < labelRaw.length; i++) {
			// The cast binds before the mask, so the sign-extended short is masked to 0..255 and
			// matches the unsigned case labels, e.g. byte -44 becomes 0xD4.
			switch (((short) labelRaw[i] & 0x00FF))
			{
			case 0x10:
				labelRaw[i] = (byte)0xB0;
				break;
			case 0x2:
				labelRaw[i] = (byte)0xF6;
				break;
			case 0x1:
				labelRaw[i] = (byte)0xC4;
				break;      
			case 0xB2:  
				labelRaw[i] = (byte)0xB0;
				break;
			case 0x7F:
				labelRaw[i] = (byte)0xC4;
				break;
			case 0xBB: 
				labelRaw[i] = (byte)0xAB;
				break;
			case 0xBC: 
				labelRaw[i] = (byte)0xBB;
				break;
			case 0xD4:
				labelRaw[i] = (byte)0xC3;
				break;
			case 0xD6:
				labelRaw[i] = (byte)0xC8;
				break;
			case 0xD7:
				labelRaw[i] = (byte)0xCB;
				break;
			case 0xD8:
				labelRaw[i] = (byte)0xCE;
				break;
			case 0xD9:
				labelRaw[i] = (byte)0xD0;
				break;
			case 0xDA:
				labelRaw[i] = (byte)0xD3;
				break;
			// Code 0xDB decodes to the ASCII byte 0x54, and encoding also sends 0xD4 to 0x54. As a
			// result 0xDB never comes back from convertCharSettoLCD.
			case 0xDB:
				labelRaw[i] = (byte)0x54;
				break;
			case 0xDC:
				labelRaw[i] = (byte)0xD6;
				break;
			case 0xDD:
				labelRaw[i] = (byte)0xD8;
				break;
			case 0xDE:
				labelRaw[i] = (byte)0xD9;
				break;
			case 0xDF:
				labelRaw[i] = (byte)0xE1;
				break;
			case 0xE0:
				labelRaw[i] = (byte)0xE2;
				break;
			case 0xE1:
				labelRaw[i] = (byte)0xE3;
				break;
			case 0xE2:
				labelRaw[i] = (byte)0xE4;
				break;
			case 0xE3:
				labelRaw[i] = (byte)0xE5;
				break;
			case 0xE4:
				labelRaw[i] = (byte)0xE6;
				break;
			case 0xE5:
				labelRaw[i] = (byte)0xE7;
				break;
			case 0xE6:
				labelRaw[i] = (byte)0xE8;
				break;
			case 0xE7:
				labelRaw[i] = (byte)0xE9;
				break;
			case 0xE8:
				labelRaw[i] = (byte)0xEA;
				break;
			case 0xE9:
				labelRaw[i] = (byte)0xEB;
				break;
			case 0xEA:
				labelRaw[i] = (byte)0xEC;
				break;
			case 0xEB:
				labelRaw[i] = (byte)0xED;
				break;
			case 0xEC:
				labelRaw[i] = (byte)0xEE;
				break;
			case 0xED:
				labelRaw[i] = (byte)0xF0;
				break;
			case 0xEE:
				labelRaw[i] = (byte)0xF1;
				break;
			case 0xEF:
				labelRaw[i] = (byte)0xF3;
				break;
			case 0xF0:
				labelRaw[i] = (byte)0xF4;
				break;
			case 0xF1:
				labelRaw[i] = (byte)0xF5;
				break;
			case 0xF2:
				labelRaw[i] = (byte)0xF7;
				break;
			case 0xF3:
				labelRaw[i] = (byte)0xF8;
				break;
			case 0xF4:
				labelRaw[i] = (byte)0xF9;
				break;
			}
		}
		return Decode(labelRaw);

	}

	/**
	 * Encode's output is rewritten in place. Many letters map to plain ASCII bytes, e.g. 0xC1
	 * becomes 0x41. Decoding leaves such bytes alone, so they read back as Latin letters, not the
	 * letter that was encoded.
	 */
	@Override
	public byte[] convertCharSettoLCD(String label) {

		byte[] outputByte = Encode(label);
		for (int pos = 0; pos < outputByte.length; pos++) {
			switch (((short) outputByte[pos] & 0x00FF))
			{
			case 0xC1:
				outputByte[pos] = 0x41;
				break;
			case 0xC2:
				outputByte[pos] = 0x42;
				break;
			case 0xC4:
				outputByte[pos] = 0x7F;
				break;
			// 0xC3 maps to 0xD4, which convertLCDtoCharSet turns back into 0xC3. The pairs for
			// 0xC4 (to 0x7F), 0xAB, 0xBB and 0xB0 round-trip the same way.
			case 0xC3:
				outputByte[pos] = (byte)0xD4;
				break;
			case 0xC5:
				outputByte[pos] = 0x45;
				break;
			case 0xC6:
				outputByte[pos] = 0x5A;
				break;
			case 0xC7:
				outputByte[pos] = 0x48;
				break;
			case 0xC8:
				outputByte[pos] = (byte)0xD6;
				break;
			case 0xC9:
				outputByte[pos] = 0x49;
				break;
			case 0xCA:
				outputByte[pos] = 0x4B;
				break;
			case 0xCB:
				outputByte[pos] = (byte)0xD7;
				break;
			case 0xCC:
				outputByte[pos] = 0x4D;
				break;
			case 0xCD:
				outputByte[pos] = 0x4E;
				break;
			case 0xCE:
				outputByte[pos] = (byte)0xD8;
				break;
			case 0xCF:
				outputByte[pos] = 0x4F;
				break;
			case 0xD0:
				outputByte[pos] = (byte)0xD9;
				break;
			case 0xD1:
				outputByte[pos] = 0x50;
				break;
			case 0xD5:
				outputByte[pos] = 0x59;
				break;
			// 0xD2 is replaced by a space, and 0xEF and 0xF2 go to the ASCII bytes 0x6F and 0x73,
			// which decoding leaves unchanged.
			case 0xD2:
				outputByte[pos] = 0x20;
				break;
			case 0xD3:
				outputByte[pos] = (byte)0xDA;
				break;
			case 0xD4:
				outputByte[pos] = 0x54;
				break;
			case 0xD8:
				outputByte[pos] = (byte)0xDD;
				break;
			case 0xD6:
				outputByte[pos] = (byte)0xDC;
				break;
			case 0xD7:
				outputByte[pos] = 0x58;
				break;
			case 0xD9:
				outputByte[pos] = (byte)0xDE;
				break;
			case 0xE1:
				outputByte[pos] = (byte)0xDF;
				break;
			case 0xE2:
				outputByte[pos] = (byte)0xE0;
				break;
			case 0xE3:
				outputByte[pos] = (byte)0xE1;
				break;
			case 0xE4:
				outputByte[pos] = (byte)0xE2;
				break;
			case 0xE5:
				outputByte[pos] = (byte)0xE3;
				break;
			case 0xE6:
				outputByte[pos] = (byte)0xE4;
				break;
			case 0xE7:
				outputByte[pos] = (byte)0xE5;
				break;
			case 0xE8:
				outputByte[pos] = (byte)0xE6;
				break;
			case 0xE9:
				outputByte[pos] = (byte)0xE7;
				break;
			case 0xEA:
				outputByte[pos] = (byte)0xE8;
				break;
			case 0xEB:
				outputByte[pos] = (byte)0xE9;
				break;
			case 0xEC:
				outputByte[pos] = (byte)0xEA;
				break;
			case 0xED:
				outputByte[pos] = (byte)0xEB;
				break;
			case 0xEE:
				outputByte[pos] = (byte)0xEC;
				break;
			case 0xEF:
				outputByte[pos] = (byte)0x6F;
				break;
			case 0xF0:
				outputByte[pos] = (byte)0xED;
				break;
			case 0xF1:
				outputByte[pos] = (byte)0xEE;
				break;
			case 0xF2:
				outputByte[pos] = (byte)0x73;
				break;
			case 0xF3:
				outputByte[pos] = (byte)0xEF;
				break;
			case 0xF4:
				outputByte[pos] = (byte)0xF0;
				break;
			case 0xF5:
				outputByte[pos] = (byte)0xF1;
				break;
			// 0xF6 goes to the control byte 0x02, which decoding maps back to 0xF6.
			case 0xF6:
				outputByte[pos] = 0x02;
				break;
			case 0xF7:
				outputByte[pos] = (byte)0xF2;
				break;
			case 0xF8:
				outputByte[pos] = (byte)0xF3;
				break;
			case 0xF9:
				outputByte[pos] = (byte)0xF4;
				break;
			case 0xAB:
				outputByte[pos] = (byte)0xBB;
				break;
			case 0xBB:
				outputByte[pos] = (byte)0xBC;
				break;
			case 0xB0:
				outputByte[pos] = (byte)0xB2;
				break;
			default:
				// other bytes are passed through unchanged
				break;
			}
		}
		// The result has the same length as the encoded bytes, since each byte is replaced one for
		// one.
		return outputByte;
	}
}
