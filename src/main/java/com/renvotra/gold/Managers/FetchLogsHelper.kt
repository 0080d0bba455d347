/*
 * Reads a module's event log over a panel connection and saves it to a logs.txt file, reporting
 * progress and the outcome to a listener. run connects, asks the module for the range of log
 * indexes and passes that range to fetchLogs. fetchLogs requests the stream, reassembles the
 * packets by sequence number, and writes them to a freshly cleared per-module directory. Every
 * outcome ends in exactly one finished update through sendLogsReadingUpdate. The mutex, the
 * current job and the listener are shared, so each new run replaces the previous one.
 */
package com.renvotra.gold.Managers

import android.content.Context

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.PanelAccountConnectionHelper
import com.renvotra.gold.HexDump
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.LogsReadingStatus
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs
import com.renvotra.gold.byteArrayToInt
import com.renvotra.gold.deleteFile

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import timber.log.Timber

class FetchLogsHelper {
    interface OnCompletionListener {
        /**
         * The default body does nothing, so an implementer receives updates only if it overrides
         * this method.
         */
        fun onUpdate(helper: FetchLogsHelper, logsReadingStatus: LogsReadingStatus) {}
    }

    /**
     * Holds the child coroutine of the latest run. The next run cancels it and waits for it before
     * starting its own.
     */
    var mJob: Job? = null

    /**
     * Replaced on every run, so updates go only to the listener given to the most recent run.
     */
    private var mCompletionListener: OnCompletionListener? = null

    /**
     * Serializes the cancel, listener swap and launch steps of concurrent run calls, so two runs
     * cannot both see the same old job.
     */
    private val mMutex = Mutex()

    fun run(context: Context, site: SitesFromDbModel, module: V5Site.Module, listener: OnCompletionListener?) {
        GlobalScope.launch(Dispatchers.IO) {
            // The lock is held only until the child job is launched, not until it finishes; an
            // in-flight fetch is ended by cancellation instead.
            mMutex.lock()
            mJob?.cancelAndJoin()
            mCompletionListener = listener
            // Launched inside the outer coroutine, so it runs on the IO dispatcher and the outer
            // coroutine completes only after it does.
            mJob = launch {
                val panelSerial = module.panelSerial ?: ""
                val connection =
                    PanelAccountConnectionHelper.getConnection(context, site, module, site.staticIpData, false, false)
                if (connection.moduleConnected) {
                    val response = PanelAccountConnectionHelper.sendCommandReadLogsRange(connection, panelSerial)
                    val data = response?.GetPacket()
                    // The reply needs at least 9 bytes: one leading byte that is skipped, then two
                    // 4-byte little-endian ints.
                    if (data != null && data.size >= 1 + Int.SIZE_BYTES + Int.SIZE_BYTES) {
                        // For example, bytes 1..4 of 05 00 00 00 give a start index of 5. Bytes
                        // 5..8 give the end index the same way.
                        val startIndex = byteArrayToInt(data, 1, 1 + Int.SIZE_BYTES, ByteOrder.LITTLE_ENDIAN)
                        val endIndex = byteArrayToInt(
                            data,
                            1 + Int.SIZE_BYTES,
                            1 + Int.SIZE_BYTES + Int.SIZE_BYTES,
                            ByteOrder.LITTLE_ENDIAN
                        )
                        Timber.e("START INDEX = $startIndex END INDEX = $endIndex")
                        fetchLogs(
                            context,
                            connection,
                            panelSerial,
                            module,
                            startIndex,
                            endIndex
                        )
                    } else {
                        sendLogsReadingUpdate(
                            connectionResult = connection,
                            finished = true,
                            status = false,
                            message = TranslationManager.getString(R.string.block_data_reading_failed)
                        )
                    }
                } else {
                    sendLogsReadingUpdate(
                        connectionResult = connection,
                        finished = true,
                        status = false,
                        message = TranslationManager.getString("Failed to connect to module")
                    )
                }
            }
            mMutex.unlock()
        }
    }

