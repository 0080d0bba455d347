/*
 * Opens and keeps connections to a site's modules, frames commands as packets, sends them over
 * each connection's socket and turns the replies into status codes stored on Command objects. A
 * caller builds the manager from one source (site record, module, site data, panel serial, or
 * address and port), sets options with the chained setters, adds listeners and calls connect.
 * connect looks up modules by panel when needed, then tries every candidate in a coroutine.
 * Commands pass through runCommand into a queued list, sent one at a time oldest first, or a
 * non-queued list, drained as a batch; both wait while isConnecting is true. Each send is framed
 * by prepareCommandArray, written and read by sendData or sendDataForLogsFetch, decoded by
 * processConnectionResult and reported to listeners on the main thread.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.renvotra.ApplicationController
import com.renvotra.gold.ArraysEx
import com.renvotra.gold.HexDump
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.V5ModuleResponse
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNNewareCommand
import com.renvotra.gold.PNNewarePacket
import com.renvotra.gold.PNNewarePacketReply
import com.renvotra.gold.R
import com.renvotra.gold.bytes
import com.renvotra.gold.serialToByteArray
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.BasicRequestSet
import com.renvotra.gold.volley.SwanV5Module
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Arrays
import java.util.Calendar
import java.util.UUID
import kotlin.experimental.and
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * State is shared between the caller's thread, coroutines launched on GlobalScope and main-thread
 * listener callbacks; only the two command lists and their add and run methods take locks.
 */
class SiteConnectionManager {
    /**
     * Set only by the site constructor; every ConnectionResult built by connectToModule receives
     * it, so connections made from any other source get a null site.
     */
    var site: SitesFromDbModel? = null
    /**
     * Parsed from the site's siteSwanData or given directly; its ipModule and pcsModule are the
     * first two candidates that connect tries.
     */
    var v5Site: V5Site? = null
    var v5Module: V5Site.Module? = null
    /**
     * When non-empty, getModulesByPanel fetches this panel's module list once and caches it in
     * modulesByPanel.
     */
    var panelSerial: String? = null
    /**
     * Used together with port by connectToAddress, which only tries them when the address is
     * non-empty and the port is above zero.
     */
    var ipAddress: String? = null
    var port: Int? = null
    /**
     * True from the start of connect until every attempt has finished; both command runners return
     * early while it is set, so commands wait in their lists.
     */
    internal var isConnecting = false
    /**
     * Adds bit 0x08 to the flags of every outgoing header and selects the installer password for
     * PCS modules in getConnectionModulePassword.
     */
    var installerMode = false
    var connectedModule: PNNeware? = null
    /**
     * Cached lookup result; once non-null, later connect calls skip the request and reuse it.
     */
    var modulesByPanel: V5ModuleResponse? = null

    /**
     * Callbacks run in this list's order on the main thread; addListener refuses nulls and entries
     * already present.
     */
    var listenerList = ArrayList<ConnectionResultListener>()
    /**
     * Holds every attempted connection, connected or not, until filterOutConnections cuts it down;
     * keepOnlyConnection assigns a new list instead of changing this one, so code holding the old
     * list still sees the other entries.
     */
    var connectionList = ArrayList<ConnectionResult>()

    /**
     * Passed to every cryptor in initCryptor and sets bit 0x01 in the flags of outgoing headers.
     */
    var encryptionEnabled = true
    /**
     * When true, connect keeps a single connected connection chosen by filterOutConnections and
     * closes the rest.
     */
    var filterOutConnectionsEnabled = true

    /**
     * New commands are inserted at index 0 and the runner removes from the last index, so commands
     * leave in the order they arrived.
     */
    var queuedCommandList = ArrayList<Command>()
    /**
     * Drained whole by runNonQueuedCommandList; anything added during a batch waits for the next
     * batch.
     */
    var nonQueuedCommandList = ArrayList<Command>()
    /**
     * At most one queued command is in flight; the sending coroutine clears this flag and then
     * starts the next one.
     */
    internal var queuedCommandListRunning = false
    internal var nonQueuedCommandListRunning = false

    /**
     * Only this constructor fills both site and v5Site; the others set just the single source they
     * receive.
     */
    constructor(aSite: SitesFromDbModel?) {
        site = aSite
        v5Site = BasicConvertibleObject.fromJSON(site?.siteSwanData, V5Site::class.java)
    }

    constructor(aV5Module: V5Site.Module?) {
        this.v5Module = aV5Module
    }

    constructor(aV5Site: V5Site?) {
        this.v5Site = aV5Site
    }

    constructor(aPanelSerial: String?) {
        this.panelSerial = aPanelSerial
    }

    constructor(aIpAddress: String?, aPort: Int?) {
        this.ipAddress = aIpAddress
        this.port = aPort
    }

    /**
     * Each setter returns this so a caller can chain setup, for example
     * SiteConnectionManager(site).setInstallerMode(true).addListener(listener).connect().
     */
    fun setInstallerMode(aInstallMode: Boolean) : SiteConnectionManager {
        this.installerMode = aInstallMode
        return this
    }

    fun setEncryptionEnabled(aEncryptionEnabled: Boolean) : SiteConnectionManager {
        this.encryptionEnabled = aEncryptionEnabled
        return this
    }

    fun setFilterOutConnectionsEnabled(aFilterOutConnectionsEnabled: Boolean) : SiteConnectionManager{
        this.filterOutConnectionsEnabled = aFilterOutConnectionsEnabled
        return this
    }

    /**
     * Presence is tested with contains, that is by equals, so a listener equal to one already in
     * the list is not added twice.
     */
    fun addListener(aListener: ConnectionResultListener?) : SiteConnectionManager {
        if (aListener != null && listenerList.contains(aListener) == false) {
            this.listenerList.add(aListener)
        }
        return this
    }

