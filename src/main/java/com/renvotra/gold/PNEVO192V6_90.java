/*
 * Adds reading and writing of each PGM's assigned zone and fail delay to the panel model.
 * readSystemStatus first runs the parent status read. Then, until one batch has succeeded, it
 * queues a one-byte zone-assignment read and a four-byte fail-delay read for each enabled PGM.
 * When the module reports I/O support, it also queues zone assignment, fail delay and option byte
 * reads for each I/O output, and sends everything in one multiread. setZoneAssignmentAndTimer
 * writes a zone and a minutes/seconds timer, then mirrors them into the in-memory Pgm and the PGM
 * data source; indices above 31 address I/O outputs at list position index - 32.
 */
package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PNEVO192V6_90 extends PNEVO192V6_85{
	/**
	 * Despite its name, true means the one-time read is done; it starts false and becomes true
	 * only after a successful multiread or an empty batch.
	 */
	private boolean needToReadZoneAssignmentForPgm;

	public PNEVO192V6_90(String sn, Context ctx, PNNeware_BASE module) throws Exception {
		super(sn, ctx, module);
	}

    private ByteArrayOutputStream prepareReadPgmZoneAssignment(int i) throws Exception {
       ByteArrayOutputStream all = new ByteArrayOutputStream();
       appendCommand(prepare_EVO_5_(_pgms.get(i).getZoneAssignedEepromAddress(), 1, false, false)).writeTo(all);
        return all;
    }

    private ByteArrayOutputStream prepareReadI_OZoneAssignment(int i) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // I/O entries lie 32 bytes apart from a fixed base; i = 2 gives 29825 + 64 = 29889.
        int ioAddress = 29825/*I_O_sec_add*/ + (32 * i);
        appendCommand(prepare_EVO_5_(ioAddress, 1, false, false)).writeTo(all);
        return all;
    }

    private ByteArrayOutputStream prepareReadI_OFailDelay(int i) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Entries lie 2 bytes apart while 4 bytes are read per call; i = 1 starts the read at
        // 30911.
        int ioAddress = 30909/*IO_Panic_sec_fail_delay_Add*/ + (2 * i);
        appendCommand(prepare_EVO_5_(ioAddress, 4, false, false)).writeTo(all);
        return all;
    }

    private ByteArrayOutputStream prepareReadZoneFailDelay(int i) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        appendCommand(prepare_EVO_5_(_pgms.get(i).getZoneFailDelayAddress(), 4, false, false)).writeTo(all);
        return all;
    }

    @Override
    public boolean readSystemStatus() {
        try {
            // If the parent read fails, nothing is queued and false is returned.
            if (super.readSystemStatus()) {
                ByteArrayOutputStream tmp = new ByteArrayOutputStream();
                // zone assignment and fail delay are read only once
                if (!needToReadZoneAssignmentForPgm) {
                    for (int i = 0; i < pgmCount(); ++i) {
                        if (_pgms.get(i).isEnabled()) {
                            prepareReadPgmZoneAssignment(i).writeTo(tmp);
                            prepareReadZoneFailDelay(i).writeTo(tmp);
                        }
                    }
                    if (_module.supportedIOs) {
                        // Loop index i is the position in the I/O list, so the option byte read
                        // gets i + 32 to match the numbering that _prepare_EVO_Read_IO_option_byte
                        // undoes by subtracting 32.
                        for (int i = 0; i < _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().size(); ++i) {
                            prepareReadI_OZoneAssignment(i).writeTo(tmp);
                            prepareReadI_OFailDelay(i).writeTo(tmp);
                            _prepare_EVO_Read_IO_option_byte(i + 32).writeTo(tmp);
                        }
                    }
                }
                // An empty batch sends nothing and still counts as success, so the one-time read
                // is marked done.
                if (tmp.size() > 0) {
                    if (!_module.genericMultiread(tmp.toByteArray(), null, null)) {
                        // Copies the module's error so callers of this panel can see why the read
                        // failed.
                        _error = _module._error;
                        return false;
                    }
                }
                // Set only once the multiread has succeeded, so a failed read is retried on
                // later calls.
                needToReadZoneAssignmentForPgm = true;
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


    public ByteArrayOutputStream _prepare_EVO_Read_IO_option_byte(int ioIndex) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // The option byte sits 31 bytes past the output's label address; ioIndex 32 selects list
        // entry 0.
        appendCommand(prepare_EVO_5_(_module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(ioIndex - 32).labelEepromAddress() + 31, 1, false, false)).writeTo(all);
        return all;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public int getPgmZoneAssignmentFailDelay(int pgm) {
        // Two bytes per PGM from a fixed base; pgm 3 gives 30845 + 6 = 30851.
        return 30845/*x787d*/ + (2 * pgm);
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgm) {
        // PGM records are 32 bytes apart; pgm 1 gives 28801 + 32 = 28833.
        return 28801/*x7081*/ + (32 * pgm);
    }


    /***
     * {@inheritDoc}
     */
    @Override
    public boolean setZoneAssignmentAndTimer(
            int pgmIndex,
            int zoneIndex,
            boolean reverse_with_pgm,
            int timer,
            boolean timer_enabled,
            TAction<String> good,
            TAction<String> bad) {
        //build content
        byte[] msg2Send = new byte[1];
        msg2Send[0] = (byte)zoneIndex;
        byte[] msg2Send2 = new byte[2];
        // Splits timer seconds into minutes within the hour and leftover seconds: 125 gives 2 and
        // 5. Whole hours are dropped, so 3725 also gives 2 and 5.
        int minutes = (timer/60)%60;
        int seconds = (timer % 60);
        msg2Send2[0] = (byte)minutes;
        msg2Send2[1] = (byte)seconds;
        try {
			if(pgmIndex>31)
			{
				// Outputs above 31 come from the I/O module list.
				Pgm pgm = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32);
					//we are dealing with IO module
                    byte[] com = prepare_EVO_6_(pgm.getZoneAssignedEepromAddress(), false, msg2Send).toByteArray();
                    byte[] com2 = wrapForMultiCMD(com);
                    // The same good and bad callbacks are passed to both the zone write and the
                    // fail-delay write.
                    sendControlCommand(com2, new TAction[]{good}, new TAction[]{bad});
                    com = prepare_EVO_6_(pgm.getZoneFailDelayAddress(), false, msg2Send2).toByteArray();
                    com2 = wrapForMultiCMD(com);
                    sendControlCommand(com2, new TAction[]{good}, new TAction[]{bad});
                    // Zone index 0 means no zone: the assignment is cleared, the status is false
                    // and the timer is 0. Any other value maps to _zones entry zoneIndex - 1.
                    pgm.setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : null);
                    pgm.setPgmZoneStatus(zoneIndex != 0);
                    pgm.setZoneTimer(zoneIndex == 0 ? 0 : timer);
                    // Persists the new assignment under the current site's user and email ids.
                    dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
            }
			else
			{
				//we are dealing with predefined PGM
				byte[] com = prepare_EVO_6_(_pgms.get(pgmIndex).getZoneAssignedEepromAddress(), false, msg2Send).toByteArray();
				byte[] com2 = wrapForMultiCMD(com);
				sendControlCommand(com2, new TAction[]{good}, new TAction[]{bad});
				com = prepare_EVO_6_(_pgms.get(pgmIndex).getZoneFailDelayAddress(), false, msg2Send2).toByteArray();
				com2 = wrapForMultiCMD(com);
				sendControlCommand(com2, new TAction[]{good}, new TAction[]{bad});
                // The local model changes only after both commands are issued; an exception in
                // either one skips this update and returns false.
                _pgms.get(pgmIndex).setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : null);
                _pgms.get(pgmIndex).setPgmZoneStatus(zoneIndex != 0);
                _pgms.get(pgmIndex).setZoneTimer(zoneIndex == 0 ? 0 : timer);
                dataSource.getPgmDataSource().updateAssignedZoneToPgm(_pgms.get(pgmIndex), _module._site.getSiteUserId(), _module._site.getSiteEmailId());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public boolean supportZoneAssignment() {
       return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }
}
