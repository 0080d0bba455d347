/*
 * Converts labels between LCD byte codes and text in the ISO-8859-6 charset, whose name goes to
 * the superclass. Decoding rewrites the caller's bytes in place. Glyph codes from 0x80 to 0xF8 go
 * through a lookup table, disallowed ASCII becomes a space, and each byte is then counted as in
 * 0xC1..0xEA or not. Those counts decide whether the label is decoded as is, reversed whole with
 * flip, or split into runs that are reordered for right-to-left reading. Encoding applies the
 * table the other way to the output of Encode, with no reordering.
 */
package com.renvotra.gold;

import java.nio.ByteBuffer;

class LCDCharToArabic extends LCDCharSetDecoder {

	public LCDCharToArabic() {
		super("ISO-8859-6");
	}

	/**
	 * Returns a reversed copy and leaves the argument untouched, e.g. {1, 2, 3} gives {3, 2, 1}.
	 * The clone only supplies an array of the right length, since every slot is overwritten.
	 */
	private byte[] flip(byte[] labelRaw) {
		byte[] output = labelRaw.clone();
		int outputIndex = output.length - 1;
		for (int i = 0; i < labelRaw.length; i ++)
			output[i] = labelRaw[outputIndex--];
		return output;
	}

	/**
	 * labelRaw is overwritten in place, so the caller's array holds the remapped bytes afterwards.
	 * An empty array leaves both counts at zero and falls through to the empty string at the end.
	 */
	@Override
	public String convertLCDtoCharSet(byte[] labelRaw) {
		short currentChar;
		int hebrewCount = 0, nonHebrewCount = 0;
		for (int i = 0; i < labelRaw.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255, so the range checks and case
			// labels compare unsigned values.
			currentChar = (short) (labelRaw[i] & 0x00FF);
			// The table covers most codes from 0x80 to 0xF8; a code in that range it lacks (0x95,
			// 0x9D, 0xB6, 0xCC and 0xEA to 0xF2) becomes a space. Bytes outside that range are
			// kept only in 0x20..0x3E, 0x41..0x5A and 0x61..0x7A. Everything else, including 0x3F,
			// 0x40 and bytes above 0xF8, also becomes a space.
			if ((currentChar>=0x80) && (currentChar<=0xF8)) {
				
				// LCD glyph codes to ISO-8859-6
				switch (currentChar) {
				// Several glyph codes share a target, e.g. 0x80, 0xA1, 0xB7 and 0xCD all give
				// 0xC8. convertCharSettoLCD can send back only one of them (0x80), so decoding
				// then encoding does not always return the original code.
				case 0x80:
					labelRaw[i] = (byte)0xC8;
					break;
				case 0x81:
					labelRaw[i] = (byte)0xCA;
					break;
				case 0x82:
					labelRaw[i] = (byte)0xCB;
					break;
				case 0x83:
					labelRaw[i] = (byte)0xCC;
					break;					
				case 0x84:
					labelRaw[i] = (byte)0xCD;
					break;
				case 0x85:
					labelRaw[i] = (byte)0xCE;
					break;					
				case 0x86:
					labelRaw[i] = (byte)0xD3;
					break;
				case 0x87:
					labelRaw[i] = (byte)0xD4;
					break;					
				case 0x88:
					labelRaw[i] = (byte)0xD5;
					break;
				case 0x89:
					labelRaw[i] = (byte)0xD6;
					break;
				case 0x8A:
					labelRaw[i] = (byte)0xD7;
					break;
				case 0x8B:
					labelRaw[i] = (byte)0xD8;
					break;
				case 0x8C:
					labelRaw[i] = (byte)0xD9;
					break;					
				case 0x8D:
					labelRaw[i] = (byte)0xDA;
					break;
				case 0x8E:
					labelRaw[i] = (byte)0xE1;
					break;
				case 0x8F:
					labelRaw[i] = (byte)0xE2;
					break;
				case 0x90:
					labelRaw[i] = (byte)0xE3;
					break;					
				case 0x91:
					labelRaw[i] = (byte)0xE4;
					break;
				case 0x92:
					labelRaw[i] = (byte)0xE5;
					break;					
				case 0x93:
					labelRaw[i] = (byte)0xE6;
					break;
				case 0x94:
					labelRaw[i] = (byte)0xEA;
					break;
				case 0x96:
					labelRaw[i] = (byte)0xC7;
					break;					
				case 0x97:
					labelRaw[i] = (byte)0xCF;
					break;					
				case 0x98:
					labelRaw[i] = (byte)0xD0;
					break;					
				case 0x99:
					labelRaw[i] = (byte)0xD1;
					break;					
				case 0x9A:
					labelRaw[i] = (byte)0xD2;
					break;					
				case 0x9B:
					labelRaw[i] = (byte)0xE7;
					break;					
				case 0x9C:
					labelRaw[i] = (byte)0xE8;
					break;					
				case 0x9E:
					labelRaw[i] = (byte)0xE4;
					break;					
				case 0x9F:
					labelRaw[i] = (byte)0xC9;
					break;
				case 0xA0:
					labelRaw[i] = (byte)0xE9;
					break;
				case 0xA1:
					labelRaw[i] = (byte)0xC8;
					break;
				case 0xA2:
					labelRaw[i] = (byte)0xCA;
					break;
				case 0xA3:
					labelRaw[i] = (byte)0xCB;
					break;					
				case 0xA4:
					labelRaw[i] = (byte)0xCC;
					break;
				case 0xA5:
					labelRaw[i] = (byte)0xCD;
					break;					
				case 0xA6:
					labelRaw[i] = (byte)0xCE;
					break;
				case 0xA7:
					labelRaw[i] = (byte)0xD3;
					break;					
				case 0xA8:
					labelRaw[i] = (byte)0xD4;
					break;
				case 0xA9:
					labelRaw[i] = (byte)0xD5;
					break;
				case 0xAA:
					labelRaw[i] = (byte)0xD6;
					break;
				case 0xAB:
					labelRaw[i] = (byte)0xD7;
					break;					
				case 0xAC:
					labelRaw[i] = (byte)0xD8;
					break;
				case 0xAD:
					labelRaw[i] = (byte)0xD9;
					break;					
				case 0xAE:
					labelRaw[i] = (byte)0xDA;
					break;
				case 0xAF:
					labelRaw[i] = (byte)0xE1;
					break;
				case 0xB0:
					labelRaw[i] = (byte)0xE2;
					break;					
				case 0xB1:
					labelRaw[i] = (byte)0xE3;
					break;
				case 0xB2:
					labelRaw[i] = (byte)0xE4;
					break;					
				case 0xB3:
					labelRaw[i] = (byte)0xE5;
					break;
				case 0xB4:
					labelRaw[i] = (byte)0xE6;
					break;
				case 0xB5:
					labelRaw[i] = (byte)0xEA;
					break;
				case 0xB7:
					labelRaw[i] = (byte)0xC8;
					break;
				case 0xB8:
					labelRaw[i] = (byte)0xCA;
					break;
				case 0xB9:
					labelRaw[i] = (byte)0xCB;
					break;					
				case 0xBA:
					labelRaw[i] = (byte)0xCC;
					break;
				case 0xBB:
					labelRaw[i] = (byte)0xCD;
					break;					
				case 0xBC:
					labelRaw[i] = (byte)0xCE;
					break;
				case 0xBD:
					labelRaw[i] = (byte)0xD3;
					break;					
				case 0xBE:
					labelRaw[i] = (byte)0xD4;
					break;
				case 0xBF:
					labelRaw[i] = (byte)0xD5;
					break;
				case 0xC0:
					labelRaw[i] = (byte)0xD6;
					break;
				case 0xC1:
					labelRaw[i] = (byte)0xD7;
					break;					
				case 0xC2:
					labelRaw[i] = (byte)0xD8;
					break;
				case 0xC3:
					labelRaw[i] = (byte)0xD9;
					break;					
				case 0xC4:
					labelRaw[i] = (byte)0xDA;
					break;
				case 0xC5:
					labelRaw[i] = (byte)0xE1;
					break;
				case 0xC6:
					labelRaw[i] = (byte)0xE2;
					break;					
				case 0xC7:
					labelRaw[i] = (byte)0xE3;
					break;
				case 0xC8:
					labelRaw[i] = (byte)0xE4;
					break;					
				case 0xC9:
					labelRaw[i] = (byte)0xE5;
					break;
				case 0xCA:
					labelRaw[i] = (byte)0xE6;
					break;
				case 0xCB:
					labelRaw[i] = (byte)0xEA;
					break;
				case 0xCD:
					labelRaw[i] = (byte)0xC8;
					break;
				case 0xCE:
					labelRaw[i] = (byte)0xCA;
					break;
				case 0xCF:
					labelRaw[i] = (byte)0xCB;
					break;					
				case 0xD0:
					labelRaw[i] = (byte)0xCC;
					break;
				case 0xD1:
					labelRaw[i] = (byte)0xCD;
					break;					
				case 0xD2:
					labelRaw[i] = (byte)0xCE;
					break;
				case 0xD3:
					labelRaw[i] = (byte)0xD3;
					break;					
				case 0xD4:
					labelRaw[i] = (byte)0xD4;
					break;
				case 0xD5:
					labelRaw[i] = (byte)0xD5;
					break;
				case 0xD6:
					labelRaw[i] = (byte)0xD6;
					break;
				case 0xD7:
					labelRaw[i] = (byte)0xD7;
					break;					
				case 0xD8:
					labelRaw[i] = (byte)0xD8;
					break;
				case 0xD9:
					labelRaw[i] = (byte)0xD9;
					break;					
				case 0xDA:
					labelRaw[i] = (byte)0xDA;
					break;
				case 0xDB:
					labelRaw[i] = (byte)0xE1;
					break;
				case 0xDC:
					labelRaw[i] = (byte)0xE2;
					break;					
				case 0xDD:
					labelRaw[i] = (byte)0xE3;
					break;
				case 0xDE:
					labelRaw[i] = (byte)0xE4;
					break;					
				case 0xDF:
					labelRaw[i] = (byte)0xE5;
					break;
				case 0xE0:
					labelRaw[i] = (byte)0xE6;
					break;
				case 0xE1:
					labelRaw[i] = (byte)0xEA;
					break;
				case 0xE2:
					labelRaw[i] = (byte)0xC6;
					break;
				case 0xE3:
					labelRaw[i] = (byte)0xC7;
					break;
				case 0xE4:
					labelRaw[i] = (byte)0xCF;
					break;					
				case 0xE5:
					labelRaw[i] = (byte)0xD0;
					break;
				case 0xE6:
					labelRaw[i] = (byte)0xD1;
					break;					
				case 0xE7:
					labelRaw[i] = (byte)0xD2;
					break;
				case 0xE8:
					labelRaw[i] = (byte)0xE7;
					break;
				case 0xE9:
					labelRaw[i] = (byte)0xE8;
					break;
				case 0xF3:
					labelRaw[i] = (byte)0xC3;
					break;					
				case 0xF4:
					labelRaw[i] = (byte)0xC3;
					break;
				case 0xF5:
					labelRaw[i] = (byte)0xC5;
					break;
				case 0xF6:
					labelRaw[i] = (byte)0xC5;
					break;
				case 0xF7:
					labelRaw[i] = (byte)0xC4;
					break;					
				case 0xF8:
					labelRaw[i] = (byte)0xC4;
					break;
				default:
					labelRaw[i] = (byte)0x20;
					break;
				}
			}
			else if ((currentChar<0x20) || ((currentChar>0x3E) && (currentChar<0x41)) || ((currentChar>0x5A) && (currentChar<0x61)) || (currentChar>0x7A))
				labelRaw[i] = (byte)0x20;

			// Re-read the byte because the branches above may have changed it. After this step no
			// byte lies above 0xEA, since every table target is at most 0xEA and other high bytes
			// became spaces.
			currentChar = (short) (labelRaw[i] & 0x00FF);
			// Spaces, digits and Latin letters all count on the non-Arabic side. A label of Arabic
			// words split by a space therefore takes the mixed path below, not the whole-label
			// reversal.
			if ((currentChar>=0xC1) && (currentChar<=0xEA)) hebrewCount++;
			else nonHebrewCount++;
		}

		//Mixing English and Arabic together
		if (nonHebrewCount>0 && hebrewCount<=0)
			return Decode(labelRaw);
		else if (hebrewCount>0 && nonHebrewCount<=0)
		{
			// With every byte in 0xC1..0xEA the whole label is reversed byte for byte before
			// decoding, e.g. bytes x, y, z decode in the order z, y, x.
			labelRaw = flip(labelRaw);
			return Decode(labelRaw);
		}
		else if (hebrewCount>0 && nonHebrewCount>0)
		{
			//Buffers sized for a 16-character LCD label
			ByteBuffer hebrewBuffer = ByteBuffer.allocate(16);
			// Each run is gathered until a byte of the other kind arrives. A run longer than 16
			// bytes would make put throw BufferOverflowException, as these buffers never grow.
			ByteBuffer nonHebrewBuffer = ByteBuffer.allocate(16);
			String outputLabel = "";
			boolean isHebrew;
			// Runs are prepended to outputLabel as they close, so they come out in reverse order.
			// Trace Latin A, B, then Arabic x, y, then Latin C: x flushes "AB", C flushes x, y
			// reversed to "yx" giving "yxAB", and the final check prepends "C" for "CyxAB".
			for (byte charByte : labelRaw) {
				currentChar = (short) (charByte & 0x00FF);
				// This upper bound is wider than the 0xEA used when counting. After the first loop
				// no byte lies above 0xEA, so both tests pick the same bytes.
				if ((currentChar>=0xC1) && (currentChar<=0xFA))
				{
					hebrewBuffer.put(charByte);
					isHebrew = true;
				}
				else
				{
					nonHebrewBuffer.put(charByte);
					isHebrew = false;
				}

				//Flip all buffered Arabic before adding English to the final output
				if (!isHebrew && hebrewBuffer.position()>0) {
					// Decoding the run and reversing the String flips its characters, so an Arabic
					// run reads back to front while Latin runs keep their order.
					String temp = Decode(ArraysEx.copyOfRange(hebrewBuffer.array(), 0, hebrewBuffer.position() ));
					outputLabel = new StringBuilder(temp).reverse().toString() + outputLabel;
					// clear only resets the position to zero; the copies above are bounded by
					// position, so bytes left in the backing array from an earlier run are not
					// read again.
					hebrewBuffer.clear();
				}
				//Add buffered English to the final output
				else if (isHebrew && nonHebrewBuffer.position()>0) {
					outputLabel = Decode(ArraysEx.copyOfRange(nonHebrewBuffer.array(), 0, nonHebrewBuffer.position() )) + outputLabel;
					nonHebrewBuffer.clear();
				}
			}

			//The above loop will ignore any Arabic or English text at the end that hasn't ended with the opposite language. Check for any one last time. 
			if (hebrewBuffer.position()>0) {
				// The last byte's run is never flushed inside the loop. Because the label here is
				// non-empty, exactly one buffer still holds bytes, and an Arabic run is reversed
				// and placed in front like the others.
				String temp = Decode(ArraysEx.copyOfRange(hebrewBuffer.array(), 0, hebrewBuffer.position() ));
				return new StringBuilder(temp).reverse().toString() + outputLabel;
			}
			else if (nonHebrewBuffer.position()>0) {
				// A trailing Latin run goes in front without reversal.
				return Decode(ArraysEx.copyOfRange(nonHebrewBuffer.array(), 0, nonHebrewBuffer.position() )) + outputLabel;
			}
			else return outputLabel;
		}
		// Reached only when labelRaw is empty, since any byte raises one of the two counts.
		return "";

	}

