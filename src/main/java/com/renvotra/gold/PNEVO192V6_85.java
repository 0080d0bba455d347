package com.renvotra.gold;

import android.content.Context;

/**
 *
 * Monitor(PNEVO192) SW ver 6.85 panel
 *
 */
public class PNEVO192V6_85 extends PNEVO192V4_75{

	/***
	 * Takes the same parameters than PNNeware_BASE
	 *
	 */
	public PNEVO192V6_85(String sn, Context ctx, PNNeware_BASE module) throws Exception {
		super(sn,ctx,module);
	}

	/***
	 * {@inheritDoc}
	 *
	 * This command has the same functionality as Command 89 (Download Site Options) however it retrieves a smaller
	 * amount of data.
	 *
	 * Note: Retrieves the user rights.
	 */
	byte[] prepare_EVO_92_() {
		byte[] msg2Send = new byte[7];

		msg2Send[0] = (byte) 0X92;
		msg2Send[1] = 0X07; // data length
		msg2Send[2] = 0X00; // zero not used
		msg2Send[3] = 0X00; // Sub User ID (0-16) (Not Used)
		// Only the low 8 bits of the user rights are sent.
		msg2Send[4] = (byte) getUserRights(); // master only have 0 user right
		msg2Send[5] = 0X00;// filler byte
		// The copy includes byte 6, still zero here, so the checksum runs over the full 7-byte
		// frame length.
		msg2Send[6] = checksum(ArraysEx.copyOfRange(msg2Send, 0, 7), msg2Send.length);
		return msg2Send;
	}
}
