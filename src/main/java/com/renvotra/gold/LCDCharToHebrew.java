package com.renvotra.gold;

import java.nio.ByteBuffer;

/**
 * Converts between LCD bytes and ISO-8859-8 text. As in the Arabic decoder, Hebrew runs are
 * reversed when decoding.
 */
class LCDCharToHebrew extends LCDCharSetDecoder {

	public LCDCharToHebrew() {
		super("ISO-8859-8");
	}

	private byte[] reorderRuns(byte[] labelRaw) {
		byte[] output = flip(labelRaw);
		int start = 0;
		for (int i = 0; i <= output.length; i++) {
			if (i == output.length || ((output[i] & 0xFF) >= 0xE0 && (output[i] & 0xFF) <= 0xFA)) {
				for (int a = start, b = i - 1; a < b; a++, b--) {
					byte t = output[a]; output[a] = output[b]; output[b] = t;
				}
				start = i + 1;
			}
		}
		return output;
	}

	private byte[] flip(byte[] labelRaw) {
		byte[] output = labelRaw.clone();
		int outputIndex = output.length - 1;
		for (int i = 0; i < labelRaw.length; i ++)
			output[i] = labelRaw[outputIndex--];
		return output;
	}

	/**
	 * Overwrites labelRaw in place. An empty label returns "". In a mixed label, a same-class run
	 * over 16 bytes throws BufferOverflowException.
	 */
	@Override
	public String convertLCDtoCharSet(byte[] labelRaw) {
		short currentChar;
		int hebrewCount = 0, nonHebrewCount = 0;
		for (int i = 0; i < labelRaw.length; i++) {
			currentChar = (short) (labelRaw[i] & 0x00FF);
			if ((currentChar>=0xA0) && (currentChar<=0xBA)) {
				// LCD 0xA0..0xBA shift to 0xE0..0xFA. The signed sum still lands correctly: 0xA0
				// is -96, plus 64 is -32, which is 0xE0.
				labelRaw[i] = (byte) (labelRaw[i] + 64);
			}
			else if ((currentChar<0x20) || ((currentChar>0x3E) && (currentChar<0x41)) || ((currentChar>0x5A) && (currentChar<0x61)) || (currentChar>0x7A))
				labelRaw[i] = (byte)0x20;

			currentChar = (short) (labelRaw[i] & 0x00FF);
			if ((currentChar>=0xE0) && (currentChar<=0xFA)) hebrewCount++;
			else nonHebrewCount++;
		}

		//Mixing English and Hebrew together
		if (nonHebrewCount>0 && hebrewCount<=0)
			return Decode(labelRaw);
		else if (hebrewCount>0 && nonHebrewCount<=0)
		{
			labelRaw = flip(labelRaw);
			return Decode(labelRaw);
		}
		else if (hebrewCount>0 && nonHebrewCount>0)
		{
			//Buffers sized for a 16-character LCD label
			ByteBuffer hebrewBuffer = ByteBuffer.allocate(16);
			ByteBuffer nonHebrewBuffer = ByteBuffer.allocate(16);
			String outputLabel = "";
			boolean isHebrew;
			for (int i = 0; i < labelRaw.length; i ++) {
				currentChar = (short) (labelRaw[i] & 0x00FF);
				if ((currentChar>=0xE0) && (currentChar<=0xFA))
				{
					hebrewBuffer.put(labelRaw[i]);
					isHebrew = true;
				}
				else
				{
					nonHebrewBuffer.put(labelRaw[i]);
					isHebrew = false;
				}

				//Flip all buffered Hebrew before adding English to the final output
				if (!isHebrew && hebrewBuffer.position()>0) {
					String temp = Decode(ArraysEx.copyOfRange(hebrewBuffer.array(), 0, hebrewBuffer.position() ));
					outputLabel = new StringBuilder(temp).reverse().toString() + outputLabel;
					hebrewBuffer.clear();
				}
				//Add buffered English to the final output
				else if (isHebrew && nonHebrewBuffer.position()>0) {
					outputLabel = Decode(ArraysEx.copyOfRange(nonHebrewBuffer.array(), 0, nonHebrewBuffer.position() )) + outputLabel;
					nonHebrewBuffer.clear();
				}
			}

			//The above loop will ignore any Hebrew or English text at the end that hasn't ended with the opposite language. Check for any one last time. 
			if (hebrewBuffer.position()>0) {
				String temp = Decode(ArraysEx.copyOfRange(hebrewBuffer.array(), 0, hebrewBuffer.position() ));
				return new StringBuilder(temp).reverse().toString() + outputLabel;
			}
			else if (nonHebrewBuffer.position()>0) {
				return Decode(ArraysEx.copyOfRange(nonHebrewBuffer.array(), 0, nonHebrewBuffer.position() )) + outputLabel;
			}
			else return outputLabel;
		}
		return "";

	}

	/**
	 * Undoes the +64 shift, so 0xE0..0xFA become 0xA0..0xBA. Other bytes outside the kept ASCII
	 * ranges become spaces, and Hebrew runs are reordered as the decoder expects.
	 */
	@Override
	public byte[] convertCharSettoLCD(String label) {
		byte[] outputByte = reorderRuns(Encode(label));
		short currentChar;
		for (int pos = 0; pos < outputByte.length; pos++) {
			currentChar = (short) (outputByte[pos] & 0x00FF);
			if ((currentChar<0x20) || ((currentChar>0x3E) && (currentChar<0x41)) || ((currentChar>0x5A) && (currentChar<0x61)) || (currentChar>0x7A)){
				if ((currentChar>=0xE0) && (currentChar<=0xFA)) 
					outputByte[pos] = (byte)(outputByte[pos] - 64);
				else 
					outputByte[pos] = (byte)(0x20);
			}
		}
		return outputByte;
	}

	// Returns the input unchanged
	public static byte[] reverseRtlChars(byte[] labelRaw)
	{
		// Returns the same array object, not a copy.
		return labelRaw;  
	}

}
