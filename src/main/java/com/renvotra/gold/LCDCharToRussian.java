/*
 * Converts Russian text between a character display's byte codes and Java strings. Reading
 * rewrites each raw byte that a case in the first switch lists to the value that case assigns,
 * then passes the array to the inherited Decode. Writing runs the other way: the inherited Encode
 * produces bytes first, and the second switch rewrites those bytes into display codes. Bytes that
 * no case lists pass through unchanged in both directions.
 */
package com.renvotra.gold;

class LCDCharToRussian extends LCDCharSetDecoder
{
	/**
	 * The charset name goes to the parent. This class calls the parent's Decode after its own
	 * remapping and the parent's Encode before it.
	 */
	public LCDCharToRussian() 
	{
		super("windows-1251");
	}
	
	/**
	 * Remaps in place, so the caller's rawLabel array holds the rewritten bytes after the call;
	 * pass a copy if the display bytes are needed again. A null array throws at rawLabel.length,
	 * and an empty one is decoded with no remapping.
	 */
	@Override
	public String convertLCDtoCharSet(byte[] rawLabel) 
	{
		for (int i = 0; i < rawLabel.length; i++) 
		{
			// Masking with 0xff turns the signed byte into a value from 0 to 255, so codes above
			// 127 can match the case labels. Without the mask, 0xA0 would arrive as -96 and match
			// nothing.
			switch((short)( rawLabel[i] & 0xff))
			{
			// Byte 65, a plain ASCII 'A', becomes 0xC0, which the comment labels А. A display 'A'
			// therefore always decodes as that letter, never as Latin A.
			case 65: rawLabel[i] =(byte) 0xC0; break;//А
			case 66: rawLabel[i] =(byte) 0xC2; break;//В
			case 67: rawLabel[i] =(byte) 0xD1; break;//С
			case 69: rawLabel[i] =(byte) 0xC5; break;//Е
			case 72: rawLabel[i] =(byte) 0xCD; break;//Н
			case 75: rawLabel[i] =(byte) 0xCA; break;//К
			case 77: rawLabel[i] =(byte) 0xCC; break;//М
			case 79: rawLabel[i] =(byte) 0xCE; break;//О
			case 80: rawLabel[i] =(byte) 0xD0; break;//Р
			case 84: rawLabel[i] =(byte) 0xD2; break;//Т
			case 88: rawLabel[i] =(byte) 0xD5; break;//Х
			case 97: rawLabel[i] =(byte) 0xE0; break;//a
			case 98: rawLabel[i] =(byte) 0xDC; break;//b
			case 99: rawLabel[i] =(byte) 0xF1; break;//c
			case 101: rawLabel[i]= (byte) 0xE5;break;//e
			case 111: rawLabel[i]= (byte) 0xEE;break;//o
			case 112: rawLabel[i]= (byte) 0xF0;break;//p
			case 120: rawLabel[i]= (byte) 0xF5;break;//x 
			case 121: rawLabel[i]= (byte) 0xF3;break;//y
			// The cast binds before the mask, so (short)0x80 & 0xff is the int constant 128, the
			// same as writing 128.
			case (short)0x80 &0xff : rawLabel[i]=(byte) 0xB0 ; break;//°
			case (short)0x81 &0xff : rawLabel[i]=(byte) 0xB9 ; break;//№

			// Each case assigns and breaks, so a byte is remapped at most once per pass. This
			// holds even where a result is also a case label: 0xA0 becomes 0xC1, and 0xC1 is not
			// mapped again.
			case (short) 0xA0&0xff : rawLabel[i]=(byte) 0xC1 ; break;//Б
			case (short) 0xA1&0xff : rawLabel[i]=(byte) 0xC3 ; break;//Г
			case (short) 0xA2&0xff : rawLabel[i]=(byte) 0xA8 ; break;//Ё
			case (short) 0xA3&0xff : rawLabel[i]=(byte) 0xC6 ; break;//Ж
			case (short) 0xA4&0xff : rawLabel[i]=(byte) 0xC7 ; break;//З
			case (short) 0xA5&0xff : rawLabel[i]=(byte) 0xC8 ; break;//И
			case (short) 0xA6&0xff : rawLabel[i]=(byte) 0xC9 ; break;//Й
			case (short) 0xA7&0xff : rawLabel[i]=(byte) 0xCB ; break;//Л
			case (short) 0xA8&0xff : rawLabel[i]=(byte) 0xCF ; break;//П
			case (short) 0xA9&0xff : rawLabel[i]=(byte) 0xD3 ; break;//У
			case (short) 0xAA&0xff : rawLabel[i]=(byte) 0xD4 ; break;//Ф
			case (short) 0xAB&0xff : rawLabel[i]=(byte) 0xD7 ; break;//Ч
			case (short) 0xAC&0xff : rawLabel[i]=(byte) 0xD8 ; break;//Ш
			case (short) 0xAD&0xff : rawLabel[i]=(byte) 0xDA ; break;//Ъ
			case (short) 0xAE&0xff : rawLabel[i]=(byte) 0xDB ; break;//Ы
			case (short) 0xAF&0xff : rawLabel[i]=(byte) 0xDD ; break;//Э
			case (short) 0xB0&0xff : rawLabel[i]=(byte) 0xDE ; break;//Ю
			case (short) 0xB1&0xff : rawLabel[i]=(byte) 0xDF ; break;//Я
			case (short) 0xB2&0xff : rawLabel[i]=(byte) 0xE1 ; break;//б
			case (short) 0xB3&0xff : rawLabel[i]=(byte) 0xE2 ; break;//в
			case (short) 0xB4&0xff : rawLabel[i]=(byte) 0xE3 ; break;//г
			case (short) 0xB5&0xff : rawLabel[i]=(byte) 0xB8 ; break;//ё
			case (short) 0xB6&0xff : rawLabel[i]=(byte) 0xE6 ; break;//ж
			case (short) 0xB7&0xff : rawLabel[i]=(byte) 0xE7 ; break;//з
			case (short) 0xB8&0xff : rawLabel[i]=(byte) 0xE8 ; break;//и
			case (short) 0xB9&0xff : rawLabel[i]=(byte) 0xE9 ; break;//й
			case (short) 0xBA&0xff : rawLabel[i]=(byte) 0xEA ; break;//к
			case (short) 0xBB&0xff : rawLabel[i]=(byte) 0xEB ; break;//л
			case (short) 0xBC&0xff : rawLabel[i]=(byte) 0xEC ; break;//м
			case (short) 0xBD&0xff : rawLabel[i]=(byte) 0xED ; break;//н
			case (short) 0xBE&0xff : rawLabel[i]=(byte) 0xEF ; break;//п
			case (short) 0xBF&0xff : rawLabel[i]=(byte) 0xF2 ; break;//т
			case (short) 0xC0&0xff : rawLabel[i]=(byte) 0xF7 ; break;//ч
			case (short) 0xC1&0xff : rawLabel[i]=(byte) 0xF8 ; break;//ш
			case (short) 0xC2&0xff : rawLabel[i]=(byte) 0xFA ; break;//ъ
			case (short) 0xC3&0xff : rawLabel[i]=(byte) 0xFB ; break;//ы
			case (short) 0xC4&0xff : rawLabel[i]=(byte) 0xFC ; break;//ь
			case (short) 0xC5&0xff : rawLabel[i]=(byte) 0xFD ; break;//э
			case (short) 0xC6&0xff : rawLabel[i]=(byte) 0xFE ; break;//ю
			case (short) 0xC7&0xff : rawLabel[i]=(byte) 0xFF ; break;//я
			case (short) 0xE0&0xff : rawLabel[i]=(byte) 0xC4 ; break;//Д
			case (short) 0xE1&0xff : rawLabel[i]=(byte) 0xD6 ; break;//Ц
			case (short) 0xE2&0xff : rawLabel[i]=(byte) 0xD9 ; break;//Щ
			case (short) 0xE3&0xff : rawLabel[i]=(byte) 0xE4 ; break;//д
			case (short) 0xE4&0xff : rawLabel[i]=(byte) 0xF4 ; break;//ф
			case (short) 0xE5&0xff : rawLabel[i]=(byte) 0xF6 ; break;//ц
			case (short) 0xE6&0xff : rawLabel[i]=(byte) 0xF9 ; break;//щ
			}
		}
		// Values not listed, such as digits or space, reach Decode exactly as they came from the
		// display.
		return Decode(rawLabel);
	}

