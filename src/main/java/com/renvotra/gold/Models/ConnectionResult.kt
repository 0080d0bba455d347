/*
 * Holds one connection to a panel module: its target, a unique identifier, product and version
 * fields, the socket or TURN relay, and the cryptor for packet payloads. connect walks a fallback
 * chain of targets and leaves the first connected socket in socket. initCryptor has to run before
 * getReply can decrypt payloads. close tears down whatever connect created.
 */
package com.renvotra.gold.Models

import android.text.TextUtils
import com.renvotra.gold.ArraysEx
import com.renvotra.gold.Cryptor
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNNewarePacket
import com.renvotra.gold.PNNewarePacketReply
import com.renvotra.jitsi.turnserver.turnClient.TurnTcpAllocationClient
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Calendar
import java.util.UUID
import kotlin.experimental.and
import timber.log.Timber

open class ConnectionResult {
    /**
     * Built as milliseconds since the epoch, "-" and a random UUID, giving each instance its own
     * identifier.
     */
    @JvmField val identifier:String
    /**
     * Records the last value returned by incrementSequenceId.
     */
    private var copiedSequenceId:Int = 0
    /**
     * Starts at 1; after the first increment it stays in the range 0..237.
     */
    @JvmField var sequenceId = 1
    @JvmField var site:SitesFromDbModel? = null
    @JvmField var module:V5Site.Module? = null
    @JvmField var ipModuleModel:IPModuleModel? = null
    @JvmField var ipAddress: String? = null
    @JvmField var port:Int? = null

    @JvmField var _productId:String? = null
    @JvmField var _productIdSerialNumber:String? = null
    @JvmField var _swVer=0.toShort()
    @JvmField var _swRev=0.toShort()
    @JvmField var _swBuild=0.toShort()
    @JvmField var _hwVer=0.toShort()
    @JvmField var _hwRev=0.toShort()
    @JvmField var _serNo=0

    @JvmField var connectionThread:ConnectionThread?=null
    @JvmField var cryptor: Cryptor?=null
    @JvmField var moduleConnected=false
    @JvmField var p: ByteArray?=null
    @JvmField var rawResponse: ByteArray?=null
    @JvmField var buf: ByteArray?=null
    @JvmField var readByteBuffer:ByteBuffer?=null
    @JvmField var buffer:ByteBuffer?=null
    @JvmField var success=false
    @JvmField var socket: Socket?= null
    @JvmField var tcpTurn: TurnTcpAllocationClient?=null
    @JvmField var pnModule: PNNeware?=null
    @JvmField var toggleStatus=false
    @JvmField var allreadyUsed = false
    @JvmField var liveEvents = false


    /**
     * Targets a site module, which feeds the TURN and module-address stages of connect. All three
     * constructors build identifier the same way.
     */
    constructor(site:SitesFromDbModel?, module:V5Site.Module?){
        val now: Calendar = Calendar.getInstance()
        val someRandomUUID: UUID = UUID.randomUUID()
        identifier = now.getTimeInMillis().toString() + "-" + someRandomUUID.toString()
        this.site = site
        this.module = module
    }

    /**
     * Targets a plain address, which connect uses only as its last stage.
     */
    constructor(ipAddress:String?, port:Int?){
        val now: Calendar = Calendar.getInstance()
        val someRandomUUID: UUID = UUID.randomUUID()
        identifier = now.getTimeInMillis().toString() + "-" + someRandomUUID.toString()
        this.ipAddress = ipAddress
        this.port = port
    }

    constructor(){
        val now: Calendar = Calendar.getInstance()
        val someRandomUUID: UUID = UUID.randomUUID()
        identifier = now.getTimeInMillis().toString() + "-" + someRandomUUID.toString()
    }