	/**
	 * Encodes the label, then rewrites in place each byte outside the kept ASCII ranges. Bytes
	 * 0xC1..0xEA go through the reverse table and all others become spaces. The byte order from
	 * Encode is kept; nothing here reorders runs the way decoding does.
	 */
	@Override
	public byte[] convertCharSettoLCD(String label) {
		byte[] outputByte = Encode(label);
		short currentChar;
		for (int pos = 0; pos < outputByte.length; pos++) {
			currentChar = (short) (outputByte[pos] & 0x00FF);
			if ((currentChar<0x20) || ((currentChar>0x3E) && (currentChar<0x41)) || ((currentChar>0x5A) && (currentChar<0x61)) || (currentChar>0x7A)){
				if ((currentChar>=0xC1) && (currentChar<=0xEA)) {
					// ISO-8859-6 letters to LCD glyph codes
					switch (currentChar) {
					// Where several glyph codes decode to one letter, the first of them is chosen,
					// e.g. 0xC3 gives 0xF3 though 0xF4 also decodes to 0xC3. Letters without an
					// entry (0xC1, 0xC2 and 0xDB to 0xE0) fall to the default and become spaces.
					case 0xC3:
						outputByte[pos] = (byte)(0xF3);
						break;
					case 0xC4:
						outputByte[pos] = (byte)(0xF7);
						break;
					case 0xC5:
						outputByte[pos] = (byte)(0xF5);
						break;
					case 0xC6:
						outputByte[pos] = (byte)(0xE2);
						break;
					case 0xC7:
						outputByte[pos] = (byte)(0x96);
						break;
					case 0xC8:
						outputByte[pos] = (byte)(0x80);
						break;
					case 0xC9:
						outputByte[pos] = (byte)(0x9F);
						break;
					case 0xCA:
						outputByte[pos] = (byte)(0x81);
						break;
					case 0xCB:
						outputByte[pos] = (byte)(0x82);
						break;
					case 0xCC:
						outputByte[pos] = (byte)(0x83);
						break;
					case 0xCD:
						outputByte[pos] = (byte)(0x84);
						break;
					case 0xCE:
						outputByte[pos] = (byte)(0x85);
						break;
					case 0xCF:
						outputByte[pos] = (byte)(0x97);
						break;
					case 0xD0:
						outputByte[pos] = (byte)(0x98);
						break;
					case 0xD1:
						outputByte[pos] = (byte)(0x99);
						break;
					case 0xD2:
						outputByte[pos] = (byte)(0x9A);
						break;
					case 0xD3:
						outputByte[pos] = (byte)(0x86);
						break;
					case 0xD4:
						outputByte[pos] = (byte)(0x87);
						break;
					case 0xD5:
						outputByte[pos] = (byte)(0x88);
						break;
					case 0xD6:
						outputByte[pos] = (byte)(0x89);
						break;
					case 0xD7:
						outputByte[pos] = (byte)(0x8A);
						break;
					case 0xD8:
						outputByte[pos] = (byte)(0x8B);
						break;
					case 0xD9:
						outputByte[pos] = (byte)(0x8C);
						break;
					case 0xDA:
						outputByte[pos] = (byte)(0x8D);
						break;
					case 0xE1:
						outputByte[pos] = (byte)(0x8E);
						break;
					case 0xE2:
						outputByte[pos] = (byte)(0x8F);
						break;
					case 0xE3:
						outputByte[pos] = (byte)(0x90);
						break;
					case 0xE4:
						outputByte[pos] = (byte)(0x91);
						break;
					case 0xE5:
						outputByte[pos] = (byte)(0x92);
						break;
					case 0xE6:
						outputByte[pos] = (byte)(0x93);
						break;
					case 0xE7:
						outputByte[pos] = (byte)(0x9B);
						break;
					case 0xE8:
						outputByte[pos] = (byte)(0x9C);
						break;
					case 0xE9:
						outputByte[pos] = (byte)(0xA0);
						break;
					case 0xEA:
						outputByte[pos] = (byte)(0x94);
						break;
					default:
						outputByte[pos] = (byte)(0x20);
						break;
					}						
				}
				else 
					outputByte[pos] = (byte)(0x20);
			}
		}
		// The result has the same length as the encoded bytes, since each replacement is one byte
		// for one.
		return outputByte;
	}
}
