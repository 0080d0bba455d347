/*
 * Runs a session with an alarm panel reached through an IP communication module. It builds command
 * packets with encrypted payloads, writes them through a CommHandler, reassembles and decrypts
 * replies, and routes each reply by its command byte to handlers that update the PNPanel. The
 * constructor copies module identity and the cryptor from a ConnectionResult, then asks the
 * subclass to identify the panel. connect() starts the handler, sends a keep-alive and an
 * upload/download request, then retries the panel login; a successful login reply records user
 * rights, parses the data embedded in it and starts monitoring. The code shares sequenceId,
 * _flags, _error and _inBuffer across the send and receive paths. Log reading chains 0xFD requests
 * through reply callbacks, reading one 512-byte chunk at a time into per-block files and
 * broadcasting progress.
 */
package com.renvotra.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Fragments.ReadLogsFragment;
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.ModuleConfigurationCommandHelper;
import com.renvotra.gold.Interfaces.IConnections;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.ConnectionResult;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.LogsReadingStatus;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import timber.log.Timber;

/**
 * Subclasses supply identifyPanel and whatever ICommands/IConnections members are left. Every send
 * goes through prepareCommand, and every received byte run goes through processCommand.
 */
public abstract class PNNeware_BASE implements ICommands, IConnections {

    /**
     * Encrypts each outgoing payload and decrypts flagged replies. Its type code is also written
     * into the ET header field of every packet.
     */
    protected Cryptor _cryptor;
    /**
     * Module version fields copied from the socket. _swRev is treated as hex digits:
     * getDisplayVersion prints it in hex, and version checks parse its hex text as decimal, so
     * 0x12 counts as 12.
     */
    public short _hwRev;
    public int _serNo;
    public short _hwVer;
    public short _swRev;
    public short _swVer;
    /**
     * Started in connect, written to by prepareCommand and disconnected in disconnect. It is
     * assigned outside this class, so it must be set before connect() runs.
     */
    public CommHandler _commHandler;
    /**
     * Serves as the lock in prepareCommand, so packets from different threads are built, numbered
     * and written one at a time.
     */
    protected ConnectionResult _socket;
    /**
     * Goes into each sent header after incrementSequenceId has run, and wraps within 0..237.
     */
    public int sequenceId;
    public PNPanel _panel;
    public SitesFromDbModel _site;
    public PgmFromIpModuleHandler pgmFromIpModuleHandler;

    /**
     * One-shot switch: when false, the next incrementSequenceId leaves sequenceId unchanged and
     * then sets it back to true.
     */
    boolean advanceSequenceId = true;
    Context _context;

    /**
     * Message codes shared as public constants. Nothing in this class reads them.
     */
    public static int MSG_SHOW_ALERT_DIALOG = 1;
    public static int MSG_ADD_NEW_AREA = 2;
    public static int MSG_REFRESH_PANEL = 3;
    public static int MSG_REFRESH_AREA = 4;
    public static int MSG_POLL_STATUS = 5;
    public static int MSG_DOOR_ALERT_DIALOG = 6;
    public static int MSG_WANT_DISMISS = 128;

    /**
     * Set once in initFromActiveSocket from the module type and firmware version.
     */
    boolean supportedIOs;
    /**
     * A do-nothing action, usable wherever a non-null listener is required.
     */
    TAction<String> empty = new TAction<String>() {
        @Override
        public void execute(String object) {

        }
    };
    /**
     * Connection state flags. initFromActiveSocket and _processDisconnect both reset them with
     * Clear.
     */
    public _f _flags;
    /**
     * Holds a string resource id describing the last failure. 0 means no error. connect,
     * connectToPanel and disconnect reset it to 0 before they start.
     */
    public int _error;
    /**
     * Collects raw received bytes until a whole packet is present. prepareCommand empties it
     * before each write.
     */
    public ByteArrayOutputStream _inBuffer;

    /**
     * Module type name compared by checkIfModuleSupportZoneAssignment; PNNeware.UNKNOWN_TYPE when
     * the socket carries no module model.
     */
    public String moduleType;

    /**
     * _flags and _panel are created before initFromActiveSocket because that method clears _flags
     * and then calls identifyPanel. A null panel serial becomes an empty string.
     */
    public PNNeware_BASE(Context context, SitesFromDbModel site, ConnectionResult socket) {
        this._site = site;

        this._flags = new _f();
        this._error = 0;
        this._panel = new PNPanel(site.getPanelSerialNo() != null ? site.getPanelSerialNo() : "", context, this);
        this._context = context;

        this._inBuffer = new ByteArrayOutputStream();

        moduleType = socket != null && socket.ipModuleModel != null ? socket.ipModuleModel.getModuleType() : PNNeware.UNKNOWN_TYPE;

        initFromActiveSocket(context, socket);

    }