    /**
     * Tries the TURN relay of the module first, then the module's own address,
     * then the direct address; with [retry] the whole sequence runs once more.
     */
    open fun connect(retry:Boolean) {
        var connected = false
        // The TURN stage runs only when the module has an xoraddr. Connected means the relay's
        // socket reports connected after createSocketData, and any exception or unconnected result
        // shuts the relay down.
        if (!TextUtils.isEmpty(module?.xoraddr)) {
            try {
                tcpTurn = TurnTcpAllocationClient()
                socket = tcpTurn!!.initSocket()
                tcpTurn?.createSocketData(site?.turnUri,module?.xoraddr)
                connected = socket!!.isConnected
            }
            catch (ex:Exception){
                connected = false
            }

            if (!connected) {
                if (tcpTurn != null){
                    tcpTurn!!.shutDown()
                }
            }
        }
        if (!connected){
            // Requires a non-empty module IP and a port above zero. Exceptions are swallowed, so
            // connected stays false and the next stage runs.
            if (!TextUtils.isEmpty(module?.ipAddress) && (module?.port ?: 0) > 0) {
                try {
                    val server: InetSocketAddress =  InetSocketAddress(module?.ipAddress!!, module?.port!!)
                    socket = Socket()
                    socket?.reuseAddress = true
                    // The 3000 ms timeout bounds each direct attempt.
                    socket!!.connect(server,3000)
                    connected = socket!!.isConnected
                } catch (ex:Exception) {

                }
            }
        }
        // The direct address set by the second constructor is tried only if both module stages
        // failed.
        if (!connected && !ipAddress.isNullOrEmpty() && (port ?: 0) >0){
            try {
                val server: InetSocketAddress =  InetSocketAddress(ipAddress!!, port!!)
                socket = Socket()
                socket?.reuseAddress = true
                socket!!.connect(server,3000)
                connected = socket!!.isConnected
            } catch (e: Exception) {
                connected = false
            }
        }
        // The recursive call passes false, so the whole chain runs at most twice. Each attempt
        // replaces socket and tcpTurn with new objects.
        if (!connected && retry){

            connect(false)
        }


}


    /**
     * Each teardown step sits in its own try block, so a failure closing the socket does not skip
     * the TURN shutdown. The socket and tcpTurn fields are not cleared.
     */
    open fun close(message:String?) {

        try {

            Timber.d("disconecting ... ${message ?: ""}")
            if (socket != null && socket!!.isConnected) {
                socket?.close()
            }

        } catch (ex:Exception) {

        }
        try {
            if (tcpTurn != null){
                tcpTurn!!.shutDown()
            }

        } catch (e:Exception) {

        }
        try {
            if (tcpTurn != null){
                tcpTurn!!.shutDown()
            }

        } catch (e:Exception) {
        }
    }


    /**
     * Builds a reply from buffer. Fewer than 16 bytes, or no buffer, yields an empty payload. For
     * an encrypted packet whose header length is 10, the data is decrypted and the first 10 bytes
     * are kept. Unencrypted packets, or headers with length 0, return the packet data unchanged.
     */
    fun getReply(): PNNewarePacketReply {
        var pl: ByteArray? = null
        val baos = ByteArrayOutputStream()
        val buf = if (buffer == null) ByteBuffer.allocate(0) else buffer
        if (buf!!.limit() >= 16) {
            // baos is still empty here, so the offset is 0 and the bytes up to the buffer's limit
            // are copied.
            baos.write(buf.array(), baos.size(), buf.limit())
            val bbuf = ByteBuffer.wrap(baos.toByteArray())
            val pa: PNNewarePacket = PNNewarePacket(bbuf!!)
            if (pa.GET_HDR_LL() > 0) {
                // bit 0 of the header flags marks an encrypted payload
                if (pa.GET_HDR_FL().toInt() and 1 != 0) {
                    val ctmp: ByteArray = pa.GetPacketData()
                    val tmp: ByteArray? = cryptor?.decrypt(ctmp)
                    pl = ArraysEx.copyOfRange(tmp, 0, pa.GET_HDR_LL().toInt())
                } else {
                    pl = pa.GetPacketData()
                }
            } else {
                pl = pa.GetPacketData()
            }
        }
        if (pl == null) {
            pl = ByteArray(0)
        }
        return PNNewarePacketReply(pl)
    }

    /**
     * Replaces any earlier cryptor. The key is the password's UTF-8 bytes, or an empty array for a
     * null password, and encryption chooses between PDX-256 ECB and no encryption.
     */
    open fun initCryptor(password:String?, encryption:Boolean) {
        try {
            cryptor = Cryptor()
            cryptor?.type = if (encryption) Cryptor.e_cryptor_type.CRYPTOR_PDX_256_ECB else Cryptor.e_cryptor_type.CRYPTOR_NONE
            cryptor?.setKey(if (password != null) password!!.toByteArray(Charset.forName("UTF-8")) else ByteArray(0))
        }
        finally {

        }
    }

    /**
     * True only when a socket exists and reports connected; any exception while checking gives
     * false.
     */
    open val isConnected:Boolean
    get() = try{
        if (socket != null && socket!!.isConnected){
            true
        }else{
            false
        }
    }catch (e:Exception){
        false
    }

    /**
     * Wraps modulo 238: 1 becomes 2, and 237 becomes 0.
     */
    open fun incrementSequenceId():Int {
        sequenceId = (sequenceId + 1) % 238
        copiedSequenceId = sequenceId
        return sequenceId
    }
}
