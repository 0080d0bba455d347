package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Handles 32 PGMs, with status and label reads of 64 bytes each.
 */
public class PNEVO192V4_75 extends PNEVO192V2_80 {
	/**
	 * Set when any PGM from index 16 up is enabled; it triggers one extra 0x3A read and is then
	 * cleared.
	 */
	boolean userHasMoreZan21PGMs = false;

	public PNEVO192V4_75(String sn, Context ctx, PNNeware_BASE module) throws Exception {
		super(sn, ctx, module);

		// Every PGM starts disabled with label block counter -1, so its label is fetched once a
		// status read shows a different counter.
		for(Pgm pgm : _pgms) {
			pgm.config().setPGM(true);
			pgm.setEnabled(false);
			pgm.config().setLabelBC(-1);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Inherited commands stay first; the PGM status read and the 0x3A read are appended after
		// them.
		all.write(_mc);
		// System + PGMs
		prepare_EVO_Read_PGMStatus().writeTo(all);

		appendCommand(prepare_EVO_5_(0x3A, 64, true, false)).writeTo(all);
		_mc = all.toByteArray();
	}

	/***
	 * Message (Issued to Turn Pgm On/Off/Pulse)
	 *
	  	Cmd Header Data Data Data Data Data Data Data Data Data Data Data Data Data Data Data Check Sum
	  	 B    9    6
	  	40    13  0x06 xx    xx    xx    xx    xx    xx    xx    xx    xx   xx   xx   xx   xx   PP     DD FF CK
	  	</pre>
	  	xx: = 64 bit Bit Map to turn On/Off/Pulse PGM
	  	DD: 00 = OFF, 01 = ON, 02 = Pulse, 03 = Egress
	  	FF = Filler
		</pre>
	  	
	 * @return byte array
	 */
	//========================================================================================
	byte[] prepare_EVO_4_(Pgm pgm, int newState) {
		if (null == pgm) {
			Log.e("Error", "EVO_4_: Invalid pgm");
			return null;
		}
		byte[] command = new byte[19];
		command[0] = 0x40;
		command[1] = (byte) 19;
		command[2] = (byte) 0x06;
		// 64-bit map starts at offset=6 and ends at offset 13
		long bitMap = 1L << pgm.index();
		for (int index = 0; index < 8; index++)
			command[6 + index] = (byte)((bitMap >> (index * 8)) & 0xff);
		command[14] = (byte) newState; // op code
		command[15] = 0; // not used
		command[16] = 0; // not used
		// The checksum covers bytes 0..17 and fills the last byte of the 19-byte frame.
		command[18] = checksum(ArraysEx.copyOfRange(command, 0, 18), command.length - 1);

		return command;
	}

	//====================================================================================
	public ByteArrayOutputStream _prepare_EVO_Read_PgmData(int pgm) throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// readSystemStatus calls this only for every second PGM and counts each call as two
		// labels.
		appendCommand(prepare_EVO_5_(_pgms.get(pgm).labelEepromAddress(), 64, false, false)).writeTo(all);
		return all;
	}