	/**
	 * A Latin 'A' (0x41) is not a case label here, so it leaves unchanged, and a later read turns
	 * it into А. Cyrillic letters and their Latin look-alikes both end on the same display code.
	 */
	@Override
	public byte[] convertCharSettoLCD(String rawLabel) 
	{
		// Encode runs first, so the switch matches charset byte values, not display codes. The
		// array Encode returns is rewritten in place and returned.
		byte[] label= Encode(rawLabel);
		
		for (int i = 0; i < label.length; i++) 
		{
			switch((short)( label[i] & 0xff))
			{
			case (short) 0xC0&0xff : label[i]=(byte) 0x41 ; break; //А
			case (short) 0xC1&0xff : label[i]=(byte) 0xA0 ; break; //Б
			case (short) 0xC2&0xff : label[i]=(byte) 0x42 ; break; //В
			case (short) 0xC3&0xff : label[i]=(byte) 0xA1 ; break; //Г
			case (short) 0xC4&0xff : label[i]=(byte) 0xE0 ; break; //Д
			case (short) 0xC5&0xff : label[i]=(byte) 0x45 ; break; //Е
			case (short) 0xC6&0xff : label[i]=(byte) 0xA3 ; break; //Ж
			case (short) 0xC7&0xff : label[i]=(byte) 0xA4 ; break; //З
			case (short) 0xC8&0xff : label[i]=(byte) 0xA5 ; break; //И
			case (short) 0xC9&0xff : label[i]=(byte) 0xA6 ; break; //Й
			case (short) 0xCA&0xff : label[i]=(byte) 0x4B ; break; //К
			case (short) 0xCB&0xff : label[i]=(byte) 0xA7 ; break; //Л
			case (short) 0xCC&0xff : label[i]=(byte) 0x4D; break; //М
			case (short) 0xCD&0xff : label[i]=(byte) 0x48; break; //Н
			case (short) 0xCE&0xff : label[i]=(byte) 0x4F; break; //О
			case (short) 0xCF&0xff : label[i]=(byte) 0xA8; break;  //П
			case (short) 0xD0&0xff : label[i]=(byte) 0x50; break;  //Р
			case (short) 0xD1&0xff : label[i]=(byte) 0x43; break; //С
			case (short) 0xD2&0xff : label[i]=(byte) 0x54; break; //Т
			case (short) 0xD3&0xff : label[i]=(byte) 0xA9; break; //У
			case (short) 0xD4&0xff : label[i]=(byte) 0xAA; break; //Ф
			case (short) 0xD5&0xff : label[i]=(byte) 0x58; break; //Х
			case (short) 0xD6&0xff : label[i]=(byte) 0xe1; break; //Ц
			case (short) 0xD7&0xff : label[i]=(byte) 0xAB; break; //Ч
			case (short) 0xD8&0xff : label[i]=(byte) 0xAC; break; //Ш
			case (short) 0xD9&0xff : label[i]=(byte) 0xe2; break; //Щ
			case (short) 0xDA&0xff : label[i]=(byte) 0xAD; break; //Ъ
			case (short) 0xDB&0xff : label[i]=(byte) 0xAE; break; //Ы
			case (short) 0xDC&0xff : label[i]=(byte) 0x62; break; //Ь
			case (short) 0xDD&0xff : label[i]=(byte) 0xAF; break; //Э
			case (short) 0xDE&0xff : label[i]=(byte) 0xB0; break; //Ю
			case (short) 0xDF&0xff : label[i]=(byte) 0xB1; break; //Я
			case (short) 0xE0&0xff : label[i]=(byte) 0x61; break; //а
			case (short) 0xE1&0xff : label[i]=(byte) 0xB2; break; //б
			case (short) 0xE2&0xff : label[i]=(byte) 0xB3; break; //в
			case (short) 0xE3&0xff : label[i]=(byte) 0xB4; break;  //г
			case (short) 0xE4&0xff : label[i]=(byte) 0xE3; break; //д
			case (short) 0xE5&0xff : label[i]=(byte) 0x65; break; //е
			case (short) 0xE6&0xff : label[i]=(byte) 0xB6 ; break; //ж
			case (short) 0xE7&0xff : label[i]=(byte) 0xB7 ; break; //з
			case (short) 0xE8&0xff : label[i]=(byte) 0xB8 ; break; //и
			case (short) 0xE9&0xff : label[i]=(byte) 0xB9 ; break; //й
			case (short) 0xEA&0xff : label[i]=(byte) 0xBA ; break; //к
			case (short) 0xEB&0xff : label[i]=(byte) 0xBB ; break; //л
			case (short) 0xEC&0xff : label[i]=(byte) 0xBC ; break; //м
			case (short) 0xED&0xff : label[i]=(byte) 0xBD ; break; //н
			case (short) 0xEE&0xff : label[i]=(byte) 0x6F ; break; //о
			case (short) 0xEF&0xff : label[i]=(byte) 0xBE ; break; //п
			case (short) 0xF0&0xff : label[i]=(byte) 0x70 ; break; //р
			case (short) 0xF1&0xff : label[i]=(byte) 0x63 ; break; //с
			case (short) 0xF2&0xff : label[i]=(byte) 0xBF ; break; //т
			case (short) 0xF3&0xff : label[i]=(byte) 0x79 ; break; //у
			case (short) 0xF4&0xff : label[i]=(byte) 0xE4 ; break; //ф
			case (short) 0xF5&0xff : label[i]=(byte) 0x78 ; break; //х
			case (short) 0xF6&0xff : label[i]=(byte) 0xE5 ; break; //ц
			case (short) 0xF7&0xff : label[i]=(byte) 0xC0 ; break; //ч
			case (short) 0xF8&0xff : label[i]=(byte) 0xC1 ; break; //ш
			case (short) 0xF9&0xff : label[i]=(byte) 0xE6 ; break; //щ
			case (short) 0xFA&0xff : label[i]=(byte) 0xC2 ; break; //ъ
			case (short) 0xFB&0xff : label[i]=(byte) 0xC3 ; break; //ы
			case (short) 0xFC&0xff : label[i]=(byte) 0xC4 ; break; //ь
			case (short) 0xFD&0xff : label[i]=(byte) 0xC5 ; break;  //э
			case (short) 0xFE&0xff : label[i]=(byte) 0xC6 ; break; //ю
			case (short) 0xFF&0xff : label[i]=(byte) 0xC7 ; break; //я
			
			// These four labels are decimal. 185 and 176 become display codes 0x81 and 0x80, which
			// the read side maps back to 0xB9 and 0xB0.
			case (short) 168: label[i]=(byte) 0xA2; break;        //Ё
			case (short) 184: label[i]=(byte) 0xB5; break;			//ё
			case (short) 185: label[i]=(byte) 0x81; break;			//№
			case (short) 176: label[i]=(byte) 0x80; break;			//°
			}
		}
		return label;
	}

	
}
