package com.renvotra.gold;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class PNEVO192V3_10 extends PNEVO192V2_80 {

	public PNEVO192V3_10(String sn, Context ctx, PNNeware_BASE module) throws Exception {
		super(sn, ctx, module);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The inherited command set in _mc is written first, so the full module zone-status read
		// is appended after it rather than replacing it.
		all.write(_mc);
		// full module (System + all zones statuses)
		appendCommand(prepare_EVO_5_(0x38, 24, true, false)).writeTo(all);
		_mc = all.toByteArray();
	}

	/***
	 * override to always read zone data
	 */
	@Override
	ByteArrayOutputStream prepare_EVO_Read_SystemAndZoneStatus() throws Exception {
		ByteArrayOutputStream complete = new ByteArrayOutputStream();
		super.prepare_EVO_Read_SystemAndZoneStatus().writeTo(complete);
		// full module (System + all zones statuses)
		appendCommand(prepare_EVO_5_(0x38, 24, true, false)).writeTo(complete);
		// return the complete command set
		return complete;
	}
}