	//======================================================================================
	@Override
	ByteArrayOutputStream prepare_EVO_Read_PGMStatus() throws Exception {
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		appendCommand(prepare_EVO_5_(0x39, 64, true, false)).writeTo(tmp);
		return tmp;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public boolean readSystemStatus(){
		try {
			if (super.readSystemStatus()) {
				ByteArrayOutputStream tmp = new ByteArrayOutputStream();
				// Read the new bytes starting from index 16
				if (!userHasMoreZan21PGMs) {
					// The flag is cleared after the 0x3A read is queued, so this scan runs on
					// every call. The read repeats while any upper PGM is enabled.
					for (int index = 16; index < pgmCount(); index++)
						userHasMoreZan21PGMs |= _pgms.get(index).isEnabled();
				}
				if (userHasMoreZan21PGMs) {
					appendCommand(prepare_EVO_5_(0x3A, 64, true, false)).writeTo(tmp);
					userHasMoreZan21PGMs = false;
				}
				int pgmsLabel = 0;
				// Only even indexes are checked, and at most 10 label reads (pgmsLabel < 20) are
				// queued per status cycle.
				for (int index = 0; index < pgmCount() && pgmsLabel < 20; index += 2) {
					if (pgmBlockCounter(index) != _pgms.get(index).labelBC() &&
						_pgms.get(index).isEnabled()) {
						_prepare_EVO_Read_PgmData(index).writeTo(tmp);
						pgmsLabel += 2;
					}
				}
				if (tmp.size() > 0) {
					if (!_module.genericMultiread(tmp.toByteArray(), null, null)) {
						_error = _module._error;
						return false;
					}
				}
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/***
	 *
	 * {@inheritDoc}
	 */
	@Override
	public boolean setPgm(int index,byte[] label, TAction<String>[] good, TAction<String>[] bad) 
	{
		// The caller's good/bad actions go only to the label write below; the inherited call gets
		// none.
		super.setPgm(index,label,null,null);
		// label padded with spaces to 16 bytes
		byte[] lbl = new byte[16];
		Arrays.fill(lbl,(byte)32);
		// Labels longer than 16 bytes are truncated.
		for(int i=0; i < label.length && i < 16; i++)
		{
			lbl[i] = label[i];
		}
		
		try
		{
			// The 16-byte label field lies 6 bytes past the PGM's label address.
			byte[] com = prepare_EVO_6_(_pgms.get(index).labelEepromAddress()+6,false,lbl).toByteArray();
			byte[] com2 = wrapForMultiCMD(com);
			sendControlCommand(com2, good, bad);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return true;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public boolean setPgmMulti(int[] indexAr, int[] stateAr, TAction<String>[] good, TAction<String>[] bad)
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// indexAr and stateAr are paired by position. An entry that throws is skipped, and the
		// rest still go out in one async send.
		for(int i=0; i<indexAr.length; i++)
		{
			try
			{
				Pgm pgm = _pgms.get(indexAr[i]);
				// A requested state of 1 is sent as op code 3, and every other value as 1.
				int state = 1 == stateAr[i] ? 3: 1;
				all.write(wrapForMultiCMD(prepare_EVO_4_(pgm,state)));
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		_sendAsyncControlCommandEx(all.toByteArray(), good, bad);

		return true;
	}
	/***
	 * {@inheritDoc}
	 */
	@Override
	public boolean setPgm(int index, int newState, TAction<String>[] good, TAction<String>[] bad) {
		try {
			int state = 1 == newState ? 3: 1;
			Pgm pgm = _pgms.get(index);
			byte[] com = prepare_EVO_4_(pgm,state);
			byte[] com2 = wrapForMultiCMD(com);
			sendControlCommand(com2, good, bad);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public boolean setPgmTimer(
			int pgmNumber,
			boolean enable,
			int delay,
			boolean reversed,
			TAction<String> good,
			TAction<String> bad) {
		//============ Build new option byte
		//bit 0 Timer Enable/Disable (1=Enable) - dynamic
		//bit 1 60 Second multiplier (1=Enable) - set 1 if seconds>255
		//bit 4 60 Minute multiplier (1=Enable) - set 1 if seconds>15300
		//bit 7 Zone Reversing Enable 1= Enable - dynamic
		//other bits are kept

		byte currentOptionByte = pgmNumber > 31 ?
				_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNumber - 32).getOptionByte() : _pgms.get(pgmNumber).getOptionByte();
		// Mask 0x6c keeps bits 2, 3, 5 and 6. Example: delay 300 sends 5 with bit 1 set (minutes).
		// Delay 20000 exceeds 15300 and sends 20000/3600 = 5 with bit 4 set (hours).
		byte newOptionByte = (byte) (currentOptionByte & 0x6c); //01101100 clear timer, multiplier and reverse bits
		boolean need60SecMul = delay > 255;
		boolean need60MinMul = delay > (255 * 60);
		newOptionByte |= enable ? 0x01 : 0;
		newOptionByte |= need60SecMul ? 0x02 : 0;
		newOptionByte |= need60MinMul ? 0x10 : 0;
		newOptionByte |= reversed ? 0x80 : 0;
		//============ End of build new option byte

		byte[] msg2Send = new byte[2];
		msg2Send[0] = (byte) (need60MinMul ? delay / 3600 : (need60SecMul ? delay / 60 :delay));
		msg2Send[1] = newOptionByte;
		try {
			int eepromAddress;
			if(pgmNumber>31) {
				Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNumber - 32);
				eepromAddress = pgm.labelEepromAddress();
			} else {
				eepromAddress = _pgms.get(pgmNumber).labelEepromAddress();
            }
			// The delay byte and then the option byte are written 30 bytes past the label address.
			eepromAddress += 30;
			byte[] com = prepare_EVO_6_(eepromAddress, false, msg2Send).toByteArray();
			byte[] com2 = wrapForMultiCMD(com);
			sendControlCommand(com2, new TAction[]{good}, new TAction[]{bad});
        } catch (Exception e) {
			e.printStackTrace();
		}
		//we have to update the pgm object
		if(pgmNumber>31) {
			_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmNumber - 32).setZoneReverseStatus(reversed);
		} else {
			// The cache is updated even if the send threw. For a PGM from the I/O module (number
			// above 31), only the reverse flag is stored.
			_pgms.get(pgmNumber).setTimerEnabled(enable);
			_pgms.get(pgmNumber).delay(msg2Send[0] & 0xff);
			_pgms.get(pgmNumber).timeBase(need60MinMul ? Pgm.PGMTimeBase.pgmInHour : (need60SecMul ? Pgm.PGMTimeBase.pgmInMin : Pgm.PGMTimeBase.pgmInSec));
			_pgms.get(pgmNumber).setZoneReverseStatus(reversed);
		}
		return true;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPgmTimers() {
		return true;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	protected int getPgmEeproAddress(int pgm) {
		// PGM records are 32 bytes apart; PGM 3 starts at 28796 + 96 = 28892.
		return (pgm * 32) + 28796;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public int pgmCount() {
		// Numbers above 31 are treated elsewhere as I/O-module PGMs at offset 32.
		return 32;
	}
}