    /**
     * Exceptions from the IO check and from identifyPanel are caught and printed here, so
     * construction goes on with supportedIOs left false.
     */
    private void initFromActiveSocket(Context context, ConnectionResult socket) {
        this._socket = socket;
        // Clear runs first so that moduleConnected, copied on the next lines, is the only flag
        // carried over from the socket.
        this._flags.Clear();
        this._cryptor = socket.cryptor;
        this._hwRev = socket._hwRev;
        this._serNo = socket._serNo;
        this._hwVer = socket._hwVer;
        this._swRev = socket._swRev;
        this._swVer = socket._swVer;
        this._flags.moduleConnected = socket.moduleConnected;
        moduleType = socket != null && socket.ipModuleModel != null ? socket.ipModuleModel.getModuleType() : PNNeware.UNKNOWN_TYPE;
        try {
            supportedIOs = isCommModuleSupportsIOs(socket);
            identifyPanel(socket.p, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract boolean identifyPanel(byte[] identity, Context context);

    /**
     * Returns false when there is no module model or the module is a PCS. Otherwise the version
     * sum is checked first, and ModuleType is consulted only when that sum does not exceed 50.
     */
    private boolean isCommModuleSupportsIOs(ConnectionResult socket) {
        IPModuleModel ipModuleModel = socket.ipModuleModel;
        boolean supported = false;
        if (ipModuleModel != null && !ipModuleModel.isPcs()) {
            // Example: _swVer 4 and _swRev 0x11 give 40 + 11 = 51, which exceeds 50 and returns
            // true. If _swRev's hex text contains a letter, parseInt throws, and
            // initFromActiveSocket catches it.
            supported = _swVer * 10 + Integer.parseInt(Integer.toHexString(_swRev)) > 50 ||
                    ModuleType.fromString(ipModuleModel.getModuleType()).isAlwaysSupportsIOs();
        }

        return supported;
    }

    @Override
    public boolean connect() throws Exception {
        _error = 0;
        try {
            _commHandler.start();
            // The 1 ms pause comes before _error is read, which gives the started handler a moment
            // to record a failure.
            Thread.sleep(1);

            if (_error == 0) {
                // Sites marked static-IP-only skip one extra sequence number before the handshake.
                sequenceId = _site.isStaticIpOnlySite() ? sequenceId + 1 : sequenceId;
                // Short-circuit order: the socket must report the module connected, then the
                // keep-alive must be written, then the upload/download request. The panel login is
                // only attempted after all three succeed.
                boolean cResult = _socket.moduleConnected
                        && _prepareSendKeepAlive(new byte[]{}, 20000, null, null)
                        && _prepareSendUploadDownloadRequest(new byte[]{}, 20000, null, null);
                if (!cResult) {
                    return false;
                }
                return connectToPanel();
            } else {
                Log.d("", "Could not connect to Panel");
                return false;
            }
        } catch (Exception e) {
            _error = R.string.Connectiontimeout;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used before a retry, so the resent packet carries the same sequence id as the attempt that
     * failed.
     */
    public void dontAdvanceSequenceId() {
        advanceSequenceId = false;
    }

    public void incrementSequenceId() {
        if (advanceSequenceId) {
            // Wraps modulo 238: 237 becomes 0. The flag is reset on every call, so each
            // dontAdvanceSequenceId call skips exactly one step.
            sequenceId = (sequenceId + 1) % 238;
        }
        advanceSequenceId = true;
    }

    @Override
    public boolean _prepareConnectToPanel(byte[] data, int timeout, TAction<String>[] good, TAction<String>[] bad) {
        try {
            PNNewareCommand command = this._panel instanceof PNUNSP ? new PNNewareCommand(0, 0, data)
                    : new PNNewareCommand(0xF0, 3, data);
            return prepareCommand(command, timeout, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Command 0xF2 with an empty payload during connect. processCommand ignores its reply (default
     * case), so the result is just prepareCommand's write result.
     */
    public boolean _prepareSendKeepAlive(byte[] data, int timeout, TAction<String>[] good, TAction<String>[] bad) {
        try {
            return prepareCommand(new PNNewareCommand(0xF2, 0, data), timeout, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Command 0xF3, sent during connect right after the keep-alive. Its reply is also ignored by
     * processCommand.
     */
    public boolean _prepareSendUploadDownloadRequest(byte[] data, int timeout, TAction[] good, TAction[] bad) {
        try {
            return prepareCommand(new PNNewareCommand(0xF3, 0, data), timeout, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a log download. It broadcasts a "retrieving" status, asks for the range of log blocks
     * (0xFD, subcommand 1), and on the reply starts readLogBlocks at the first block, offset 0. If
     * the send fails or throws, listeners in bad get a finished, failed status.
     */
    public boolean _prepareReadLogs(String panelSerial, TAction[] good, TAction[] bad) {
        Context context = ApplicationController.getInstance();
        boolean result = false;
        try {
            executeCommandResponse(good, sendLogsReadingUpdate(context, "", 0, 0, 0, 0, 0, false, false,
                    TranslationManager.getString(R.string.retrieving_block_data)));

            // request: panel serial padded with 0xEE
            byte[] data = new byte[16];
            byte[] serialBytes = UtilsKt.serialToByteArray(panelSerial);
            // Fill comes before the copy so that the serial bytes overwrite the start and only the
            // tail keeps 0xEE. A serial longer than 16 bytes makes arraycopy throw; the catch then
            // leaves result false.
            Arrays.fill(data, 0, 16, (byte) 0xEE);
            System.arraycopy(serialBytes, 0, data, 0, serialBytes.length);

            result = prepareCommand(new PNNewareCommand(0xFD, 1, data), 10000, new TAction[]{new TAction() {
                @Override
                public void execute(Object param) {
                    // Replies with a 253 command byte arrive here through processCommand as a
                    // PNNewarePacketReply. Replies shorter than 9 bytes are dropped and no further
                    // status is sent.
                    if (param instanceof PNNewarePacketReply) {
                        byte[] reply = ((PNNewarePacketReply) param).GetPacket();
                        if (reply != null && reply.length >= 9) {
                            // reply holds the first and last log block index
                            int firstBlock = UtilsKt.byteArrayToInt(reply, 1, 5, ByteOrder.LITTLE_ENDIAN);
                            int lastBlock = UtilsKt.byteArrayToInt(reply, 5, 9, ByteOrder.LITTLE_ENDIAN);
                            PNNeware_BASE.this.readLogBlocks(panelSerial, firstBlock, lastBlock, firstBlock, 0, good, bad);
                        }
                    }
                }
            }}, new TAction[]{new TAction() {
                @Override
                public void execute(Object param) {
                    executeCommandResponse(bad, sendLogsReadingUpdate(context, "", 0, 0, 0, 0, 0, true, false,
                            TranslationManager.getString(R.string.block_data_reading_failed)));
                }
            }});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!result) {
            executeCommandResponse(bad, sendLogsReadingUpdate(context, "", 0, 0, 0, 0, 0, true, false,
                    TranslationManager.getString(R.string.block_data_reading_failed)));
        }
        return result;
    }

    /**
     * Passes the same param to each listener in array order. A null array does nothing; null
     * entries are not skipped.
     */
    public static void executeCommandResponse(TAction[] listenerList, Object param) {
        if (listenerList != null) {
            for (TAction action : listenerList) {
                action.execute(param);
            }
        }
    }

    /**
     * Reads one chunk per call. It sends a request for block blockIndex at byte offset
     * offsetIndex*512, and the reply callback appends the data to "<blockIndex>.txt" and calls
     * this method again with the next position. The chain ends when blockIndex passes endIndex,
     * which reports finished with success.
     */
    private void readLogBlocks(String panelSerial, int startIndex, int endIndex, int blockIndex, int offsetIndex,
                               TAction<Object>[] good, TAction<Object>[] bad) {
        Context context = ApplicationController.getInstance();
        boolean[] commandResult = {true};
        File logsFolder = ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(context, panelSerial,
                getSerialNumber());

        // start from an empty folder when the first block is read
        if (blockIndex == startIndex && offsetIndex == 0) {
            UtilsKt.deleteFile(logsFolder);
            logsFolder.mkdirs();
        }

        // An empty serial, or an endIndex below startIndex, skips straight to the finished-success
        // report below.
        if (blockIndex <= endIndex && blockIndex >= startIndex && blockIndex >= 0 && !TextUtils.isEmpty(panelSerial)) {
            int offset = offsetIndex * 512;
            try {
                // Progress broadcast; 4096 is reported as the block size, which matches 8 chunks
                // of 512 bytes.
                executeCommandResponse(good, sendLogsReadingUpdate(context, "", startIndex, endIndex, blockIndex,
                        4096, offset, false, false, null));

                // request: panel serial, block index, offset and chunk size, padded with 0xEE
                byte[] data = new byte[12];
                byte[] serialBytes = UtilsKt.serialToByteArray(panelSerial);
                byte[] blockBytes = UtilsKt.bytes(blockIndex, ByteOrder.LITTLE_ENDIAN);
                byte[] offsetBytes = UtilsKt.bytes((short) offset, ByteOrder.LITTLE_ENDIAN);
                byte[] sizeBytes = UtilsKt.bytes((short) 512, ByteOrder.LITTLE_ENDIAN);
                // The request holds the serial, block index, offset and chunk size laid out back
                // to back in that order, with any unused tail left at 0xEE.
                Arrays.fill(data, 0, 12, (byte) 0xEE);
                System.arraycopy(serialBytes, 0, data, 0, serialBytes.length);
                System.arraycopy(blockBytes, 0, data, serialBytes.length, blockBytes.length);
                System.arraycopy(offsetBytes, 0, data, serialBytes.length + blockBytes.length, offsetBytes.length);
                System.arraycopy(sizeBytes, 0, data, serialBytes.length + blockBytes.length + offsetBytes.length,
                        sizeBytes.length);
                PNNewareCommand command = new PNNewareCommand(0xFD, 3, data);

                try {
                    // The send runs on the panel's thread pool, so this call returns before the
                    // write completes. commandResult is a one-element array because the inner
                    // class cannot assign to a local variable.
                    ExecutorService service = _panel._threadPool;
                    service.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                commandResult[0] = PNNeware_BASE.this.prepareCommand(command, 10000, new TAction[]{new TAction() {
                                    @Override
                                    public void execute(Object param) {
                                        if (param instanceof PNNewarePacketReply) {
                                            byte[] reply = ((PNNewarePacketReply) param).GetPacket();
                                            Timber.e("GET LOGS * BLOCK=" + blockIndex + " OFFSET=" + offsetIndex
                                                    + " * READ BUFFER SIZE = " + (reply != null ? reply.length : 0));
                                            // nextBlock starts true, so a missing, short or
                                            // rejected reply moves the read on to the next block
                                            // instead of repeating this chunk.
                                            boolean nextBlock = true;
                                            if (reply != null && reply.length > 1) {
                                                try {
                                                    // The first two reply bytes form a little-endian
                                                    // length. Data is written only when that value is
                                                    // 0..65520 or exactly 65535. The value itself is not
                                                    // used to trim the data, which is everything after
                                                    // those two bytes.
                                                    int chunkLength = UtilsKt.byteArrayToInt(reply, 0, 2, ByteOrder.LITTLE_ENDIAN);
                                                    if ((chunkLength >= 0 && chunkLength <= 65520) || chunkLength == 65535) {
                                                        try {
                                                            byte[] logData = Arrays.copyOfRange(reply, 2, reply.length);
                                                            // Opened in append mode, so successive chunks of one
                                                            // block join into a single file.
                                                            FileOutputStream stream = new FileOutputStream(
                                                                    new File(logsFolder, blockIndex + ".txt"), true);
                                                            try {
                                                                stream.write(logData);
                                                                // a full chunk means the block may continue at the next offset
                                                                nextBlock = logData.length < 512 || offsetIndex == 7;
                                                                Timber.e("GET LOGS * BLOCK DATA WRITING SUCCESS");
                                                            } catch (Exception e) {
                                                                Timber.e("GET LOGS * BLOCK DATA WRITING FAILED * " + e.getMessage());
                                                            } finally {
                                                                stream.close();
                                                            }
                                                        } catch (Exception e) {
                                                            Timber.e("GET LOGS * BLOCK DATA WRITING FAILED 2 * " + e.getMessage());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Timber.e("GET LOGS * READING CHUNK EXCEPTION * " + e.getMessage());
                                                }
                                            }
                                            // Recursion continues from inside the reply callback.
                                            // With nextBlock true the offset returns to 0;
                                            // otherwise it advances by one.
                                            PNNeware_BASE.this.readLogBlocks(panelSerial, startIndex, endIndex,
                                                    blockIndex + (nextBlock ? 1 : 0), nextBlock ? 0 : offsetIndex + 1,
                                                    good, bad);
                                        }
                                    }
                                }}, new TAction[]{new TAction() {
                                    @Override
                                    public void execute(Object param) {
                                        executeCommandResponse(bad, sendLogsReadingUpdate(context, "", 0, 0, 0, 0, 0,
                                                true, false,
                                                TranslationManager.getString(R.string.block_data_reading_failed)));
                                    }
                                }});
                                // A failed write reports a finished, failed status. No further
                                // readLogBlocks call follows, because only a reply triggers one.
                                if (!commandResult[0]) {
                                    executeCommandResponse(bad, sendLogsReadingUpdate(context, "", 0, 0, 0, 0, 0, true, false,
                                            TranslationManager.getString(R.string.block_data_reading_failed)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Timber.e("GET LOGS BLOCK ERROR * " + e.getMessage());
            }
        } else {
            // Reports finished with status true and endIndex as the current block. This is also
            // reached directly when the range or serial is invalid.
            executeCommandResponse(good, sendLogsReadingUpdate(context, "", startIndex, endIndex, endIndex, 0, 0,
                    true, true, null));
        }
    }

    /**
     * Builds the status, posts a local broadcast of its JSON under the RETURN_RESULT extra on the
     * main looper, and returns the same status so callers can also hand it to their listeners. The
     * broadcast is sent later on the main thread, not during this call.
     */
    public static LogsReadingStatus sendLogsReadingUpdate(Context context, String moduleType, int startBlock,
                                                          int endBlock, int currentBlock, int blockSize,
                                                          int blockOffset, boolean finished, boolean status,
                                                          String message) {
        LogsReadingStatus readingStatus = new LogsReadingStatus(moduleType, startBlock, endBlock, currentBlock,
                blockSize, blockOffset, finished, status, message);
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ReadLogsFragment.ACTION_GET_LOGS_RESPONSE)
                        .putExtra("android.intent.extra.RETURN_RESULT", readingStatus.toJSON().toString())));
        return readingStatus;
    }

    @Override
    public boolean connectToPanel() throws Exception {
        Log.d("C2P", "connectToPanel(ENTER)---->");
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        bout.write(_panel._mc);

        _error = 0;

        Log.d("connectOr", "send 1");

        boolean result = _prepareConnectToPanel(bout.toByteArray(), 15000, null, null);
        if (!result) {
            dontAdvanceSequenceId();
            Log.d("connectOr", "send 2");
            result = _prepareConnectToPanel(bout.toByteArray(), 15000, null, null);
            if (!result) {
                dontAdvanceSequenceId();
                Log.d("connectOr", "send 3");

                result = _prepareConnectToPanel(bout.toByteArray(), 30000, null, null);
                if (!result) {
                    dontAdvanceSequenceId();
                    Log.d("connectOr", "send 4");

                    result = _prepareConnectToPanel(bout.toByteArray(), 30000, null, null);
                    if (true != result) {
                        dontAdvanceSequenceId();
                        Log.d("connectOr", "send 5");

                        result = _prepareConnectToPanel(bout.toByteArray(), 45000, null, null);
                        if (!result) {
                            dontAdvanceSequenceId();
                            Log.d("connectOr", "send 6");

                            result = _prepareConnectToPanel(bout.toByteArray(), 450000, null, null);
                            // After the sixth failed attempt, Connectiontimeout is recorded for
                            // callers to display.
                            if (true != result) {
                                _error = R.string.Connectiontimeout;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void _processConnectToPanel(byte[] data) {
        Log.d("", "started connect reponce to panel");

        if (3 > data.length) {
            Log.d("", "connected to short");
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(data);
        in.order(ByteOrder.LITTLE_ENDIAN);

        switch (in.get(0) & 0xf0) {
            case 0x70:
                Log.d("", "connected faild case 70");
                // Example: bytes 72 00 12 give 0x70, so reason 0x12 sets
                // InvalidinstallercodeCOLON. Unlisted codes set UnknownresultcodeCOLON.
                byte result = in.get(2);
                switch (result) {
                    case 1:
                        _error = R.string.InvalidusercodeCOLON;
                        break;
                    case 2:
                        _error = R.string.error_this_user_has_been_blocked_due_to_too_many_incorrect_login_attempts;
                        break;
                    case 0x11:
                        _error = R.string.PanelalreadyconnectedCOLON;
                        break;
                    case 0x12:
                        _error = R.string.InvalidinstallercodeCOLON;
                        break;
                    case 0x13:
                        _error = R.string.ConnectiohasbennabortedCOLON;
                        break;
                    default:
                        _error = R.string.UnknownresultcodeCOLON;
                }
                Log.d("", "connected faild details:" + _context.getString(_error));
                return;
            case 0x10:
                Log.d("", "connected success");
                // A success reply must be at least 287 bytes long. Shorter replies return before
                // any panel state changes, so panelConnected stays false.
                if (287 > data.length) {
                    Log.d("", "connected to short");
                    return;
                }

                // User id, rights and option come from bytes 3, 4 and 5, and updateAreaUserRights
                // is called right after they are stored.
                _panel._userId = in.get(3);
                _panel._userRights = in.get(4);
                _panel._userOption = in.get(5);
                {
                    int t = _panel._userId;
                    t = _panel._userRights;
                }

                _panel.updateAreaUserRights();

                // Where the embedded panel data starts depends on the panel class: MGSP data
                // starts at 0x26, PNUNSP data at 53. For other panels, byte 1 is the length of the
                // header section, so with byte 1 = 10 the multi-command data starts at byte 11.
                if (_panel instanceof PNMGSP) {
                    _processMGSPMultiread(ArraysEx.copyOfRange(data, 0x26, data.length), null, null);
                } else if (_panel instanceof PNUNSP) {
                    _processUNINFIEDMultiread(ArraysEx.copyOfRange(data, 53, data.length), null, null);
                } else {
                    // Door rights from bytes 6..9 are applied only when the header section is
                    // longer than 6 bytes and the user id is not 1.
                    if (6 < in.get(1) && (_panel._userId != 1)) {
                        byte[] doorMask = ArraysEx.copyOfRange(data, 6, 6 + 4);
                        _panel.updateDoorUserRights(doorMask);
                    }

                    int check = 0;
                    check = (check | data[0]) & 0x0f;

                    //multicmd:
                    _processGenericMulticmd(ArraysEx.copyOfRange(data, in.get(1) + 1, data.length), null, null);
                }

                // panelConnected is set only after the embedded data has been parsed. disconnect
                // checks this flag before saving the config and shutting the panel down.
                this._flags.panelConnected = true;

                // Request the module's PGM configuration
                if (pgmFromIpModuleHandler != null) {
                    pgmFromIpModuleHandler.prepareGetConfigurationRequest(null, null);
                }

                // Monitoring starts on its own thread, so this reply handler returns without
                // waiting for startMonitoring.
                try {
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                _panel.startMonitoring();
                            } catch (Exception e) {
                                Log.e("Error", "startMonitoring() FAILED");
                                e.printStackTrace();
                            }

                            Log.d("PC2P Thread", "thread exiting");
                        }
                    };

                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("connectOr", "connected finished");
                break;

            default:
                Log.d("", "connected to unckown");
        }
    }

    @Override
    public boolean _prepareDisconnect() {
        try {
            Log.e(PNNeware_BASE.class.getName(), "Warning disconnect");
            return prepareCommand(new PNNewareCommand(0xFF), 10000, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void _processDisconnect(byte[] data) {
        if (0x01 != data[0])
            Log.w("Error", "failed to disconnect");
        this._flags.Clear();
        Log.d("cond unlocked by: ", "_processDisconnect");
    }

    @Override
    public boolean IsConnnected() {
        return this._flags.socketConnected;
    }


    @Override
    public boolean disconnect(SitesFromDbModel site, Context context) {
        _error = 0;
        try {
            try {
                if (this._flags.panelConnected) {
                    PNConfig_Loader.Save(_panel._config, context);
                    // The panel config is saved first so that its filename is set before being
                    // recorded on the site's active module.
                    site.getActiveIPModule().setCfgFname(_panel._config.filename);
                    PNLanguageUtil.Destroy();
                    this._panel.shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (this._flags.moduleConnected) _prepareDisconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            _commHandler.disconnect();
            throw e;
        }
        return _commHandler.disconnect();

    }

    @Override
    public boolean prepareCommand(PNNewareCommand command, int timeOut,
                                  TAction<String>[] good, TAction<String>[] bad) throws IOException {
        synchronized (this._socket) {
            Log.d("Commands", "prepareCommand 2 --->");
            byte[] encrypted_data = null;

            if (this._cryptor != null && command != null) {
                try {
                    encrypted_data = _cryptor.encrypt(command.data());
                    Log.d("Commands encrypted", "prepareCommand(1.3)");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Commands Exception", "this is e --->" + e.toString());
                }
            } else {
                return false;
            }

            PNNewarePacket packetEn = new PNNewarePacket(command.data(), true);
            packetEn.SET_HDR_ID (0xAA);
            packetEn.SET_HDR_LL (command.data().length);
            packetEn.SET_HDR_CD ((byte)(0 == command.cmd() ? 4 : 3));
            packetEn.SET_HDR_FL (
                    (this._socket.site.isInstallerMode() ? 8 : 0)
                            | 1
                            | 0x10
                            | 0x40
                            | command.flags()
            );
            packetEn.SET_HDR_CM (command.cmd());
            packetEn.SET_HDR_SC (command.subcmd());
            packetEn.SET_HDR_WT (0x000e);
            packetEn.SET_HDR_SB (0);
            packetEn.SET_HDR_ET (_cryptor.getType().getCode());
            // packetEn takes sequenceId before incrementSequenceId runs; packetDe, the packet that
            // is written, takes it after.
            packetEn.SET_Sequence_Id (sequenceId);

            PNNewarePacket packetDe = new PNNewarePacket(encrypted_data, true);
            incrementSequenceId();

            packetDe.SET_HDR_ID (0xAA);
            // LL holds the plaintext length, not the encrypted length; processCommand cuts
            // decrypted replies back to LL.
            packetDe.SET_HDR_LL (command.data().length);
            packetDe.SET_HDR_CD ((byte) (command.cmd() != 0 ? 3 : 4));

            // Command 51 is rewritten before its header is filled in: destination 3 and command
            // byte 0. Its reply therefore comes back as command 0. set_cm changes the caller's
            // command object itself.
            if (51 == command.cmd())
            {
                // raw commands go to destination 3 with command byte 0
                packetDe.SET_HDR_CD ((byte) 3);
                command.set_cm (0);
            }

            // Bit 1 marks the payload as encrypted, which is the bit processCommand tests.
            // Example: installer mode with no command flags gives 1|8|0x10|0x40 = 0x59; otherwise
            // 0x51.
            packetDe.SET_HDR_FL (
                    1
                            | (this._socket.site.isInstallerMode() ? 8 : 0)
                            | 0x10
                            | 0x40
                            | command.flags()
            );
            packetDe.SET_HDR_CM (command.cmd());
            packetDe.SET_HDR_SC (command.subcmd());
            packetDe.SET_HDR_WT (0x000e);
            packetDe.SET_HDR_SB (0);
            packetDe.SET_HDR_ET (_cryptor.getType().getCode());
            packetDe.SET_Sequence_Id (sequenceId);

            Log.d("sending", "To Panel (packet encrypted) (size:0x" + Integer.toHexString(packetDe.GetPacketLength()) + ")"
                    + HexDump.dumpHexString(packetDe.GetPacket()));

            // Cleared before the write so the reply is assembled from an empty buffer.
            _inBuffer.reset();
            try {
                return _commHandler.write(packetDe.GetPacket(), timeOut, good, bad);
            } catch (Exception e) {
                Log.w("Commands", "prepareCommand Threw error on write");
                e.printStackTrace();
            } finally {
                Log.d("Commands", "<----prepareCommand");
            }
        }
        return false;
    }

    @Override
    public void processCommand(ByteBuffer data, final TAction<String>[] good, final TAction<String>[] bad) throws Exception {
        // append the new bytes to the buffered ones
        _inBuffer.write(data.array(), 0, data.limit());

        ByteBuffer tmp = ByteBuffer.wrap(_inBuffer.toByteArray());

        PNNewarePacket packet = new PNNewarePacket(tmp);

        //check we have header
        if (16 > tmp.limit()) {
            Log.d("Commands", "<---processCommand : invalid header length");
            return;
        }

        // check we have right header if not its a corrupted data jump out
        if (0xAA != packet.GET_HDR_ID()) {
            Log.d("Commands", "<---processCommand : invalid start byte");
            return;
        }

        //check data ended
        if (packet.GET_HDR_LL() > tmp.limit() - 16) {
            Log.d("Commands", "<---processCommand : invalid data length");
            return;
        }

        //check left destination
        if (packet.GET_HDR_CM() == 0) {
            if (2 == packet.GET_HDR_CD() || 1 == packet.GET_HDR_CD()) {
            } else {
                Log.d("Commands", "<---processCommand : invalid command destination");
                return;
            }

        } else {
            if (1 == packet.GET_HDR_CD()) {
            } else {
                Log.d("Commands", "<---processCommand : invalid command destination");
                return;
            }
        }

        Log.d("Commands", "Start decryptionxxx");
        byte[] decrypted_data;
        // Decryption happens only when there is a payload and header flag bit 1 is set. Only the
        // first LL bytes of the decrypted output are kept.
        if (packet.GET_HDR_LL() > 0 && (1 & packet.GET_HDR_FL()) != 0) {
            // data is encrypted
            byte[] data_encrypted = packet.GetPacketData();
            decrypted_data = _cryptor.decrypt(data_encrypted);
            decrypted_data = ArraysEx.copyOfRange(decrypted_data, 0, packet.GET_HDR_LL());
        } else  //data already decrypted
        {
            decrypted_data = packet.GetPacketData();
        }

        final PNNewarePacketReply message = new PNNewarePacketReply(decrypted_data);

        Log.d("", "To PC (data decrypted) (size:0x" + Integer.toHexString(decrypted_data.length) + ") "
                + HexDump.dumpHexString(decrypted_data));

        // The buffer is not cleared after dispatch here; prepareCommand resets it before the next
        // write.
        switch (packet.GET_HDR_CM()) {
            case 0:
                // Command-0 replies are handled on a new thread with a copy of the data. Only the
                // first listener of good and of bad is used. Module-configuration responses drop
                // their first two bytes and go to good[0] as text.
                final byte[] dec = ArraysEx.copyOfRange(decrypted_data, 0, decrypted_data.length);
                new Thread() {
                    public void run() {
                        try {
                            if (ModuleConfigurationCommandHelper.isModuleConfigurationCommandResponse(dec)) {
                                if (good != null && good.length > 0)
                                    good[0].execute(ModuleConfigurationCommandHelper.commandResponseToString(Arrays.copyOfRange(dec, 2, dec.length)));
                            } else {
                                _panel.processCommand(dec, good == null ? null : good[0], bad == null ? null : bad[0]);
                                if (pgmFromIpModuleHandler != null) {
                                    pgmFromIpModuleHandler.processCommandForIO(dec, good == null ? null : good[0], bad == null ? null : bad[0]);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Error", "");
                        }
                    }
                }.start();
                break;

            case 251:
                _processMulticmd(decrypted_data, packet.GET_HDR_SC(), good, bad);
                break;

            case 255:
                _processDisconnect(decrypted_data);
                break;

            case 240:
                // A 240 reply with any subcommand other than 3 throws to the caller instead of
                // being processed.
                if (3 != packet.GET_HDR_SC())
                    throw new Exception("wrong subcommand reply:" + packet.GET_HDR_CM());

                _processConnectToPanel(decrypted_data);
                break;

            case 253:
                // 253 replies go unparsed to every good listener as a PNNewarePacketReply; the log
                // reading callbacks rely on this.
                executeCommandResponse(good, message);
                break;

            default:
                // other replies are ignored
                break;
        }
    }


    public boolean _prepareMulti_PID_cmd(byte[] data, int cond_guid, TAction<String>[] good, TAction<String>[] bad) {
        // cond_guid is passed to prepareCommand as the write timeout in milliseconds.
        try {
            return prepareCommand(new PNNewareCommand(0, 0, data), cond_guid, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean _prepareSingle_PID_cmd(byte[] data, TAction<String>[] good, TAction<String>[] bad) {
        // Same command 0 as the multi variant, with a fixed 10 s timeout.
        try {
            return prepareCommand(new PNNewareCommand(0, 0, data), 10000, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean _prepareMulticmd(byte[] data, int NEIP_subcm, TAction<String>[] good, TAction<String>[] bad) {
        try {
            return prepareCommand(new PNNewareCommand(251, NEIP_subcm, data), 10000, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean prepareRawCommand(byte[] data, int NEIP_subcm, TAction<String>[] good, TAction<String>[] bad) {
        // Command 51 is rewritten by prepareCommand to command 0 at destination 3, so the reply is
        // handled by the command-0 branch of processCommand.
        try {
            return prepareCommand(new PNNewareCommand(51, NEIP_subcm, data), 10000, good, bad);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    synchronized public void _processMulticmd(byte[] data, int NEIP_subcm, TAction<String>[] good, TAction<String>[] bad) {
        switch (NEIP_subcm) {
            case 0:
                _processGenericMulticmd(data, good, bad);
                break;
            case 1:
                _processMGSPMultiread(data, good, bad);
                break;
            case 221:
                _processUNINFIEDMultiread(data, good, bad);
                break;
            default:
                Log.w("Unknown multicmd type=" + NEIP_subcm, "");
        }
    }

    @Override
    public boolean prepareGenericMulticmd(byte[] multicmd,
                                          int cond_guid, TAction<String>[] good, TAction<String>[] bad) {
        return _prepareMulticmd(multicmd, 0, good, bad);
    }

    /**
     * Parses a generic multi-command reply and hands each contained command to the panel.
     *
     * @param data
     */
    @Override
    public void _processGenericMulticmd(byte[] data, TAction<String>[] good, TAction<String>[] bad) {
        ByteBuffer in = ByteBuffer.wrap(data);
        in.order(ByteOrder.LITTLE_ENDIAN);

        int len = data.length;

        int i_off = 0;

        List<byte[]> packets = new ArrayList<byte[]>();

        while (0 < len) {
            //pull out single command
            short cmd_len = (short) (in.get(i_off) & 0xFF);
            i_off++;
            len--;
            if (cmd_len > len) {
                Log.w("Commands", "multicmd reply truncated");
                break;
            }
            packets.add(ArraysEx.copyOfRange(in.array(), i_off, i_off + cmd_len));

            i_off += cmd_len;
            len -= cmd_len;
        }

        if (null != good && good.length != packets.size()) throw new RuntimeException("not all acks received");
        if (null != bad && bad.length != packets.size()) throw new RuntimeException("not all acks received");

        for (int i = 0; i < packets.size(); i++) {
            // Entry i is paired with good[i] and bad[i].
            _panel.processCommand(packets.get(i), null == good ? null : good[i], null == bad ? null : bad[i]);
        }

    }

    /**
     * Method prepare command for UN module
     *
     * @param multicmd
     */
    public boolean prepareUN_Multi_PID_cmd(byte[] multicmd,
                                           int cond_guid, TAction<String>[] good, TAction<String>[] bad) {
        // cond_guid becomes the write timeout.
        return _prepareMulti_PID_cmd(multicmd, cond_guid, good, bad);
    }

    /**
     * Method prepare command for UN module
     *
     * @param cmd
     */
    public boolean prepareUN_Single_PID_cmd(byte[] cmd, int cond_guid, TAction<String>[] good, TAction<String>[] bad) {
        // cond_guid is ignored; the timeout is fixed at 10 s.
        Log.d("cond genericM: ", "");
        return _prepareSingle_PID_cmd(cmd, good, bad);
    }

    public boolean genericRawCommand(byte[] raw_data, TAction<String>[] good, TAction<String>[] bad)
    {
        try {
            return prepareRawCommand(raw_data, 0, good, bad);
        } catch (Exception e) {
            System.out.println("Exception " + e.toString());
        }
        return false;

    }


    /**
     * IP150+, IP160 and IP170 qualify outright. IP150 needs _swVer above 4 or a combined version
     * above 60; PCS needs _swVer above 4 (exact name) or above 59 (any name containing PCS).
     * Example: IP150 with _swVer 4 and _swRev 0x21 gives 40 + 21 = 61, so it returns true.
     */
    public static boolean checkIfModuleSupportZoneAssignment(PNNeware _module) {
        if (_module.moduleType.equals("IP150+")) {
            return true;
        }
        if (_module.moduleType.equals("IP160")) {
            return true;
        }
        if (_module.moduleType.equals("IP170")) {
            return true;
        }
        if (_module.moduleType.equals("IP150") && (_module._swVer > 4)) {
            return true;
        }
        if (_module.moduleType.equals("IP150") && (_module._swVer * 10 + Integer.parseInt(Integer.toHexString(_module._swRev))) > 60) {
            return true;
        }
        if (_module.moduleType.equals("PCS") && (_module._swVer > 4)) {
            return true;
        }
        if (_module.moduleType.contains("PCS") && (_module._swVer * 10 + Integer.parseInt(Integer.toHexString(_module._swRev))) > 59) {
            return true;
        }
        return false;
    }

    /**
     * Queues the raw command on the panel's thread pool and returns at once. The send result is
     * not passed back; only the listeners hear the outcome.
     */
    public void asyncGenericRawCommand(final byte[] raw_data, final TAction<String>[] good, final TAction<String>[] bad) {
        try {
            _panel._threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    genericRawCommand(raw_data, good, bad);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method prepare mgsp multiread
     *
     * @param multiread
     */
    @Override
    public boolean prepareMGSPMultiread(byte[] multiread, TAction<String>[] good, TAction<String>[] bad) {
        // Subcommand 1 on the multicmd path; its reply comes back through _processMGSPMultiread.
        return _prepareMulticmd(multiread, 1, good, bad);
    }

    /**
     * Process mgsp read command
     *
     * @param data
     */
    @Override
    public void _processMGSPMultiread(byte[] data, TAction[] good, TAction[] bad) {
        int len = data.length;
        int i_off = 0;
        int read_ofs = 0;
        int reply_index = 0;

        while (3 < len) {
            //pull out len
            short cmd_len = (short) (data[i_off] & 0xFF);
            i_off++;
            len--;

            //read Offset
            read_ofs = (0xFF & data[i_off]);
            read_ofs = (read_ofs << 8) | (0xFF & data[i_off + 1]);
            read_ofs = read_ofs & 0xFFFF;

            i_off += 2;
            len -= 2;

            if (cmd_len > len) {
                Log.w("Commands", "multiread reply truncated");
                break;
            }
            {
                byte[] read_data = ArraysEx.copyOfRange(data, i_off, i_off + cmd_len);
                i_off += cmd_len;
                len -= cmd_len;

                ((IPanel) _panel).processRead((short) read_ofs, read_data);
                if (good != null && reply_index < good.length && good[reply_index] != null) {
                    good[reply_index].execute(read_data);
                }
                reply_index++;
            }
        }
    }

    /**
     * Byte 1 is a result code. When it is 42, byte 4 gives the login outcome: 0 starts monitoring
     * on a new thread, 0x81 (-127) means an invalid user code, 0x82/0x83 mean the user is already
     * connected, and any other value means the connection was refused. Data with result 42 must be
     * at least 5 bytes long.
     */
    public void _processUNINFIEDMultiread(byte[] data, TAction<String>[] good, TAction<String>[] bad) {
        byte result = data[1];

        if (42 == result) {
            switch (data[4]) {
                case 0:
                    try {
                        Thread t = new Thread() {
                            public void run() {
                                try {
                                    _panel.startMonitoring();
                                } catch (Exception e) {
                                    Log.e("Error", "startMonitoring() FAILED");
                                    e.printStackTrace();
                                }

                                Log.d("PC2P Thread", "thread exiting");
                            }
                        };

                        t.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("PC2P", "<----_processConnectToPanel(EXIT)");
                    break;
                case -127:
                    _error = R.string.InvalidusercodeCOLON;
                    break;
                case -126:
                case -125:
                    _error = R.string.UseralreadyconnectedCOLON;
                    break;
                default:
                    _error = R.string.ConnectionrefusedCOLON;
            }
        }


        // When byte 0 is 0xDD, the whole reply goes to processRead, with byte 1's signed value
        // used as the offset.
        if ((data[0] & 0xFF) == 0xDD) {
            IPanel pc3000_2000 = (IPanel) _panel;
            short read_ofs = result;
            pc3000_2000.processRead(read_ofs, data);
        }
    }

    /**
     * Connection state flags shared across the session. panelConnected is set by
     * _processConnectToPanel, and moduleConnected is copied from the socket in
     * initFromActiveSocket.
     */
    public class _f {
        public boolean liveEvents;
        public boolean waiting;
        public boolean keepAlive;
        public boolean panelDetected;
        public boolean panelConnected;//connected to the panel itself
        public boolean moduleConnected;//connected to the IP module
        public boolean socketConnected;

        public void Clear() {
            this.liveEvents = false;
            this.waiting = false;
            this.keepAlive = false;

            this.panelDetected = false;
            this.panelConnected = false;
            this.moduleConnected = false;
            this.socketConnected = false;
        }
    }

    /**
     * Formats the version as "<swVer>.<swRev in hex>"; _swVer 5 and _swRev 0x12 give "5.12".
     */
    public String getDisplayVersion() {
        try {
            StringBuilder dv = new StringBuilder();
            dv.append((int) _swVer);
            dv.append('.');
            dv.append(Integer.toHexString(_swRev));
            return dv.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lowercase hex of _serNo, with no padding: 0x71A2B3 gives "71a2b3". readLogBlocks uses it to
     * locate the module's log folder.
     */
    public String getSerialNumber() {
        try {
            return Integer.toHexString(_serNo);
        } catch (Exception e) {
            return null;
        }
    }

}
