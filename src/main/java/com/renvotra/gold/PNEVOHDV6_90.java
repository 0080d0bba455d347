package com.renvotra.gold;

import android.content.Context;

import com.renvotra.gold.Interfaces.TAction;

import java.io.ByteArrayOutputStream;

/**
 * EVOHD from 6.90: what PNEVO192V6_90 adds to EVO192, the zone assignment of the PGMs and of the IP module's I/Os
 * (each one's zone 5 bytes into its record, its fail delay from 0x787D, read once after login).
 */
public class PNEVOHDV6_90 extends PNEVOHDV6_85 {

    /** True once the one-time zone assignment reads are queued. */
    private boolean needToReadZoneAssignmentForPgm;

    public PNEVOHDV6_90(String serialNo, Context context, PNNeware_BASE module) throws Exception {
        super(serialNo, context, module);
    }

    @Override
    public boolean readSystemStatus() {
        if (!super.readSystemStatus()) return false;
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // zone assignment and fail delay are read only once; the I/Os also give their option byte
            if (!needToReadZoneAssignmentForPgm) {
                for (Pgm pgm : _pgms) {
                    if (!pgm.isEnabled()) continue;
                    appendCommand(prepare_EVO_5_(pgm.getZoneAssignedEepromAddress(), 1, false, false)).writeTo(all);
                    appendCommand(prepare_EVO_5_(pgm.getZoneFailDelayAddress(), 4, false, false)).writeTo(all);
                }
                for (int i = 0; _module.supportedIOs && i < _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().size(); i++) {
                    Pgm io = _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(i);
                    appendCommand(prepare_EVO_5_(io.getZoneAssignedEepromAddress(), 1, false, false)).writeTo(all);
                    appendCommand(prepare_EVO_5_(io.getZoneFailDelayAddress(), 4, false, false)).writeTo(all);
                    appendCommand(prepare_EVO_5_(io.labelEepromAddress() + 31, 1, false, false)).writeTo(all);
                }
            }
            if (all.size() > 0 && !_module.genericMultiread(all.toByteArray(), null, null)) {
                _error = _module._error;
                return false;
            }
            needToReadZoneAssignmentForPgm = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getPgmZoneAssignmentFailDelay(int pgm) {
        return 30845/*x787d*/ + (2 * pgm);
    }

    @Override
    public int getPgmZoneAssignmentFromEepromAddress(int pgm) {
        return getPgmEeproAddress(pgm) + 5;
    }

    /** Writes the zone (0 none, n zone n) and the fail delay (minutes, seconds) of a PGM, or of an I/O above 31. */
    @Override
    public boolean setZoneAssignmentAndTimer(int pgmIndex, int zoneIndex, boolean reverse_with_pgm, int timer, boolean timer_enabled,
                                             TAction<String> good, TAction<String> bad) {
        Pgm pgm = pgmIndex > 31 ? _module.pgmFromIpModuleHandler.getArrayOfPgmsFromModule().get(pgmIndex - 32) : _pgms.get(pgmIndex);
        try {
            sendControlCommand(wrapForMultiCMD(prepare_EVO_6_(pgm.getZoneAssignedEepromAddress(), false, new byte[]{(byte) zoneIndex}).toByteArray()),
                    new TAction[]{good}, new TAction[]{bad});
            sendControlCommand(wrapForMultiCMD(prepare_EVO_6_(pgm.getZoneFailDelayAddress(), false, new byte[]{(byte) ((timer / 60) % 60), (byte) (timer % 60)}).toByteArray()),
                    new TAction[]{good}, new TAction[]{bad});
            pgm.setAssignedZone(zoneIndex != 0 ? _zones.get(zoneIndex - 1) : null);
            pgm.setPgmZoneStatus(zoneIndex != 0);
            pgm.setZoneTimer(zoneIndex == 0 ? 0 : timer);
            dataSource.getPgmDataSource().updateAssignedZoneToPgm(pgm, _module._site.getSiteUserId(), _module._site.getSiteEmailId());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean supportZoneAssignment() {
        return PNNeware_BASE.checkIfModuleSupportZoneAssignment(_module);
    }
}
