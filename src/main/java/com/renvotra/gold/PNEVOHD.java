/*
 * Drives an EVOHD panel. It reads user data as batched four-user read commands and writes user,
 * area, zone and door labels as 16-byte space-padded EEPROM writes. User deletion and user-code
 * writes go to the prepare_EVO_90 builders. Every send goes through sendControlCommand with
 * caller-supplied success and failure actions, and getUsersFromPanel also fills
 * _evoUsersIndexsToRead with the user indexes each batch requested, in send order.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class PNEVOHD extends PNEVO192V2_80 {

	public PNEVOHD(String serNum, Context context, PNNeware_BASE module) throws Exception {
		super(serNum, context, module);
        // Assigned after super(), so this panel type replaces any value set during the superclass
        // constructor.
        _panelType = PNPanel.PanelType_e.ptEVOVHD;
    }


	@Override
	public void getUsersFromPanel(TAction<String> actionOnSuccess[], TAction<String> actionOnFailure[]) {

		// Starts at -1, so after n appended commands it holds n-1, which is the count handed to
		// addMoreTActions for each batch.
		int readActionsCount = -1;
		int currentUserIndex = 0;

		ByteArrayOutputStream allCommandsPerReadAction = new ByteArrayOutputStream();

		_evoUsersIndexsToRead = new ArrayList<Integer>();
		ArrayList<Integer> usersPerReadAction = new ArrayList<Integer>();

		int last = 999;
		int step = 4;
		// Walks users four at a time. Each pass looks ahead 16 users (step * 4) from first, and
		// reading stops at the first window of 16 that has no active user with a non-empty label.
		for (int first = 0; first < last; first += step) {
			boolean userWithLabel = false;

			for(int i = 0; i < step * 4; i++) {
			    PanelUsersModel user =_users.get(first + i);
			    if (user.activeUser && user.getUserLabel() != null && user.getUserLabel().length() > 0) {
					userWithLabel = true;
                }

			}
			if (!userWithLabel)
			{//No active labelled users ahead: stop reading
				break;
			}




			// The four indexes are recorded before the command is built, so they stay in the batch
			// even if building it throws.
			usersPerReadAction.add(first);
			usersPerReadAction.add(first+1);
			usersPerReadAction.add(first +2);
			usersPerReadAction.add(first +3);




			try {

                // currentUserIndex advances by 4 alongside first, so each command reads the block
                // whose indexes were just recorded.
                appendCommand(prepare_EVO_91_(currentUserIndex)).writeTo(allCommandsPerReadAction);
				readActionsCount++;



			} catch (Exception e) {
				e.printStackTrace();
			}
            currentUserIndex +=4;
			// Flushes once more than 35 indexes are queued, which happens after 9 blocks (36
			// indexes). The nine commands go out as one send with readActionsCount 8, the indexes
			// move to _evoUsersIndexsToRead, and the batch state resets.
			if (usersPerReadAction.size() > 35 )
			{
				actionOnSuccess = addMoreTActions(actionOnSuccess, readActionsCount);
				actionOnFailure = addMoreTActions(actionOnFailure, readActionsCount);
				sendControlCommand(allCommandsPerReadAction.toByteArray(), actionOnSuccess, actionOnFailure);
				_evoUsersIndexsToRead.addAll(usersPerReadAction);
				allCommandsPerReadAction.reset();
				usersPerReadAction = new ArrayList<Integer>();
				readActionsCount = -1;
			}
		}

		// Sends whatever partial batch the loop left; for example, 3 blocks give 12 indexes and a
		// readActionsCount of 2.
		if (usersPerReadAction.size() > 0)
		{

			actionOnSuccess = addMoreTActions(actionOnSuccess, readActionsCount);
			actionOnFailure = addMoreTActions(actionOnFailure, readActionsCount);
			sendControlCommand(allCommandsPerReadAction.toByteArray(), actionOnSuccess, actionOnFailure);
			_evoUsersIndexsToRead.addAll(usersPerReadAction);
		}

		allCommandsPerReadAction.reset();

	}

    @Override
    public void getUsersProgramListFromPanel(TAction<String>[] actionOnSuccess, TAction<String>[] actionOnFailure) {

	}

    /**
     * The label is padded with spaces to 16 bytes and anything past 16 is cut off. For example,
     * "Door" becomes "Door" followed by 12 spaces. The method returns false if building the command throws.
     */
    @Override
    public boolean setUserLabel(int userIndex, byte[] newLabel, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        int cmdLen = 16;
        byte[] result = new byte[cmdLen];
        Arrays.fill(result, (byte)0x20);

        for (int charIndex = 0; charIndex < newLabel.length && charIndex < cmdLen; ++charIndex) {
            result[charIndex] = newLabel[charIndex];
        }



            byte[] Command = null;
            try {
                // The padded label is written to the user's _labelEepromAddress, and any exception
                // from building or sending makes the method return false.
                Command = wrapForMultiCMD(prepare_EVO_6_(_users.get(userIndex)._labelEepromAddress, false, result).toByteArray());
                sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


        return true;
    }

    @Override
    public void deleteUserFromPanel(int userIndexBase1, TAction<String> actionsOnSuccess[], TAction<String> actionsOnFailure[]) {
		ByteArrayOutputStream CmdStream = prepare_EVO_90_deleteUser_userStartIndex(userIndexBase1);
		sendControlCommand(CmdStream.toByteArray(), actionsOnSuccess, actionsOnFailure);
	}

    @Override
    public void sendUserDataToPanel(int index, String UserCode, TAction<String> actionsOnSuccess[], TAction<String> actionsOnFailure[]) {
		ByteArrayOutputStream CmdStream = prepare_EVO_90_WriteUserCode_userStartIndex(index, UserCode);
		sendControlCommand(CmdStream.toByteArray(), actionsOnSuccess, actionsOnFailure);
	}

    @Override
    public String panelTypeDescription()
    {
        return ("EVOHD");
    }

	@Override
	public boolean setAreaLabel(int areaIndex, byte[] newLabel, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        int cmdLen = 16;
        boolean result = false;
        byte[] label = new byte[cmdLen];
        Arrays.fill(label, (byte)0x20);


        // Copies at most 16 bytes over the space fill, the same padding setUserLabel uses.
        for (int charIndex = 0; charIndex < newLabel.length && charIndex < cmdLen; ++charIndex) {
            label[charIndex] = newLabel[charIndex];
        }


        byte[] Command = null;
        try {
            // Returns false without sending when _areas is null or areaIndex is outside 0 to
            // size-1. True is set only after sendControlCommand returns, so an exception leaves
            // the result false.
            if(_areas == null||_areas.size() <= areaIndex ||areaIndex < 0)return result;
            Command = wrapForMultiCMD(prepare_EVO_6_(_areas.get(areaIndex).labelEepromAddress() , false, label).toByteArray());
            sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
	}

	@Override
	public boolean setZoneLabel(int zoneIndex, byte[] newLabel, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        int cmdLen = 16;
        boolean result = false;
        byte[] label = new byte[cmdLen];
        Arrays.fill(label, (byte)0x20);


        for (int charIndex = 0; charIndex < newLabel.length && charIndex < cmdLen; ++charIndex) {
            label[charIndex] = newLabel[charIndex];
        }


        byte[] Command = null;
        try {
            // Same guard and result rule as setAreaLabel, applied to _zones.
            if(_zones ==null || _zones.size() <=zoneIndex || zoneIndex < 0)return result;
            Command = wrapForMultiCMD(prepare_EVO_6_(_zones.get(zoneIndex).labelEepromAddress(), false, label).toByteArray());
            sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
	}

	@Override
	public boolean setAccessLabel(int accessIndex, byte[] newLabel, TAction<String>[] actionsOnSuccess, TAction<String>[] actionsOnFailure) {
        int cmdLen = 16;
        boolean result = false;
        byte[] label = new byte[cmdLen];
        Arrays.fill(label, (byte)0x20);


        for (int charIndex = 0; charIndex < newLabel.length && charIndex < cmdLen; ++charIndex) {
            label[charIndex] = newLabel[charIndex];
        }


        byte[] Command = null;
        try {
            // Same guard and result rule, applied to _doors; the label goes to the door's
            // labelEepromAddress.
            if(_doors == null || _doors.size()<=accessIndex|| accessIndex < 0 )return result;
            Command = wrapForMultiCMD(prepare_EVO_6_(_doors.get(accessIndex).labelEepromAddress(), false, label).toByteArray());
            sendControlCommand(Command, actionsOnSuccess, actionsOnFailure);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return result;
	}
}