    fun removeListener(aListener: ConnectionResultListener?) : SiteConnectionManager {
        if (aListener != null && listenerList.contains(aListener) == true) {
            this.listenerList.remove(aListener)
        }
        return this
    }

    /**
     * Only isConnected is checked here, not isConnecting; when any connection is up the call does
     * nothing, otherwise the old list is cleared before new attempts.
     */
    fun connect() : SiteConnectionManager {
        if (!isConnected) {
            this.isConnecting = true
            this.connectionList.clear()
            // Module lookup runs first; the connection attempts start only after the request set
            // completes. isConnecting stays true until all attempts finish, so commands issued
            // meanwhile are held and then drained below.
            getModulesByPanel(Runnable {
                // sockets are opened off the main thread
                GlobalScope.launch {
                    // Candidates are tried in this order: the site's IP module, its PCS module,
                    // the given module, the address and port, then every IP or PCS module from the
                    // panel lookup; a null candidate adds nothing, and failed attempts are still
                    // added.
                    connectToModule(v5Site?.ipModule)?.let { connectionList.add(it) }
                    connectToModule(v5Site?.pcsModule)?.let { connectionList.add(it) }
                    connectToModule(v5Module)?.let { connectionList.add(it) }
                    connectToAddress()?.let { connectionList.add(it) }
                    modulesByPanel?.moduleList?.forEach { if (it.isIpModule || it.isPcs) connectToModule(it)?.let { result -> connectionList.add(result) } }
                    // Filtering happens before isConnecting is cleared, so the listeners and the
                    // command runners below see the final list.
                    if (filterOutConnectionsEnabled) {
                        filterOutConnections()
                    }
                    isConnecting = false
                    // Listeners get mainConnection, which is null when no attempt succeeded.
                    triggerOnConnectionChanged(mainConnection)
                    // Drains the commands that were held back while isConnecting was true.
                    runQueuedCommandList()
                    runNonQueuedCommandList()
                }
            })
        }
        return this
    }

    /**
     * Returns the result even when the connection fails; callers check isConnected. The cryptor is
     * set up with the module's password before connect is called.
     */
    fun connectToModule(module: V5Site.Module?) : ConnectionResult? {
        if (module == null) {
            return null
        }

        val connectionResult = ConnectionResult(site, module)
        connectionResult.initCryptor(getConnectionModulePassword(module), encryptionEnabled)
        connectionResult.connect(false)
        return connectionResult
    }

