/*
 * Reads a panel module's logs block by block and stores each block as a text file. run creates or
 * reuses a SiteConnectionManager and connects, then a countdown timer polls until a connection for
 * the chosen module exists. startReadLogs then asks for the log index range, and readLogBlocks
 * requests each block in chunks, appending them to "<block>.txt" and calling itself again from
 * each reply callback. Every step reports progress through sendLogsReadingUpdate, and a finished
 * update clears isRunning and isStopped so run can start again. stop only sets a flag, so reading
 * ends at the next timer tick or callback.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import com.renvotra.ApplicationController
import com.renvotra.gold.Managers.SiteConnectionManager.Companion.Command
import com.renvotra.gold.Managers.SiteConnectionManager.ConnectionResultListener
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.LogsReadingStatus
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.byteArrayToInt
import com.renvotra.gold.deleteFile
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteOrder
import java.util.Arrays
import timber.log.Timber

class ReadLogsHelper {
    private var mCompletionListener: OnCompletionListener? = null
    var isRunning = false
    var isStopped = false

    var site: SitesFromDbModel? = null

    var siteConnectionManager: SiteConnectionManager? = null
    var panelSerial: String? = null
    private var mSelectedModuleSerial: String? = null

    /**
     * Polls every 500 ms for at most 10 s, about 20 ticks. An empty module serial selects the main
     * connection; otherwise the connection for that serial is used. The timer cancels itself
     * before starting the read so that onFinish cannot later report "Module not connected" for a
     * read that is already running.
     */
    private val mConnectionCheckCDT = object : CountDownTimer(10000, 500) {
        override fun onTick(millisUntilFinished: Long) {
            if (isStopped) {
                cancel()
                sendLogsReadingUpdate(null, 0, 0, 0, 0, 0, true, true, null)
                return
            }
            siteConnectionManager?.let { smg ->
                if (smg.isConnected) {
                    val connectionResult = if (TextUtils.isEmpty(mSelectedModuleSerial)) {
                        smg.mainConnection
                    } else {
                        smg.getConnectionForModuleSerial(mSelectedModuleSerial)
                    }
                    connectionResult?.let {
                        cancel()
                        startReadLogs(connectionResult)
                    }
                }
            }
        }

        override fun onFinish() {
            sendLogsReadingUpdate(null, 0, 0, 0, 0, 0, true, false, TranslationManager.getString("Module not connected"))
        }
    }

    fun getContext(): Context {
        return ApplicationController.getInstance()
    }

    constructor(panelSerial: String?) {
        this.panelSerial = panelSerial
    }

    constructor(site: SitesFromDbModel?) {
        this.site = site
        this.panelSerial = site?.panelSerialNo
    }

    constructor()

    constructor(panelSerial: String?, siteConnectionManager: SiteConnectionManager?) : this(panelSerial) {
        this.siteConnectionManager = siteConnectionManager
    }

    /**
     * onUpdate has an empty default body, so implementers may leave it out.
     */
    interface OnCompletionListener {
        fun onUpdate(helper: ReadLogsHelper, logsReadingStatus: LogsReadingStatus) {

        }
    }

    fun setOnCompletionListener(listener: OnCompletionListener?): ReadLogsHelper {
        this.mCompletionListener = listener
        return this
    }

    fun run() {
        run(null)
    }

    /**
     * Calls made while a read is running are ignored. If setupConnection reports an empty panel
     * serial, the flags stay unchanged and the timer is never started.
     */
    fun run(moduleSerial: String?) {
        if (isRunning)
            return

        if (setupConnection()) {
            mSelectedModuleSerial = moduleSerial
            isRunning = true
            isStopped = false
            mConnectionCheckCDT.start()
        }
    }

    private fun setupConnection(): Boolean {
        if (TextUtils.isEmpty(panelSerial)) {
            sendLogsReadingUpdate(null, 0, 0, 0, 0, 0, true, false, TranslationManager.getString("Empty panel serial"))
            return false
        }
        // An existing manager is kept. Otherwise one is built from site, or from panelSerial when
        // site is null, with connection filtering turned off in both cases.
        siteConnectionManager = siteConnectionManager ?: site?.let { site ->
            SiteConnectionManager(site).setFilterOutConnectionsEnabled(false)
        } ?: SiteConnectionManager(panelSerial).setFilterOutConnectionsEnabled(false)
        siteConnectionManager?.connect()

        return true
    }

    fun stop() {
        isStopped = true
    }

    /**
     * A listener for the "logsRange" tag is registered before the command is sent, and it removes
     * itself on the first matching reply. The reply is read from connectionResult rather than from
     * the command. Bytes 1 to 4 are the start index and bytes 5 to 8 the end index, both
     * little-endian; for example, bytes 1 to 4 of 0A 00 00 00 give 10. A reply shorter than 9
     * bytes ends the run as a failure.
     */
    internal fun startReadLogs(connectionResult: ConnectionResult?) {
        if (isStopped) {
            sendLogsReadingUpdate(connectionResult, 0, 0, 0, 0, 0, true, true, null)
            return
        }
        val commandTag = "logsRange"
        siteConnectionManager?.let {
            val listener = it.addListener(object : ConnectionResultListener {
                override fun onCommandResult(manager: SiteConnectionManager, command: Command?) {
                    if (command?.tag?.equals(commandTag) == true) {
                        siteConnectionManager?.removeListener(this)
                        val buffer = connectionResult?.getReply()?.GetPacket()
                        if (buffer != null && buffer.size >= 9) {
                            val startInd = buffer[0]
                            val startIndex: Int = byteArrayToInt(buffer, 1, 5, ByteOrder.LITTLE_ENDIAN)
                            val endIndex: Int = byteArrayToInt(buffer, 5, 9, ByteOrder.LITTLE_ENDIAN)
                            Timber.e("START INDEX = $startIndex END INDEX = $endIndex")
                            readLogBlocks(connectionResult, startIndex, endIndex, startIndex, 0)
                        } else {
                            sendLogsReadingUpdate(connectionResult, 0, 0, 0, 0, 0, true, false, TranslationManager.getString(R.string.block_data_reading_failed))
                        }
                    }
                }
            })
            listener?.runReadLogsRange(connectionResult?.identifier, panelSerial, commandTag, false)
        }
    }

    /**
     * Walks blocks from startIndex to endIndex and offsets 0 to maxOffsetIndex within each block,
     * with one request per call. The next call is made only from the reply callback, so at most
     * one request is outstanding at a time.
     */
    private fun readLogBlocks(connectionResult: ConnectionResult?,
                              startIndex: Int, endIndex: Int,
                              blockIndex: Int, offsetIndex: Int) {
        if (isStopped) {
            sendLogsReadingUpdate(connectionResult, startIndex, endIndex, blockIndex, 0, offsetIndex, true, true, null)
            return
        }
        val offsetSize = 512
        val maxOffsetIndex = 7
        val logsDirectory = ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(getContext(), panelSerial, mSelectedModuleSerial)
        // Only the very first request clears the module's log directory and recreates it, so later
        // chunks append to fresh files.
        if (blockIndex == startIndex && offsetIndex == 0) {

            deleteFile(logsDirectory)

            logsDirectory.mkdirs()
        }
        // Running past endIndex is the normal way the run ends, and it is reported as finished and
        // successful with currentBlock set to endIndex. A lost connection or an empty serial also
        // takes this path.
        if (connectionResult == null || !connectionResult.isConnected || blockIndex > endIndex || blockIndex < startIndex || blockIndex < 0 || TextUtils.isEmpty(panelSerial)) {
            sendLogsReadingUpdate(connectionResult, startIndex, endIndex, endIndex, offsetSize, offsetIndex, true, true, null)
            return
        }
        val commandTag = "readLogsBlock"
        // Progress is reported before each request. At offset 2, for example, blockSize is 3 × 512
        // = 1536 and blockOffset is 2 × 512 = 1024.
        sendLogsReadingUpdate(connectionResult, startIndex, endIndex, blockIndex, (offsetIndex + 1) * offsetSize, offsetIndex * offsetSize, false, false, null)

        siteConnectionManager?.addListener(object : ConnectionResultListener {
            override fun onCommandResult(manager: SiteConnectionManager, command: Command?) {
                if (command?.tag?.equals(commandTag) == true) {
                    siteConnectionManager?.removeListener(this)
                    val buffer = connectionResult?.getReply()?.GetPacket()
                    Timber.e("GET LOGS * BLOCK=$blockIndex OFFSET=$offsetIndex * READ BUFFER SIZE = ${buffer?.size ?: 0}")
                    var nextReadBlock = true
                    if (buffer != null && buffer.size > 1) {
                        try {
                            // The first two reply bytes are a little-endian length. Values from 0
                            // to 65520 and 0xFFFF are accepted. Any other value skips writing, and
                            // the read moves on to the next block.
                            val blockDataLength = byteArrayToInt(buffer, 0, 2, ByteOrder.LITTLE_ENDIAN)
                            if (blockDataLength in 0..65520 || blockDataLength == 0xFFFF) {
                                try {
                                    // Everything after the two length bytes is appended to the
                                    // block's file, whatever the length field says.
                                    val source = Arrays.copyOfRange(buffer, 2, buffer.size)
                                    val file = File(logsDirectory, "$blockIndex.txt")
                                    val outputStream = FileOutputStream(file, true)
                                    try {
                                        outputStream.write(source)
                                        // Move to the next block after a short chunk or the last offset
                                        nextReadBlock = (source.size < offsetSize || offsetIndex == maxOffsetIndex)
                                        Timber.e("GET LOGS * BLOCK DATA WRITING SUCCESS")
                                    } catch (e2: Exception) {
                                        Timber.e("GET LOGS * BLOCK DATA WRITING FAILED * ${e2.message}")
                                    } finally {
                                        outputStream.close()
                                    }
                                } catch (e2: Exception) {
                                    Timber.e("GET LOGS * BLOCK DATA WRITING FAILED 2 * ${e2.message}")
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e("GET LOGS * READING CHUNK EXCEPTION * ${e.message}")
                        }
                    }
                    // A null or one-byte reply, a rejected length, or a write failure leaves
                    // nextReadBlock true, so that block is skipped rather than retried.
                    readLogBlocks(connectionResult, startIndex, endIndex, if (nextReadBlock) blockIndex + 1 else blockIndex, if (nextReadBlock) 0 else offsetIndex + 1)
                }
            }
        })?.runReadLogsBlock(connectionResult.identifier, panelSerial ?: "", blockIndex, offsetIndex, commandTag, false)
    }

    /**
     * Builds the status from the module type and serial of the connection, which are null when
     * connectionResult is null. A finished update clears both flags after the listener has been
     * notified, so the listener still sees the old flag values.
     */
    fun sendLogsReadingUpdate(connectionResult: ConnectionResult?,
                              startBlock: Int, endBlock: Int,
                              currentBlock: Int,
                              blockSize: Int, blockOffset: Int,
                              finished: Boolean, status: Boolean, message: String?) {
        val descriptor = LogsReadingStatus(connectionResult?.module?.type, startBlock, endBlock, currentBlock, blockSize, blockOffset, finished, status, message)
        descriptor.moduleSerial = connectionResult?.module?.serial

        mCompletionListener?.onUpdate(this, descriptor)
        if (finished) {
            isRunning = false
            isStopped = false
        }
    }
}
