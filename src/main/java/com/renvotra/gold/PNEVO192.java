/*
 * Extends the EVO48 driver for the EVO192. Each read-preparation override writes the parent's
 * command bytes into a new buffer first and then appends extra reads, and fixed counts give this
 * model's sizes. User reading scans _users in blocks of four and batches one read command per
 * block, up to nine commands per send. Label writers pad to 16 bytes, look up the entry's label
 * EEPROM address and send one wrapped write.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PNEVO192 extends PNEVO48
{
	public PNEVO192(String sn, Context context,PNNeware_BASE neAccess) throws Exception {
		super(sn, context,neAccess);
		// Set after super returns, so it replaces any value the parent constructor stored.
		this._panelType = PanelType_e.ptEVO192;
	}

	@Override
	ByteArrayOutputStream prepare_EVO_Read_ZoneAssignment() throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		// The parent's commands go first, so the reads below follow them in the same byte stream.
		super.prepare_EVO_Read_ZoneAssignment().writeTo(buffer);
		// 592 = 0X250
		appendCommand(prepare_EVO_5_(0x250, 64, false, false)).writeTo(buffer);
		// 656 = 0X290
		appendCommand(prepare_EVO_5_(0x290 , 32, false, false)).writeTo(buffer);
		
		appendCommand(prepare_EVO_5_(0x60B7, 64, false, false)).writeTo(buffer);
		appendCommand(prepare_EVO_5_(0x60F7 , 64, false, false)).writeTo(buffer);
		appendCommand(prepare_EVO_5_(0x6137 , 64, false, false)).writeTo(buffer);
		
		return buffer;
	}
	

	@Override
	ByteArrayOutputStream prepare_EVO_Read_SystemAndZoneStatus() throws Exception 
	{
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		super.prepare_EVO_Read_SystemAndZoneStatus().writeTo(buffer);
		appendCommand(prepare_EVO_5_(0x9, 64, true, false)).writeTo(buffer);
		
		return buffer;
	}
	
	
	@Override
	ByteArrayOutputStream prepare_EVO_Read_ZoneFlags() throws Exception {

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		super.prepare_EVO_Read_ZoneFlags().writeTo(buffer);
		
		// 0x0a is 10
		appendCommand(prepare_EVO_5_(0x0a, 64, true, false)).writeTo(buffer);
		// 0x0b is 11
		appendCommand(prepare_EVO_5_(0x0b, 4, true, false)).writeTo(buffer);
		
		return buffer;
	}
	
	@Override
	protected ByteArrayOutputStream prepare_EVO_Read_ModuleTroubles()
			throws Exception 
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		super.prepare_EVO_Read_ModuleTroubles().writeTo(buffer);
		
		appendCommand(prepare_EVO_5_(0x07, 64, true, false)).writeTo(buffer);
		appendCommand(prepare_EVO_5_(0x08, 64, true, false)).writeTo(buffer);
		
		return buffer;
	}

	@Override
	public String panelTypeDescription() 
	{
		return "EVO192"; 
	}
	
	@Override
	public boolean supportsFuturePanic() 
	{
		return true;
	}
	
	/**
	 * Fixed sizes for this model: 8 areas, 192 zones, 256 modules and 5 PGMs.
	 */
	@Override
	public int areaCount() {
		return 8;	}
	@Override
	public int zoneCount() {
		return 192;
	}
	@Override
	public int moduleCount() {
		return 256;
	}
	@Override
	public int pgmCount() {
		return 5;
	}
	/////////////////users////////////////////////
	
		@Override 
		public void getUsersFromPanel(TAction<String>[] onNext,TAction<String>[] onError)
		{
			ByteArrayOutputStream whole_buffer = new ByteArrayOutputStream();
			// Cleared on every call and filled only after each batch is sent.
			_evoUsersIndexsToRead=new ArrayList<Integer>();
			ArrayList<Integer> usersIndex = new ArrayList<Integer>();
			int i=0;
			// number of commands appended to whole_buffer since the last send
			int commandsInBuffer=0;
			// i advances by 4, so the last block that can start is 996 and the loop ends at 1000
			// unless the probe stops it first.
			while (i<999 ) // continue while you find existing users
			{
				boolean foundUser=false;
								
				// The probe looks 16 entries ahead, not just the 4 in the block. Example: at i = 8
				// with only user 20 active and labelled, block 8 to 11 is still read.
				for (int j = 0; j < 16; j++) 
				{
					PanelUsersModel usr = _users.get(i+j);
					if (usr.activeUser==true && null!=usr.getUserLabel() && usr.getUserLabel().length()>0 )
					{
						foundUser=true;
					}
				}
				if (!foundUser) 
				{
					break;// user not active while reading users - stop search for more
				}
				usersIndex.add(i);
				usersIndex.add(i+1);
				usersIndex.add(i+2);
				usersIndex.add(i+3);
				try
				{
					appendCommand(prepare_EVO_91_(i)).writeTo(whole_buffer);commandsInBuffer++;
				}
				catch (Exception e)
				{e.printStackTrace();}
				i+=4;
				
				// A batch flushes at 36 indexes, which is 9 commands; addMoreTActions then gets 8.
				// The grown arrays stay in onNext and onError, so a later batch grows them again
				// from their new size.
				if (usersIndex.size() > 35) {
					onNext = addMoreTActions(onNext, commandsInBuffer - 1);
					onError = addMoreTActions(onError, commandsInBuffer - 1);
					sendControlCommand(whole_buffer.toByteArray(), onNext, onError);
					_evoUsersIndexsToRead.addAll(usersIndex);
					whole_buffer.reset();
					usersIndex= new ArrayList<Integer>();
					commandsInBuffer=0;
				}
				
			}
			// Sends the last partial batch. If the probe stops at i = 0, nothing is sent and
			// _evoUsersIndexsToRead stays empty.
			if (usersIndex.size()>0) 
			{
				onNext = addMoreTActions(onNext, commandsInBuffer -1);
				onError = addMoreTActions(onError, commandsInBuffer -1);
				sendControlCommand(whole_buffer.toByteArray(), onNext, onError);
				
				_evoUsersIndexsToRead.addAll(usersIndex);
			}
			whole_buffer.reset();
		}
		
		@Override 
		public void getUsersProgramListFromPanel(TAction<String>[] onNext,
				TAction<String>[] onError) {
			// Returns without sending anything or calling any callback.
			return;
		}

		@Override
		public boolean setUserLabel(int usersIndex, byte[] label,
				TAction<String>[] onNext, TAction<String>[] onError) 
		{
			// The label is space padded to 16 bytes and cut off past 16. A null label throws here,
			// before the try, instead of returning false.
			byte[] usersBytesLabelPad = new byte[16];
			Arrays.fill(usersBytesLabelPad, (byte)' ');
			for (int i = 0; i < label.length && i < 16; i++) 
			{
				usersBytesLabelPad[i]=label[i];
			}
			try
			{
				byte buffer[] = prepare_EVO_6_(_users.get(usersIndex)._labelEepromAddress, false, usersBytesLabelPad).toByteArray();
				buffer = wrapForMultiCMD(buffer);
				sendControlCommand(buffer, onNext, onError);
			}
			catch(Exception ex)
			{ex.printStackTrace();
			return false;}
			
			// Returns false if building or sending the command throws.
			return true;
		}
		
		
		@Override
		public void deleteUserFromPanel(int userStartIndex,
				TAction<String>[] onNext, TAction<String>[] onError) {

			// Unlike the label writers, this sends the prepared bytes without wrapForMultiCMD and
			// catches nothing.
			ByteArrayOutputStream byteArrayOutputStream = prepare_EVO_90_deleteUser_userStartIndex(userStartIndex);
			sendControlCommand(byteArrayOutputStream.toByteArray(),onNext, onError);
		}
		 

		@Override
		public void sendUserDataToPanel(int userStartIndex, String userCodeWithStars,
				TAction<String>[] onNext, TAction<String>[] onError)
		{
			ByteArrayOutputStream byteArrayOutputStream = prepare_EVO_90_WriteUserCode_userStartIndex(userStartIndex, userCodeWithStars);
			sendControlCommand(byteArrayOutputStream.toByteArray(),onNext, onError);
		}
		
		////////////////// area/////////////////////
		
		@Override
		public boolean setAreaLabel(int currentArea, byte[] label,
				TAction<String>[] next, TAction<String>[] error)
		{
			
			byte[] areaBytesLabelPad = new byte[16];
			
			Arrays.fill(areaBytesLabelPad,(byte)' ');
			
			boolean retVal = false;
			for (int i = 0; i < label.length && i < 16; i++) 
			{
				areaBytesLabelPad[i]=label[i];
			}
			try
			{
				// A null _areas or an out-of-range index skips the send and leaves retVal false.
				// true only means sendControlCommand returned without throwing.
				if (null != _areas && _areas.size()>currentArea && currentArea >= 0) 
				{
					byte buffer[] = prepare_EVO_6_(this._areas.get(currentArea).labelEepromAddress(), false, areaBytesLabelPad).toByteArray();
					buffer = wrapForMultiCMD(buffer);
					sendControlCommand(buffer, next, error);
					retVal=true;
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
			
			return retVal;
		}
		
		@Override
		public boolean setZoneLabel(int currentZone,byte[] label, TAction<String>[] next,TAction<String>[] error)
		{
			byte[] zoneBytesLabelPad = new byte[16];
			Arrays.fill(zoneBytesLabelPad,(byte)' ');
			boolean retVal = false;
			for (int i = 0; i < label.length && i < 16; i++) 
			{
				zoneBytesLabelPad[i]=label[i];
			}
			try
			{
				// Same bounds check and padding as setAreaLabel, applied to _zones.
				if (null != _zones && _zones.size()>currentZone && currentZone >= 0) 
				{
					byte buffer[] = prepare_EVO_6_(this._zones.get(currentZone).labelEepromAddress(), false, zoneBytesLabelPad).toByteArray();
					buffer = wrapForMultiCMD(buffer);
					sendControlCommand(buffer, next, error);
					retVal=true;
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
			return retVal;
		}

		@Override
		public boolean setAccessLabel(int currentAccess, byte[] label,
				TAction<String>[] next, TAction<String>[] error) 
		{
			byte[] accessBytesLabelPad = new byte[16];
			Arrays.fill(accessBytesLabelPad,(byte)' ');
			boolean retVal=false;
			for (int i = 0; i < label.length && i < 16; i++) 
			{
				accessBytesLabelPad[i]=label[i];
			}
			try
			{
				if (null != _doors &&  _doors.size()>currentAccess && currentAccess >= 0) 
				{
					byte buffer[] = prepare_EVO_6_(this._doors.get(currentAccess).labelEepromAddress(), false, accessBytesLabelPad).toByteArray();
					buffer = wrapForMultiCMD(buffer);
					sendControlCommand(buffer, next, error);
					retVal=true;
				}
			}
			catch(Exception ex)
			{ex.printStackTrace();}
			
			return retVal;
		}
}