    /**
     * True as soon as any entry in connectionList reports a live connection; an empty list gives
     * false.
     */
    val isConnected : Boolean get() {
        for (connection in connectionList) {
            if (connection != null && connection.isConnected) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the default password in every case except a PCS module in installer mode;
     * connectToAddress passes null, so it always gets the default.
     */
    fun getConnectionModulePassword(module: V5Site.Module?) : String {
        var result = "paradox"
        if (installerMode && module != null && module.isPcs()) {
            result = "admin"
        }
        return result
    }

    fun connectToAddress() : ConnectionResult? {
        // A null port counts as 0 and is refused, as is an empty or null address.
        if (!TextUtils.isEmpty(ipAddress) && (port ?: 0) > 0) {
            val connectionResult = ConnectionResult(ipAddress, port)
            connectionResult.initCryptor(getConnectionModulePassword(null), encryptionEnabled)
            connectionResult.connect(false)
            return connectionResult
        }
        return null
    }

    /**
     * A request is added only for a non-empty serial with no cached result; the set is run and the
     * wrapper listener receives onFinishListener in both cases.
     */
    fun getModulesByPanel(onFinishListener: Runnable?) {
        val modulesRequestSet = BasicRequestSet()

        if (!TextUtils.isEmpty(panelSerial) && modulesByPanel == null) {
            val request = SwanV5Module(object : BasicRequest.ResponseListener {
                override fun onResponse(response: BasicRequest.Response?) {
                    // Stores the parsed module list that connect later walks for IP and PCS
                    // modules.
                    modulesByPanel = BasicConvertibleObject.fromJSON(response?.data, V5ModuleResponse::class.java)
                }
            })

            modulesRequestSet.addRequest(request.getModuleList(panelSerial))
        }

        modulesRequestSet.run(ApplicationController.getInstance(), SiteConnectionManagerModulesByPanelListener(onFinishListener))
    }

    /**
     * Three passes in priority order: a connected IP module, then a connected PCS module, then any
     * connected entry; the first hit in list order is kept. For [PCS up, IP up, address up] the IP
     * entry stays and the other two are closed. When nothing is connected the list is left as it
     * is.
     */
    fun filterOutConnections() {
        for (connection in connectionList) {
            if (connection != null) {
                val conModule = connection.module
                if (conModule != null && conModule.isIpModule() && connection.isConnected) {
                    keepOnlyConnection(connection)
                    return
                }
            }
        }

        for (connection in connectionList) {
            if (connection != null) {
                val conModule = connection.module
                if (conModule != null && conModule.isPcs() && connection.isConnected) {
                    keepOnlyConnection(connection)
                    return
                }
            }
        }

        for (connection in connectionList) {
            if (connection != null && connection.isConnected) {
                keepOnlyConnection(connection)
                return
            }
        }
    }

    /**
     * Compares by identity, so only the chosen object survives; every other entry is closed with
     * the reason "filtered" before the list is replaced.
     */
    private fun keepOnlyConnection(connection: ConnectionResult) {
        for (other in connectionList) {
            if (other !== connection) {
                other?.close("filtered")
            }
        }
        connectionList = arrayListOf(connection)
    }

    /**
     * Returns the first connection whose module type equals moduleType ignoring case; connections
     * made from an address have no module and never match.
     */
    fun getConnectionForModule(moduleType: String?) : ConnectionResult? {
        for (connection in connectionList) {
            if (connection != null) {
                val conModule = connection.module
                if (conModule != null) {
                    if (conModule.type != null && conModule.type!!.equals(moduleType, true)) {
                        return connection
                    }
                }
            }
        }
        return null
    }

    /**
     * Same search as getConnectionForModule, keyed on the module serial, also ignoring case.
     */
    fun getConnectionForModuleSerial(moduleSerial: String?) : ConnectionResult? {
        for (connection in connectionList) {
            if (connection != null) {
                val conModule = connection.module
                if (conModule != null) {
                    if (conModule.serial != null && conModule.serial!!.equals(moduleSerial, true)) {
                        return connection
                    }
                }
            }
        }
        return null
    }

    /**
     * Unlike filterOutConnections, this tests the module type by prefix: a type starting with "ip"
     * or "pcs" in any case. The loop keeps the last connected match of each kind, then prefers IP
     * over PCS. Example: [PCS up, IP up] returns the IP entry.
     */
    val mainConnection : ConnectionResult? get() {
        var connectionPane: ConnectionResult? = null
        var connectionPcs: ConnectionResult? = null

        for (connection in connectionList) {
            if (connection.isConnected && connection != null) {
                val conModule = connection.module
                if (conModule != null) {
                    if (conModule.type != null && (conModule.type!!.startsWith("ip", true))) {
                        connectionPane = connection
                    }
                }
            }

            if (connection.isConnected && connection != null) {
                val conModule = connection.module
                if (conModule != null) {
                    if (conModule.type != null && (conModule.type!!.startsWith("pcs", true))) {
                        connectionPcs = connection
                    }
                }
            }
        }

        if (connectionPane != null) {
            return connectionPane
        }

        if (connectionPcs != null) {
            return connectionPcs
        }

        // The fallback looks only at index 0; a connected entry further down whose type matches
        // neither prefix is not returned.
        val connection = connectionList.getOrNull(0)
        if (connection != null && connection.isConnected) {
            return connection
        }
        return null
    }

    /**
     * Exact, case-sensitive identifier match; sendCommand tries this before falling back to a
     * module-type lookup.
     */
    fun getConnectionByIdentifier(identifier: String?) : ConnectionResult? {
        for (connection in connectionList) {
            if (connection.identifier.equals(identifier)) {
                return connection
            }
        }
        return null
    }

    /**
     * Every connection is closed with the same reason and both lists are emptied, so after this no
     * callbacks fire until listeners are added again; commands already waiting in the command
     * lists stay there.
     */
    fun close(reason: String?) {
        connectionList?.let {
            for (connection in it) {
                connection.close(reason)
            }
        }
        connectionList.clear()
        listenerList.clear()
    }

    /**
     * Each trigger posts to the main looper, so callbacks always arrive later on the main thread,
     * never inline on the coroutine that fired them. The listener list is read when the runnable
     * runs, not when it is posted.
     */
    fun triggerOnConnectionChanged(connectionResult: ConnectionResult?) {
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                listenerList?.let {
                    for (listener in it) {
                        listener?.onConnectionChanged(this@SiteConnectionManager, connectionResult)
                    }
                }
            }
        })
    }

    /**
     * Fired once per sendCommand call, after the per-connection results have been set on the
     * command.
     */
    fun triggerOnCommandResult(command: Command?) {
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                for (listener in listenerList) {
                    listener?.onCommandResult(this@SiteConnectionManager, command)
                }
            }
        })
    }

    /**
     * Used by loginToPanel to report the outcome of its tagged connect command.
     */
    fun triggerOnLoginToPanelResult(success: Boolean, reason: String?) {
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                for (listener in listenerList) {
                    listener?.onLoginToPanelResult(this@SiteConnectionManager, success, reason)
                }
            }
        })
    }

    /**
     * Builds two packets with near-identical headers but returns only the encrypted one; the
     * sequence id and encrypted payload go only into that packet. Any exception is logged and
     * gives null.
     */
    private fun prepareCommandArray(command: PNNewareCommand, connectionResult: ConnectionResult?, _sequenceId: Int) : ByteArray? {
        try {
            Timber.d("COMMAND DATA TO SEND:")

            val cryptor = connectionResult?.cryptor
            // The payload goes through the connection's cryptor whenever one exists; the
            // encryptionEnabled setting already reached that cryptor through initCryptor.
            val encryptedData = if (connectionResult != null && cryptor != null) cryptor.encrypt(command.data()) else null

            val packetUnencrypted = PNNewarePacket(command.data(), true)
            packetUnencrypted.SET_HDR_ID(0xAA)

            packetUnencrypted.SET_HDR_LL(command.data().size)

            packetUnencrypted.SET_HDR_CD((if (0 != command.cmd() && 0xFC != command.cmd()) 3 else 4))
            packetUnencrypted.SET_HDR_FL(((if (encryptionEnabled) 0x01 else 0x00) or (if (true == installerMode) 0x08 else 0x00) or 0x10 or 0x40 or command.flags().toInt()))
            packetUnencrypted.SET_HDR_CM(command.cmd())
            packetUnencrypted.SET_HDR_SC(command.subcmd())
            packetUnencrypted.SET_HDR_WT(0x0E)

            packetUnencrypted.SET_HDR_SB(0x00)

            packetUnencrypted.SET_HDR_ET(connectionResult?.cryptor?.getType()?.code ?: 0x00)

            val packetEncrypted = PNNewarePacket(encryptedData, true)
            packetEncrypted.SET_HDR_ID(0xAA)
            // The length field carries the plaintext length, not the encrypted length;
            // processConnectionResult trims decrypted replies to their length field the same way.
            packetEncrypted.SET_HDR_LL(command.data().size)
            // The destination is 4 for command 0 and 3 for every other command.
            packetEncrypted.SET_HDR_CD((if (0 == command.cmd()) 4 else 3))
            // Bits 0x10 and 0x40 are always set. Example: encryption on, installer off and command
            // flags 0 give 0x01 or 0x10 or 0x40 = 0x51; with installer mode on it becomes 0x59.
            packetEncrypted.SET_HDR_FL(((if (!encryptionEnabled) 0x00 else 0x01) or (if (true != installerMode) 0x00 else 0x08) or 0x10 or 0x40 or command.flags().toInt()))
            packetEncrypted.SET_HDR_CM(command.cmd())
            packetEncrypted.SET_HDR_SC(command.subcmd())
            packetEncrypted.SET_HDR_WT(0x0E)

            packetEncrypted.SET_HDR_SB(0x00)

            // Uses the cryptor type code, or 0 when the connection has no cryptor.
            packetEncrypted.SET_HDR_ET(connectionResult?.cryptor?.getType()?.code ?: 0x00)
            // sendCommand passes connection.incrementSequenceId(), so each packet on a connection
            // gets its own id whatever Command.sequenceId holds.
            packetEncrypted.SET_Sequence_Id(_sequenceId)


            Log.d("Module (enc) size:0x", Integer.toHexString(packetEncrypted.GetPacketLength()) + ")" + HexDump.dumpHexString(packetEncrypted.GetPacket()))
            return packetEncrypted.GetPacket()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * One write and one read; returns true only when both succeed, and leaves the reply in
     * connectionResult.buffer for processConnectionResult.
     */
    private fun sendData(dataToSend: ByteArray?, connectionResult: ConnectionResult?, tries: Int) : Boolean {
        var result = false

        var writeResult = false
        try {
            val outputStream = if (connectionResult != null) (connectionResult.socket?.getOutputStream()) else null
            if (outputStream != null) {
                outputStream.write(dataToSend)
                outputStream.flush()
                writeResult = true
            }
        } catch (e: Exception) {
            Timber.d("write failed")
            e.printStackTrace()
        }

        var readResult = false
        try {
            var bufferIndex: Int? = null
            val inputStream = connectionResult?.socket?.getInputStream()
            val buffer = ByteArray(8192)

            // The buffer is replaced before reading; if the read then fails,
            // processConnectionResult parses 8192 zero bytes and rejects the header, and
            // sendCommand replaces that code with STATUS_FAILED_ON_EXECUTION because this returns
            // false.
            connectionResult?.buffer = ByteBuffer.wrap(buffer)

            // Options are set on every call before the read; the 30000 ms timeout bounds how long
            // the read can block.
            connectionResult?.socket?.soTimeout = 30000
            connectionResult?.socket?.receiveBufferSize = 8192
            connectionResult?.socket?.tcpNoDelay = true
            connectionResult?.socket?.keepAlive = true

            // A single read call returns whatever bytes have arrived at that moment, at most 8192.
            bufferIndex = inputStream?.read(buffer)

            // With no input stream bufferIndex stays null and the !! throws into the catch,
            // leaving readResult false; on end of stream (-1) the limit stays at the full 8192.
            if (bufferIndex!! >= 0) {
                connectionResult?.buffer?.limit(bufferIndex)
            }

            readResult = true
            Log.d(SiteConnectionManager::class.java.getName(), "read on socket = $bufferIndex")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        if (writeResult && readResult) {
            result = true
        }

        return result
    }

    /**
     * Same write as sendData, but the read side keeps reading and joins the chunks; used only for
     * command 0xFD with subcommand 0x02.
     */
    private fun sendDataForLogsFetch(dataToSend: ByteArray?, connectionResult: ConnectionResult?, tries: Int) : Boolean {
        var result = false

        Timber.e("COMMAND TO SEND * " + HexDump.toHexString(dataToSend))

        var writeResult = false
        try {
            val outputStream = if (connectionResult != null) (connectionResult.socket?.getOutputStream()) else null
            if (outputStream != null) {
                outputStream.write(dataToSend)
                outputStream.flush()
                writeResult = true
            }
        } catch (e: Exception) {
            Timber.d("write failed")
            e.printStackTrace()
        }

        var readResult = false
        try {
            val inputStream = connectionResult?.socket?.getInputStream()
            val buffer = ByteArray(8192)

            connectionResult?.buffer = ByteBuffer.wrap(buffer)

            connectionResult?.socket?.soTimeout = 30000
            connectionResult?.socket?.receiveBufferSize = 8192
            connectionResult?.socket?.tcpNoDelay = true
            connectionResult?.socket?.keepAlive = true

            if (inputStream != null) {

                val bytesStream = ByteArrayOutputStream()
                // Exceptions from read are swallowed and leave int at 0, which ends the loop, so
                // it stops at end of stream or after the 30 s timeout with no data. Example:
                // chunks of 8192, 8192 and 1000 then a timeout give 17384 bytes.
                while (true) {
                    var int = 0
                    try {
                        int = inputStream.read(buffer)
                        if (int > 0) {
                            try {
                                bytesStream.write(buffer, 0, int)
                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                    }
                    Timber.e("COMMAND RESPONSE CHUNK SIZE = $int")
                    if (int <= 0) {
                        break
                    }
                }

                val buffer = (bytesStream.toByteArray() ?: ByteArray(0))

                // The exact-size array makes the limit equal to the number of bytes received, so
                // processConnectionResult copies all of them.
                connectionResult?.buffer = ByteBuffer.wrap(buffer)

                Timber.e("COMMAND RESPONSE ENTIRE SIZE = " + buffer.size.toString())
                HexDump.dumpHexString(buffer)

                bytesStream.close()
                readResult = true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Timber.e("COMMAND SENDING FAILED * " + e.localizedMessage)
        }

        if (writeResult && readResult) {
            result = true
        }

        return result
    }

    /**
     * Returns 0 on success (STATUS_SUCCESS for an accepted module login), a string resource id for
     * known failures, or a raw value taken from the reply. Any header check that fails returns the
     * cannot-connect id before decryption starts.
     */
    private fun processConnectionResult(connectionResult: ConnectionResult?): Int {
        var errorCode = 0

        val byteArrayOutputStream = ByteArrayOutputStream()
        val bufferToUse = connectionResult?.buffer ?: ByteBuffer.allocate(0)

        // The stream is new, so the offset is 0 and bytes 0 up to the buffer's limit are copied.
        byteArrayOutputStream.write(bufferToUse.array(), byteArrayOutputStream.size(), bufferToUse.limit())

        val rawResponse = byteArrayOutputStream.toByteArray()
        // Stored before any check, so callers can inspect even a reply that is rejected below.
        connectionResult?.rawResponse = rawResponse

        val recvData = ByteBuffer.wrap(rawResponse)

        val packetNe = PNNewarePacket(recvData)

        // Anything shorter than the 16 bytes the header checks need is rejected.
        if (16 > recvData.limit()) {
            Log.d("Commands", "<---processCommand : invalid header length")
            return R.string.cannot_connect_to_ip_module
        }

        if (0xAA != packetNe.GET_HDR_ID().toInt()) {
            Log.d("Commands", "<---processCommand : invalid start byte")
            return R.string.cannot_connect_to_ip_module
        }

        // The declared length must fit after the 16 header bytes. Example: 30 bytes received allow
        // at most 14; a length field of 20 is rejected.
        if (packetNe.GET_HDR_LL() > recvData.limit() - 16) {
            Log.d("Commands", "<---processCommand : invalid data length")
            return R.string.cannot_connect_to_ip_module
        }

        // Destination rules: command 0 needs 2, 0xFC accepts 1 or 2, every other command needs 1.
        if (0 == packetNe.GET_HDR_CM().toInt()) {
            if (2 != packetNe.GET_HDR_CD().toInt()) {
                Log.d("Commands", "<---processCommand : invalid command destination")
                return R.string.cannot_connect_to_ip_module
            }
        } else if (0xFC == packetNe.GET_HDR_CM().toInt()) {
            if (!(2 == packetNe.GET_HDR_CD().toInt() || 1 == packetNe.GET_HDR_CD().toInt())) {
                Log.d("Commands", "<---processCommand : invalid command destination")
                return R.string.cannot_connect_to_ip_module
            }
        } else if (1 != packetNe.GET_HDR_CD().toInt()) {
            Log.d("Commands", "<---processCommand : invalid command destination")
            return R.string.cannot_connect_to_ip_module
        }

        Log.d("Commands", "Start decryption")

        // Decrypts only when the length is positive and flag bit 0x01 is set, then trims to the
        // length field. Example: length 5 with 16 decrypted bytes keeps the first 5.
        val packetData = if (packetNe.GET_HDR_LL() > 0) {
            val encrypted: ByteArray?
            if ((packetNe.GET_HDR_FL().toByte().and(0x01)) != 0.toByte()) {
                val data = packetNe.GetPacketData() //encrypted data

                val cryptor = connectionResult?.cryptor
                encrypted = if (connectionResult != null && cryptor != null) cryptor.decrypt(data) else null
                ArraysEx.copyOfRange(encrypted, 0, packetNe.GET_HDR_LL().toInt())
            } else {
                packetNe.GetPacketData()
            }
        } else {
            packetNe.GetPacketData()
        }

        // Wraps the plaintext payload; the cases below read their codes from it.
        val reply = PNNewarePacketReply(packetData)

        Log.d("COMMAND ", packetNe.GET_HDR_CM().toInt().toString() + " RESPONSE *** " + HexDump.dumpHexString(reply.GetPacket()))

        when (packetNe.GET_HDR_CM()) {
            // A 0xF0 reply whose first byte is 0 (the module accepted the login) yields
            // STATUS_SUCCESS; any other yields -0xb (-11), which differs from the Command statuses
            // -1 and -2.
            0xF0.toShort() -> {
                packetNe.GET_HDR_SC()
                errorCode = if (reply.GetPacket().firstOrNull() == 0.toByte()) Command.STATUS_SUCCESS else -0xb
            }
            // Known byte values map to string resource ids; 1 also copies the module type from the
            // reply and counts as 0. Unlisted bytes come back signed, so 0x90 becomes -112. A
            // result of 0 equals STATUS_UNKNOWN, so Command.isSuccess does not count it.
            0xF5.toShort() -> { //error code is at index 4 of the reply
                Log.d("boot_loader_byte_4", "" + reply.GetPacket()[4])
                errorCode = when (reply.GetPacket()[4]) {
                    0xFF.toByte() -> R.string.bus_trouble_digiplex
                    0.toByte() -> 0
                    0x11.toByte() -> R.string.file_name_unknown
                    0x12.toByte() -> R.string.file_validation_error
                    1.toByte() -> {
                        connectionResult?.module?.type = reply.GET_REP_MD()
                        0
                    }
                    0x05.toByte() -> R.string.incomplete_serial_number
                    0x89.toByte() -> R.string.partition_in_entry_delay
                    0x85.toByte() -> R.string.system_in_programming
                    0x88.toByte() -> R.string.partition_in_alarm
                    0x8A.toByte() -> R.string.partition_arm
                    0x8C.toByte() -> R.string.partition_in_exit_delay
                    0x8D.toByte() -> R.string.login_required
                    0x10.toByte() -> R.string.encryption_id_mismatch
                    else -> reply.GetPacket()[4].toInt()
                }
            }
            // The first reply byte is returned as a signed int and an empty reply leaves 0; a
            // first byte of 1 equals STATUS_SUCCESS.
            0xF9.toShort() -> {
                if (null != reply.GetPacket() && 0 < reply.GetPacket().size) {
                    errorCode = reply.GetPacket()[0].toInt()
                }
            }
            // Same rule as 0xF9: the first reply byte is the result.
            0xFD.toShort() -> {
                if (null != reply.GetPacket() && 0 < reply.GetPacket().size) {
                    errorCode = reply.GetPacket()[0].toInt()
                }
            }
            else -> errorCode = R.string.cannot_connect_to_ip_module
        }
        return errorCode
    }

    /**
     * The pin is UTF-8 encoded into 16 bytes prefilled with 0xEE; pin "1234" gives 4 pin bytes
     * then 12 fill bytes. A pin over 16 bytes makes arraycopy throw, and the catch returns without
     * sending anything.
     */
    fun runResetModule(pin: String?, resetCode: Int, tag: Any?, queued: Boolean) : SiteConnectionManager {
        var command: PNNewareCommand? = null
        try {
            val MAX_PIN_LENGTH = 16
            val FILL_VALUE: Byte = 0xEE.toByte()

            val pinBytes = ByteArray(MAX_PIN_LENGTH)
            val password = ((pin ?: "").toByteArray(Charset.forName("UTF-8")))

            Arrays.fill(pinBytes, 0, MAX_PIN_LENGTH, FILL_VALUE)
            System.arraycopy(password, 0, pinBytes, 0, password.size)

            // Command 0xF9 with resetCode as subcommand; no target list is set, so it goes to
            // every connected connection.
            command = PNNewareCommand(0xF9, resetCode, pinBytes)
        } catch (e: Exception) {
            e.printStackTrace()
            return this
        }

        val commandObject = Command()
        commandObject.command = command
        commandObject.tag = tag
        // This id is kept on the Command only; the packet takes its sequence id from the
        // connection's counter.
        commandObject.sequenceId = 1
        commandObject.setQueued(queued)

        runCommand(commandObject)

        return this
    }

    /**
     * Payload is the panel serial bytes padded to 16 with 0xEE, sent as 0xFD subcommand 0x01 to
     * the one connection named by connIdentifier, as identifier or module type.
     */
    fun runReadLogsRange(connIdentifier: String?, panelSerial: String?, tag: Any?, queued: Boolean) : SiteConnectionManager {
        var command: PNNewareCommand? = null
        try {
            val MAX_PANEL_SERIAL_LENGTH = 16
            val FILL_VALUE: Byte = 0xEE.toByte()

            val panelSerialNumberBytes = ByteArray(MAX_PANEL_SERIAL_LENGTH)
            val serialBytes = (panelSerial ?: "").serialToByteArray()

            Arrays.fill(panelSerialNumberBytes, 0, MAX_PANEL_SERIAL_LENGTH, FILL_VALUE)
            System.arraycopy(serialBytes, 0, panelSerialNumberBytes, 0, serialBytes.size)

            command = PNNewareCommand(0xFD, 0x01, panelSerialNumberBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val commandObject = Command()
        commandObject.command = command
        commandObject.tag = tag
        commandObject.sequenceId = 1
        commandObject.setQueued(queued)
        commandObject.targetConnectionList = arrayListOf(connIdentifier)

        runCommand(commandObject)

        return this
    }

    /**
     * Payload is 12 bytes: serial, block index, byte offset and a fixed count of 0x200, each
     * placed right after the previous piece's actual size, with 0xEE filling any shortfall; sent
     * as 0xFD subcommand 0x03.
     */
    fun runReadLogsBlock(connIdentifier: String?, panelSerial: String, blockIndex: Int, offsetIndex: Int, tag: Any?, queued: Boolean) : SiteConnectionManager {
        var command: PNNewareCommand? = null
        try {
            val PANEL_SERIAL_LENGTH = 4
            val BLOCK_NUMBER_LENGTH = 4
            val BLOCK_NUMBER_COUNT_LENGTH = 2
            val BLOCK_OFFSET_LENGTH = 2
            val FILL_VALUE: Byte = 0xEE.toByte()

            val panelSerialBytes = panelSerial.serialToByteArray()
            val blockNumberBytes = (blockIndex).bytes(ByteOrder.LITTLE_ENDIAN)
            // The offset is offsetIndex blocks of 0x200 bytes: offsetIndex 3 gives 0x600. toShort
            // keeps only the low 16 bits, so offsetIndex 64 gives 0x8000, which is -32768 as a
            // short.
            val blockOffsetBytes = (offsetIndex * 0x200).toShort().bytes(ByteOrder.LITTLE_ENDIAN)
            val blockNumberCountBytes = ((0x200) as Number).toShort().bytes(ByteOrder.LITTLE_ENDIAN)

            val panelSerialNumberBytes = ByteArray(PANEL_SERIAL_LENGTH + BLOCK_NUMBER_LENGTH + BLOCK_OFFSET_LENGTH + BLOCK_NUMBER_COUNT_LENGTH)
            Arrays.fill(panelSerialNumberBytes, 0, PANEL_SERIAL_LENGTH + BLOCK_NUMBER_LENGTH + BLOCK_OFFSET_LENGTH + BLOCK_NUMBER_COUNT_LENGTH, FILL_VALUE)

            System.arraycopy(panelSerialBytes, 0, panelSerialNumberBytes, 0, panelSerialBytes.size)

            System.arraycopy(blockNumberBytes, 0, panelSerialNumberBytes, panelSerialBytes.size, blockNumberBytes.size)

            System.arraycopy(blockOffsetBytes, 0, panelSerialNumberBytes, panelSerialBytes.size + blockNumberBytes.size, blockOffsetBytes.size)

            System.arraycopy(blockNumberCountBytes, 0, panelSerialNumberBytes, panelSerialBytes.size + blockNumberBytes.size + blockOffsetBytes.size, blockNumberCountBytes.size)

            command = PNNewareCommand(0xFD, 0x03, panelSerialNumberBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val commandObject = Command()
        commandObject.command = command
        commandObject.tag = tag
        commandObject.sequenceId = 1
        commandObject.setQueued(queued)
        commandObject.targetConnectionList = arrayListOf(connIdentifier)

        runCommand(commandObject)

        return this
    }


    /**
     * Payload is 12 bytes: serial, start sequence and end sequence, each written little-endian as
     * requested. Subcommand 0x02 makes sendCommand read the reply with sendDataForLogsFetch.
     */
    fun runReadLogsStream(connIdentifier: String?, panelSerial: String, sequenceNumber: Int, endSequence: Int, tag: Any?, queued: Boolean) : SiteConnectionManager {
        var command: PNNewareCommand? = null
        try {
            val PANEL_SERIAL_LENGTH = 4
            val SEQUENCE_NUMBER_LENGTH = 4
            val END_SEQUENCE_LENGTH = 4
            val FILL_VALUE: Byte = 0xEE.toByte()

            val panelSerialBytes = panelSerial.serialToByteArray()
            val sequenceNumberBytes = sequenceNumber.bytes(ByteOrder.LITTLE_ENDIAN)
            val endSequenceBytes = endSequence.bytes(ByteOrder.LITTLE_ENDIAN)

            val panelSerialNumberBytes =
                    ByteArray(PANEL_SERIAL_LENGTH + SEQUENCE_NUMBER_LENGTH + END_SEQUENCE_LENGTH)
            Arrays.fill(panelSerialNumberBytes, 0, PANEL_SERIAL_LENGTH + SEQUENCE_NUMBER_LENGTH + END_SEQUENCE_LENGTH, FILL_VALUE)

            System.arraycopy(panelSerialBytes, 0, panelSerialNumberBytes, 0, panelSerialBytes.size)

            System.arraycopy(sequenceNumberBytes, 0, panelSerialNumberBytes, panelSerialBytes.size, sequenceNumberBytes.size)

            System.arraycopy(endSequenceBytes, 0, panelSerialNumberBytes, panelSerialBytes.size + sequenceNumberBytes.size, endSequenceBytes.size)

            command = PNNewareCommand(0xFD, 0x02, panelSerialNumberBytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val commandObject = Command()
        commandObject.command = command
        commandObject.tag = tag
        commandObject.sequenceId = 1
        commandObject.setQueued(queued)
        commandObject.targetConnectionList = arrayListOf(connIdentifier)

        runCommand(commandObject)

        return this
    }

    /**
     * The payload is the given password; without one, the same default password that
     * getConnectionModulePassword returns outside installer mode.
     */
    fun runConnectToModule(tag: Any?, queued: Boolean, password: String? = null) {
        var command: PNNewareCommand? = null
        try {
            val reply = ((password ?: "paradox").toByteArray(Charset.forName("UTF-8")))
            command = PNNewareCommand(0xF0, 0x0, reply)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val commandObject = Command()
        commandObject.command = command
        commandObject.tag = tag
        commandObject.sequenceId = 1
        commandObject.setQueued(queued)

        runCommand(commandObject)
    }

    /**
     * A null command takes the non-queued path, where addNonQueuedCommand drops it.
     */
    fun runCommand(command: Command?) {
        if (command?.isQueued() == true) {
            addQueuedCommand(command)
        } else {
            addNonQueuedCommand(command)
        }
    }

    /**
     * Both the manager lock and the list lock are held while runQueuedCommandList starts, so
     * another add cannot start a second runner at the same time.
     */
    @Synchronized
    private fun addQueuedCommand(command: Command?) {
        command?.let {
            synchronized(queuedCommandList) {
                // Example: A then B added gives [B, A]; the runner takes A from the end first.
                queuedCommandList.add(0, command)
                runQueuedCommandList()
            }
        }
    }

    @Synchronized
    private fun addNonQueuedCommand(command: Command?) {
        command?.let {
            synchronized(nonQueuedCommandList) {
                nonQueuedCommandList.add(0, command)
                runNonQueuedCommandList()
            }
        }
    }

    /**
     * Returns while connecting or while a command is in flight. Otherwise it removes the oldest
     * command and sends it in a coroutine, which clears the flag and calls this again, so queued
     * commands go out one at a time until the list is empty.
     */
    @Synchronized
    internal fun runQueuedCommandList() {
        if (isConnecting) {
            return
        }

        if (queuedCommandListRunning == true) {
            return
        }

        if (queuedCommandList.size > 0 == true) {
            queuedCommandListRunning = true

            synchronized(queuedCommandList) {
                val command = queuedCommandList[queuedCommandList.lastIndex]
                queuedCommandList.removeAt(queuedCommandList.lastIndex)

                GlobalScope.launch {
                    sendCommand(command)
                    // Cleared before the recursive call so that call is not stopped by its own
                    // flag; it takes the manager lock again.
                    queuedCommandListRunning = false
                    runQueuedCommandList()
                }
            }
        }
    }

    /**
     * One batch at a time: the coroutine copies and clears the list under its lock, then sends
     * each command in list order. Since adds insert at index 0, newest goes first: [B, A] sends B,
     * then A. It then calls itself for commands that arrived meanwhile.
     */
    @Synchronized
    internal fun runNonQueuedCommandList() {
        if (isConnecting) {
            return
        }

        if (nonQueuedCommandListRunning == true) {
            return
        }

        if (nonQueuedCommandList.size > 0 == true) {
            nonQueuedCommandListRunning = true

            GlobalScope.launch {
                val list: ArrayList<Command>
                synchronized(nonQueuedCommandList) {
                    list = ArrayList(nonQueuedCommandList)
                    nonQueuedCommandList.clear()
                }

                for (command in list) {
                    sendCommand(command)
                }

                nonQueuedCommandListRunning = false
                runNonQueuedCommandList()
            }
        }
    }

    /**
     * With a target list, each target is resolved and only connected matches are used; otherwise
     * every connected connection gets the command. Each send gets a fresh sequence id. If nothing
     * was sent the default key records STATUS_DISCARDED, and listeners are notified in every case,
     * even for a null command.
     */
    fun sendCommand(command: Command?) {
        var sentCount = 0

        if (null != command) {
            if ((command.targetConnectionList?.size ?: 0) > 0) {
                command.targetConnectionList?.let {
                    for (targetExternalId in it) {
                        // A target is tried as an exact identifier first, then as a module type,
                        // for which the first connection of that type matches.
                        var connection = getConnectionByIdentifier(targetExternalId)
                        if (connection == null) {
                            connection = getConnectionForModule(targetExternalId)
                        }

                        if (connection != null && true == connection?.isConnected) {
                            sendCommand(connection, command, prepareCommandArray(command.command!!, connection, connection.incrementSequenceId()))
                            ++sentCount
                        }
                    }
                }
            } else {
                connectionList?.let {
                    for (connection in it) {
                        if (connection.isConnected) {
                            sendCommand(connection, command
                                    , prepareCommandArray(command.command!!, connection, connection.incrementSequenceId())
                            )
                            ++sentCount
                        }
                    }
                }
            }
        }

        if (0 == sentCount && null != command) {
            command?.setResult(Command.KEY_DEFAULT_RESULT,
                    Command.STATUS_DISCARDED
            )
        }

        triggerOnCommandResult(command)
    }

    /**
     * Chooses the multi-read path only for command 0xFD with subcommand 0x02; every other command
     * uses a single read.
     */
    private fun sendCommand(connection: ConnectionResult, command: Command?, data: ByteArray?) {
        var writeResult: Boolean
        if (null != command && command.command?.get_cm() == 0xFD && command.command?.subcmd() == 0x02) {
            writeResult = sendDataForLogsFetch(data, connection, 0)
        } else {
            writeResult = sendData(data, connection, 0)
        }
        // The reply is processed even when the send failed, and the code is then replaced with
        // STATUS_FAILED_ON_EXECUTION.
        var errorCode = processConnectionResult(connection)
        if (!writeResult) {
            errorCode = Command.STATUS_FAILED_ON_EXECUTION
        }
        // Stored under the connection's identifier, so a command sent to several connections
        // collects one status per connection.
        command?.setResult(connection, errorCode)
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface ConnectionResultListener {
        fun onConnectionChanged(connectionManager: SiteConnectionManager, connection: ConnectionResult?) {}
        fun onCommandResult(connectionManager: SiteConnectionManager, command: Command?) {}
        fun onLoginToPanelResult(connectionManager: SiteConnectionManager, success: Boolean, reason: String?) {}
    }

    companion object {
        val copiedSequenceId = 0

        /**
         * Carries one packet command plus the status returned by each connection that handled it.
         */
        class Command {
            companion object {
                /**
                 * These share one integer space with the reply bytes and string resource ids that
                 * processConnectionResult returns.
                 */
                const val KEY_DEFAULT_RESULT = "default"
                const val STATUS_DISCARDED = -2
                const val STATUS_FAILED_ON_EXECUTION = -1
                const val STATUS_UNKNOWN = 0
                const val STATUS_SUCCESS = 1
            }
            var tag: Any? = null
            var command: PNNewareCommand? = null
            var sequenceId = 1
            private var queued = false
            /**
             * Null or empty means every connected connection; entries are identifiers or module
             * types.
             */
            var targetConnectionList: ArrayList<String?>? = null
            /**
             * Keyed by connection identifier or KEY_DEFAULT_RESULT; a later setResult under the
             * same key overwrites the earlier status.
             */
            var resultList = hashMapOf<String, Int>()

            fun isQueued() : Boolean {
                return queued
            }

            fun setQueued(flag: Boolean) {
                this.queued = flag
            }

            fun setResult(connection: ConnectionResult?, status: Int) {
                setResult(connection?.identifier, status)
            }

            fun setResult(key: String?, status: Int) {
                key?.let {
                    resultList.put(it, status)
                }
            }

            /**
             * True when any connection reported STATUS_SUCCESS, even if others failed.
             */
            fun isSuccess() : Boolean {
                for (entry in resultList.entries) {
                    val status: Int = entry.value
                    val key: String = entry.key

                    if (status == STATUS_SUCCESS) {
                        return true
                    }
                }
                return false
            }

            /**
             * Gives STATUS_UNKNOWN for a null key or a connection with no recorded status.
             */
            fun getResultForConnection(key: String?) : Int {
                var result = STATUS_UNKNOWN
                key?.let {
                    val connectionResult = resultList.get(it)
                    if (connectionResult != null) {
                        result = connectionResult
                    }
                }
                return result
            }

            /**
             * Returns STATUS_SUCCESS if any entry has it, otherwise the first status in HashMap
             * iteration order, which is not insertion order, or STATUS_UNKNOWN when empty.
             * Example: {a: -1, b: 1} gives 1; {a: -1} gives -1.
             */
            fun getResult() : Int {
                var result: Int? = null
                for (entry in resultList.entries) {
                    val status: Int = entry.value
                    val key: String = entry.key

                    if (result == null) {
                        result = status
                    }

                    if (status == STATUS_SUCCESS) {
                        return status
                    }
                }
                return result ?: STATUS_UNKNOWN
            }
        }
    }

    /**
     * Makes a one-off tag from the current time and a random UUID, registers a listener that waits
     * for the command carrying that tag, and sends a non-queued connect command with the given
     * password.
     */
    fun loginToPanel(context: Context, password: String?) {
        var tag: String? = null
        val cal = Calendar.getInstance()
        tag = cal.timeInMillis.toString() + "-" + UUID.randomUUID().toString()
        addListener(object : ConnectionResultListener {
            override fun onCommandResult(connectionManager: SiteConnectionManager, command: Command?) {
                // Only the command carrying this call's tag is handled; the outcome reported is
                // isSuccess over all connections that received it.
                if (command != null && command.tag == tag) {
                    val listener = this
                    // removal is posted because the listener list is being iterated right now
                    Handler(Looper.getMainLooper()).post { removeListener(listener) }
                    triggerOnLoginToPanelResult(command.isSuccess(), null)
                }
            }
        }).runConnectToModule(tag, false, password)
    }
}