    private fun fetchLogs(
        context: Context,
        connectionResult: ConnectionResult,
        panelSerial: String,
        module: V5Site.Module,
        startIndex: Int,
        endIndex: Int
    ) {
        val directory =
            ConnectOrDisconnectToIp150OrPcs.getModuleLogsDirectory(context, panelSerial, module.serial)
        // Removing the directory before recreating it means the appended logs.txt holds only this
        // fetch's data.
        directory.deleteFile()
        directory.mkdirs()
        // When the start index is above the end index there is nothing to read, so the else branch
        // reports success without writing a file.
        if (startIndex <= endIndex) {
            sendLogsReadingUpdate(
                connectionResult = connectionResult,
                finished = false,
                status = false,
                message = TranslationManager.getString("Fetching logs..")
            )
            PanelAccountConnectionHelper.sendCommandReadLogsStream(
                connectionResult,
                panelSerial,
                startIndex,
                endIndex
            )
            // The stream reply is read from the connection's buffer, not from the send call's
            // return value. A missing buffer is treated as empty.
            val response = connectionResult.buffer ?: ByteBuffer.allocate(0)
            val outputStream = ByteArrayOutputStream()
            // The output stream is still empty here, so the offset is 0 and bytes 0 up to the
            // buffer's limit are copied.
            outputStream.write(response.array(), outputStream.size(), response.limit())

            var data = outputStream.toByteArray()

            val dataPackets = mutableMapOf<Int, ByteArray>()

            Timber.e("LOGS STREAM OUTPUT org * \n ${HexDump.toHexString(data)}")

            // Each packet: 16-byte header starting with 0xAA (payload size at bytes 1..3), then a 2-byte sequence number and the payload
            while (data.size > 16 && data[0] == 0xAA.toByte()) {
                val headerBytes = data.copyOfRange(0, 16)
                // The end offset is exclusive, as in the 4-byte reads above, so the size comes
                // from header bytes 1 and 2. For example, 0A 00 gives a packet of 10 bytes.
                val packetSize = byteArrayToInt(
                    headerBytes, 1, 3,
                    ByteOrder.LITTLE_ENDIAN
                )
                // Clamping to the data size keeps a truncated last packet from throwing; it yields
                // a shorter packet.
                val packet = data.copyOfRange(16, min(16 + packetSize, data.size))

                if (packet.size > 2) {
                    val sequence = byteArrayToInt(packet, 0, 2, ByteOrder.LITTLE_ENDIAN)
                    val payload = packet.copyOfRange(2, packet.size)
                    // When a sequence number repeats, the later payload replaces the earlier one.
                    dataPackets[sequence] = payload
                    // This skips the header plus the packet. With a size of 10, the next packet
                    // starts at offset 26.
                    data = data.copyOfRange(16 + packet.size, data.size)
                } else break
            }

            var fullData = ByteArray(0)

            // Sorting by sequence number joins the payloads in sequence order, whatever order they
            // arrived in.
            dataPackets.toSortedMap().forEach { (_, value) ->
                fullData += value
            }

            var status = false
            var message: String? = null
            if (fullData.isNotEmpty()) {
                try {
                    val file = File(directory, "logs.txt")
                    // The file is opened with append set to true. Because the directory was just
                    // cleared, this creates a new file.
                    val outputStreamInStream = FileOutputStream(file, true)
                    try {
                        outputStreamInStream.write(fullData)
                        Timber.e("GET LOGS * BLOCK DATA WRITING SUCCESS")
                        status = true
                    } catch (e: Exception) {
                        Timber.e("GET LOGS * BLOCK DATA WRITING FAILED * ${e.message}")
                        message = if (status) null else e.localizedMessage
                    } finally {
                        outputStreamInStream.close()
                    }
                } catch (e: Exception) {
                    Timber.e("GET LOGS * BLOCK DATA WRITING FAILED 2 * ${e.message}")
                    message = e.localizedMessage
                }
            } else {
                message = TranslationManager.getString("Empty or bad response")
            }
            Timber.e("LOG FETCH RESULT * $status * $message")
            sendLogsReadingUpdate(
                connectionResult = connectionResult,
                finished = true,
                status = status,
                message = if (status) null else TranslationManager.getString(R.string.logs_read_failed)
            )
        } else
            sendLogsReadingUpdate(connectionResult = connectionResult, finished = true, status = true, message = null)

    }

    /**
     * The five counters are always zero. The module type and serial come from the connection and
     * are null when it has no module. Updates arrive on the IO dispatcher thread.
     */
    private fun sendLogsReadingUpdate(connectionResult: ConnectionResult?, finished: Boolean, status: Boolean, message: String?) {
        val update = LogsReadingStatus(
            connectionResult?.module?.type,
            0,
            0,
            0,
            0,
            0,
            finished,
            status,
            message
        )
        update.moduleSerial = connectionResult?.module?.serial
        mCompletionListener?.onUpdate(this, update)
    }

}
