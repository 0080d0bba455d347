/*
 * Connects to a panel through a CommHandler built on the socket. It then picks the panel class
 * that fits the model and firmware. It bases this on a 37-byte identification reply, or on the
 * panel serial saved with the site when the reply is missing or unrecognised. The handler callback
 * sends every received buffer to processCommand and clears _flags.socketConnected on disconnect,
 * so connect() or initCommHandler() must run before traffic is expected. identifyPanel replaces
 * _panel and copies version, serial and a back-reference into it. The multiread helpers retry
 * failed requests, and genericMultiread lets only one caller through at a time.
 */
package com.renvotra.gold;

import android.content.Context;
import android.util.Log;

import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.SitesFromDbModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class PNNeware extends PNNeware_BASE {

    /**
     * Maps the first two characters of a stored panel serial to a panel type, used only when the
     * identification reply gives ptUnknown; lookup is case-sensitive, so a serial starting "2A"
     * does not match the "2a" key.
     */
    static final Map<String, PNPanel.PanelType_e> serialPrefixToPanelType = new HashMap<>();

    static {
        serialPrefixToPanelType.put("03", PNPanel.PanelType_e.ptEVO48);
        serialPrefixToPanelType.put("04", PNPanel.PanelType_e.ptEVO96);
        serialPrefixToPanelType.put("05", PNPanel.PanelType_e.ptEVO192);
        serialPrefixToPanelType.put("07", PNPanel.PanelType_e.ptEVOVHD);

        serialPrefixToPanelType.put("31", PNPanel.PanelType_e.ptSP4000);
        serialPrefixToPanelType.put("20", PNPanel.PanelType_e.ptMG5000);
        serialPrefixToPanelType.put("21", PNPanel.PanelType_e.ptMG5050);
        serialPrefixToPanelType.put("28", PNPanel.PanelType_e.ptSP5500);
        serialPrefixToPanelType.put("29", PNPanel.PanelType_e.ptSP6000);
        serialPrefixToPanelType.put("45", PNPanel.PanelType_e.ptSP65);
        serialPrefixToPanelType.put("2a", PNPanel.PanelType_e.ptSP7000);

        // A "00" prefix yields ptUnknown, which reaches the switch's default branch and is
        // reported as an unsupported panel.
        serialPrefixToPanelType.put("00", PNPanel.PanelType_e.ptUnknown);
    }

    /**
     * One permit with fair ordering: genericMultiread holds it across both of its attempts, so
     * concurrent callers run one at a time in arrival order.
     */
    private Semaphore _sm = new Semaphore(1, true);

    static String UNKNOWN_TYPE = "unknown";

    public PNNeware(Context app_ctx, SitesFromDbModel module_data, ConnectionResult s) {
        super(app_ctx, module_data, s);
    }

    /**
     * Installs a fresh CommHandler on the current _socket before the base connect, so data that
     * arrives during connection already reaches processCommand. On failure the new handler is
     * disconnected and false returned; on success ok becomes true, so the loop body runs once.
     */
    @Override
    public boolean connect() throws Exception {
        boolean ok = false;
        while(!ok) {
            _commHandler = new CommHandler(_socket, new IDataReceivedHandler() {
                @Override
                public void processDataReceived(ByteBuffer data, TAction<String>[] h_success, TAction<String>[] h_err) throws Exception {
                    processCommand(data, h_success, h_err);
                }

                @Override
                public void processDisconnect(int waitingForResponse) {
                    Log.e("RX", "processDisconnect() CB called");
                    // Only marks the socket as gone; this callback starts no reconnect.
                    _flags.socketConnected = false;
                }
            });
            ok = super.connect();
            if (!ok) {
                _commHandler.disconnect();
                return false;
            }
        }
        return ok;
    }

    /**
     * Installs the same handler as connect() but leaves connecting to the caller.
     */
    public void initCommHandler() {
        _commHandler = new CommHandler(_socket, new IDataReceivedHandler() {
            @Override
            public void processDataReceived(ByteBuffer data, TAction<String>[] h_success, TAction<String>[] h_err) throws Exception {
                processCommand(data, h_success, h_err);
            }

            @Override
            public void processDisconnect(int waitingForResponse) {
                Log.e("RX", "processDisconnect() CB called");
                _flags.socketConnected = false;
            }
        });
    }

    /**
     * Returns false with _error set when no type can be found or the type is unsupported. nv, nr
     * and nb start at 10, so when the type comes from the stored serial every version test below
     * picks the newest class, e.g. an EVO192 gets PNEVO192V7_40 because nv <= 7 fails.
     */
    @Override
    public boolean identifyPanel(byte[] cmd72, Context app_ctx) {
        PNPanel.PanelType_e ptype = PNPanel.PanelType_e.ptUnknown;
        String serialNumber = "";
        int nv = 10, nr = 10, nb = 10;

        // Only a reply of exactly 37 bytes is handed to the current panel; null or any other
        // length goes straight to the stored-serial fallback.
        if(null != cmd72 && 37 == cmd72.length) {
            ptype = _panel.identifyPanel(cmd72);
        }

        if(PNPanel.PanelType_e.ptUnknown == ptype) {
            // fall back to the panel serial stored with the site
            try {
                // Expects site JSON with a "module" array whose first object has "panelSerial".
                // Bad JSON, a missing key, an empty array or a serial shorter than two characters
                // throws and ends in the catch below, returning false.
                JSONArray arr = new JSONObject(_site.getSiteSwanData()).getJSONArray("module");
                String panelSerial = ((JSONObject) arr.get(0)).getString("panelSerial");

                // The error code is copied from the panel object still in place, since no new one
                // has been built yet.
                if(panelSerial.equals("")) {
                    _error = _panel._error;
                    return false;
                }

                // extract product type
                ptype = serialPrefixToPanelType.get(panelSerial.substring(0, 2));

                // A prefix absent from the map, e.g. "99", gives null.
                if(null == ptype) {
                    _error = _panel._error;
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                _error = _panel._error;
                return false;
            }
        } else {
            // Bytes 9, 10 and 11 are read unsigned as version, revision and build. Bytes 12 to 15
            // become a spaced hex serial, e.g. 0x01 0x2B 0x0C 0x7E gives "01 2B 0C 7E".
            ByteBuffer data = ByteBuffer.wrap(cmd72);
            data.order(ByteOrder.LITTLE_ENDIAN);

            nv = (int)data.get(9) & 0xFF;
            nr = (int)data.get(10) & 0xFF;
            nb = (int)data.get(11) & 0xFF;
            serialNumber = UtilsKt.stringFormat(Locale.US, "%02X %02X %02X %02X",
                    new Object[]{data.get(12), data.get(13), data.get(14), data.get(15)});
        }

        try {
            // Set before the switch and cleared again only by the default branch.
            _flags.panelDetected = true;
            switch (ptype) {
                case ptEVO48:
                    _panel = new PNEVO48(serialNumber, app_ctx, this);
                    break;
                case ptEVO192:
                    // Revisions are compared as raw bytes, so 0x40 is 64, as in the 7.64 note. nv
                    // 7 with nr 0x40 or more, or nv above 7, ends at PNEVO192V7_40. Example: nv 7,
                    // nr 0x12 fails the 0x15 test and passes the 0x10 test, giving PNEVO192V7_10.
                    if (nv <= 7 && (nv != 7 || nr < 0x40)/*7.64*/) {
                        if (nv == 7 && nr >= 0x15) {
                            _panel = new PNEVO192V7_15(serialNumber, app_ctx, this);
                            break;
                        } else if (nv == 7 && nr >= 0x10) {
                            _panel = new PNEVO192V7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        else if(nv <= 6 && !(nv == 6 && nr >= 0x90)/*6.90*/) {
                            // 6.85 counts only from build 9, while revision 0x86 and up qualifies
                            // at any build. Example: nv 6, nr 0x85, nb 5 fails both, is not at
                            // most 4, and gets PNEVO192V4_75.
                            if(nv == 6 && nr >= 0x85 && nb >= 0x9 || nv == 6 && nr >= 0x86) {
                                _panel = new PNEVO192V6_85(serialNumber, app_ctx, this);
                                break;
                            }
                            else if(nv <= 4 && !(nv == 4 && nr == 0x75 && nb >= 0x1) && !(nv == 4 && nr > 0x75)) {
                                // Below 2.80, revision 0x70 and up gets PNEVO192V2_70 and older
                                // the base class; 2.80 through 4.75 build 0 gets PNEVO192V2_80.
                                if(nv <= 2 && !(nv == 2 && nr >= 0x80)/*2.80*/) {
                                    if(nv == 2 && nr >= 0x70) {
                                        _panel = new PNEVO192V2_70(serialNumber, app_ctx, this);
                                        break;
                                    }
                                    _panel = new PNEVO192(serialNumber, app_ctx, this);
                                    break;
                                }
                                _panel = new PNEVO192V2_80(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNEVO192V4_75(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNEVO192V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNEVO192V7_40(serialNumber, app_ctx, this);
                    break;
                case ptEVOVHD:
                    if (nv <= 7 && (nv != 7 || nr < 0x40)/*7.64*/) {
                        if (nv == 7 && nr >= 0x15) {
                            _panel = new PNEVOHDV7_15(serialNumber, app_ctx, this);
                            break;
                        } else if (nv == 7 && nr >= 0x10) {
                            _panel = new PNEVOHDV7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        else if(nv <= 6 && !(nv == 6 && nr >= 0x90 && nb >= 0x04) && !(nv == 6 && nr >= 0x91)) {
                            if(nv == 6 && nr >= 0x85 && nb >= 0x9 || nv == 6 && nr >= 0x86) {
                                _panel = new PNEVOHDV6_85(serialNumber, app_ctx, this);
                                break;
                            }
                            else if(nv <= 4 && !(nv == 4 && nr == 0x75 && nb >= 0x1) && !(nv == 4 && nr > 0x75)) {
                                // Unlike EVO192, every firmware up to 4.75 build 0 shares the base
                                // class.
                                _panel = new PNEVOHD(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNEVOHDV4_75(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNEVOHDV6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNEVOHDV7_40(serialNumber, app_ctx, this);
                    break;
                case ptMG5000:
                    // 0x10 is 16, matching the 7.16 note. Example: nv 5, nr 0x25 gets
                    // PNMG5000V5_20; any nv 6 below 0x90 gets PNMG5000V6_00.
                    if (nv <= 7 && !(nv == 7 && nr >= 0x10)/*7.16*/) {
                        if (nv == 6 && nr >= 0x90/*6.90*/) {
                            _panel = new PNMG5000V6_90(serialNumber, app_ctx, this);
                            break;
                        }
                        else if (nv == 6) {
                            _panel = new PNMG5000V6_00(serialNumber, app_ctx, this);
                            break;
                        }
                        else if (nv == 5 && nr >= 0x20/*5.32*/) {
                            _panel = new PNMG5000V5_20(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNMG5000(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNMG5000V7_10(serialNumber, app_ctx, this);
                    break;
                case ptMG5050:
                    // nv 6 from 0x90 and nv 7 below 0x10 get PNMG5050V6_90; 7.16 onward or nv
                    // above 7 gets PNMG5050V7_10.
                    if (nv <= 7 && !(nv == 7 && nr >= 0x10)/*7.16*/) {
                        if (nv <= 6 && !(nv == 6 && nr >= 0x90 /*6.90*/)) {
                            if (nv == 6) {
                                _panel = new PNMG5050V6_00(serialNumber, app_ctx, this);
                                break;
                            }
                            else if (nv == 5 && nr >= 0x20/*5.32*/) {
                                _panel = new PNMG5050V5_20(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNMG5050(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNMG5050V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNMG5050V7_10(serialNumber, app_ctx, this);
                    break;
                // No version test: one class for every firmware of this type.
                case ptMG5075:
                    _panel = new PNMG5075(serialNumber, app_ctx, this);
                    break;
                case ptSP4000:
                    // 0x0c is 12 and 0x40 is 64: nv 5 from 0x0c to 0x3F gets PNSP4000V5_12, older
                    // the base class, and the rest PNSP4000V6_90.
                    if (nv <= 5 && !(nv == 5 && nr >= 0x40)/*5.64*/) {
                        if (nv == 5 && nr >= 0x0c/*5.12*/) {
                            _panel = new PNSP4000V5_12(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNSP4000(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNSP4000V6_90(serialNumber, app_ctx, this);
                    break;
                case ptSP65:
                    // SP65, SP5500, SP6000 and SP7000 share this tree: nv 7 from 0x30 or nv above
                    // 7 gives V7_30, nv 7 from 0x10 gives V7_10, nv 6 from 0x90 or nv 7 below 0x10
                    // gives V6_90, nv 6 from 0x50 gives V6_50, nv 5 from 0x20 or other nv 6 gives
                    // V5_20, and older the base class. Example: nv 6, nr 0x10 gives PNSP65V5_20.
                    if (nv <= 7 && !(nv == 7 && nr >= 0x30) /*7.48*/) {
                        if (nv == 7 && nr >= 0x10/*7.16*/) {
                            _panel = new PNSP65V7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        if (nv <= 6 && !(nv == 6 && nr >= 0x90)/*6.90*/) {
                            if (nv == 6 && nr >= 0x50/*6.50*/) {
                                _panel = new PNSP65V6_50(serialNumber, app_ctx, this);
                                break;
                            }
                            if (nv <= 5 && !(nv == 5 && nr >= 0x20)/*5.32*/) {
                                _panel = new PNSP65(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNSP65V5_20(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNSP65V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNSP65V7_30(serialNumber, app_ctx, this);
                    break;
                case ptSP5500:
                    if (nv <= 7 && !(nv == 7 && nr >= 0x30)/*7.48*/) {
                        if (nv == 7 && nr >= 0x10) {
                            _panel = new PNSP5500V7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        if (nv <= 6 && !(nv == 6 && nr >= 0x90)/*6.90*/) {
                            if (nv == 6 && nr >= 0x50) {
                                _panel = new PNSP5500V6_50(serialNumber, app_ctx, this);
                                break;
                            }
                            if (nv <= 5 && !(nv == 5 && nr >= 0x20)/*5.32*/) {
                                _panel = new PNSP5500(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNSP5500V5_20(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNSP5500V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNSP5500V7_30(serialNumber, app_ctx, this);
                    break;
                case ptSP6000:
                    if (nv <= 7 && !(nv == 7 && nr >= 0x30) /*7.48*/) {
                        if (nv == 7 && nr >= 0x10) {
                            _panel = new PNSP6000V7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        if (nv <= 6 && !(nv == 6 && nr >= 0x90) /*6.90*/) {
                            if (nv == 6 && nr >= 0x50) {
                                _panel = new PNSP6000V6_50(serialNumber, app_ctx, this);
                                break;
                            }
                            if (nv <= 5 && !(nv == 5 && nr >= 0x20)/*5.32*/) {
                                _panel = new PNSP6000(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNSP6000V5_20(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNSP6000V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNSP6000V7_30(serialNumber, app_ctx, this);
                    break;
                case ptSP7000:
                    if (nv <= 7 && !(nv == 7 && nr >= 0x30) /*7.48*/) {
                        if (nv == 7 && nr >= 0x10) {
                            _panel = new PNSP7000V7_10(serialNumber, app_ctx, this);
                            break;
                        }
                        if (nv <= 6 && !(nv == 6 && nr >= 0x90) /*6.90*/) {
                            if (nv == 6 && nr >= 0x50) {
                                _panel = new PNSP7000V6_50(serialNumber, app_ctx, this);
                                break;
                            }
                            if (nv <= 5 && !(nv == 5 && nr >= 0x20)/*5.32*/) {
                                _panel = new PNSP7000(serialNumber, app_ctx, this);
                                break;
                            }
                            _panel = new PNSP7000V5_20(serialNumber, app_ctx, this);
                            break;
                        }
                        _panel = new PNSP7000V6_90(serialNumber, app_ctx, this);
                        break;
                    }
                    _panel = new PNSP7000V7_30(serialNumber, app_ctx, this);
                    break;
                // Both unified types share PNUNSP with no version test.
                case ptUNIFIED_PANEL_BASIC:
                    _panel = new PNUNSP(serialNumber, app_ctx, this);
                    break;
                case ptUNIFIED_PANEL_ADVENCED:
                    _panel = new PNUNSP(serialNumber, app_ctx, this);
                break;
                // Any other type, ptUnknown included, clears panelDetected and reports the panel
                // as unsupported.
                default:
                    _flags.panelDetected = false;
                    _error = R.string.UnsupportedpanelCOLON;
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            _error = _panel._error = R.string.internalError;
            Log.e("IdentifyPanel", "identifyPanel: EXCEPTION");
        }
        // After the stored-serial fallback these are 10, 10, 10 and an empty serial.
        _panel._swVer = nv;
        _panel._swRev = nr;
        _panel._swBuild = nb;
        _panel._serialNo = serialNumber;
        _panel._module = this;
        // Runs on each successful identification, so the PGM handler is rebuilt each time while
        // supportedIOs is set.
        if(supportedIOs) {
            pgmFromIpModuleHandler = new PgmFromIpModuleHandler(_context, this);
        }

        return true;
    }

    /**
     * Tries prepareMGSPMultiread up to five times and returns true at the first success. The
     * timeout error is set after the third failure and again before returning false after the
     * fifth.
     */
    boolean mgspMultiread(byte[] cmd, TAction[] h_success, TAction[] h_err) {
        if(!prepareMGSPMultiread(cmd, h_success, h_err)) {
            if(!prepareMGSPMultiread(cmd, h_success, h_err)) {
                if(!prepareMGSPMultiread(cmd, h_success, h_err)) {
                    _error = R.string.RequesttimeoutCOLON;
                    if(!prepareMGSPMultiread(cmd, h_success, h_err)) {
                        if(!prepareMGSPMultiread(cmd, h_success, h_err)) {
                            _error = R.string.RequesttimeoutCOLON;
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sends cmd with 10000 as the timeout argument, then once more with 7000 if that fails,
     * calling dontAdvanceSequenceId() in between. Both failing gives false with a timeout error.
     * If the wait for the permit is interrupted, it returns false without touching _error.
     */
    public boolean genericMultiread(byte[] cmd, TAction<String>[] h_success, TAction<String>[] h_err) {
        boolean rc = true;
        boolean acquired = false;
        try {
            _sm.acquire();
            acquired = true;
            if(!prepareGenericMulticmd(cmd, 10000, h_success, h_err)) {
                dontAdvanceSequenceId();
                if(!prepareGenericMulticmd(cmd, 7000, h_success, h_err)) {
                    _error = R.string.RequesttimeoutCOLON;
                    rc = false;
                }
            }
        } catch (InterruptedException e) {
            System.out.println("Exception " + e.toString());
            rc = false;
        } finally {
            // Releases only a permit that was actually taken, so an interrupted acquire gives
            // nothing back.
            if (acquired) {
                _sm.release();
            }
        }
        return rc;
    }

}
