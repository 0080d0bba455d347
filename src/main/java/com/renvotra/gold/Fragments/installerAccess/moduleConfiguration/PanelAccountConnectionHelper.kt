/*
 * Opens a TCP link to a module, logs in over it and sends framed commands for product id, reset
 * and log reads. getConnection picks a socket in this order: the static local address when on
 * Wi-Fi, then the static public address, then a TURN allocation keyed by the module's xor address.
 * It then sets up the cryptor and sends the connect command. Every later command takes the same
 * path: build a PNNewareCommand, frame and encrypt it in prepareCommandArray with the next
 * sequence id, send it, then decode the reply through getDecrypted. The shared ConnectionResult
 * holds the socket, cryptor, sequence counter and the values learned from replies. Commands after
 * connect rely on the key that the connect reply installs in the cryptor.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration

import android.content.Context
import android.util.Log
import com.renvotra.gold.ArraysEx
import com.renvotra.gold.HexDump
import com.renvotra.gold.InsightBaseActivity
import com.renvotra.gold.Managers.SiteConnectionManager
import com.renvotra.gold.Models.ConnectionResult
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.Models.StaticIpData
import com.renvotra.gold.Models.V5Site
import com.renvotra.gold.PNNeware
import com.renvotra.gold.PNNewareCommand
import com.renvotra.gold.PNNewarePacket
import com.renvotra.gold.PNNewarePacketReply
import com.renvotra.gold.PgmFromIpModuleHandler
import com.renvotra.gold.R
import com.renvotra.gold.bytes
import com.renvotra.gold.serialToByteArray
import com.renvotra.jitsi.turnserver.turnClient.TurnTcpAllocationClient
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.Arrays
import kotlin.experimental.and

/**
 * Has only a companion object, so every member is called on the class and the helper holds no
 * per-instance state; all per-link state lives in the ConnectionResult passed in.
 */
class PanelAccountConnectionHelper {
    companion object {
        /**
         * isValidXor rejects any xor address that starts with this string, so such a module never
         * gets a TURN connection attempt.
         */
        private const val INVALID_XOR_PREFIX = "FFFFFFFFFFFFFF"

        /**
         * Always returns a ConnectionResult, even when no socket opens or the login fails, so
         * callers must check its socket, moduleConnected or pnModule. Static IP data is passed on
         * only for IP modules; other modules can reach only the TURN path.
         */
        fun getConnection(
            context: Context, site: SitesFromDbModel,
            v5Module: V5Site.Module, staticIpData: StaticIpData?, isInstallerModeOn: Boolean,
            ignoreConnectionMode: Boolean
        ): ConnectionResult {
            var connectionResult = ConnectionResult(site, v5Module)
            // Seeds the counter that incrementSequenceId advances before each command, so
            // numbering carries on from the value SiteConnectionManager holds instead of
            // restarting.
            connectionResult.sequenceId = SiteConnectionManager.copiedSequenceId

            connectionResult.socket = createConnectionResultSocket(
                context, connectionResult, v5Module,
                if (v5Module.isIpModule) staticIpData else null
            )
            if (connectionResult.socket != null && connectionResult.socket!!.isConnected) {
                // The cryptor gets the same password that sendCommandConnectToModule puts in the
                // connect command, because both go through getModulePassword with the same
                // arguments.
                connectionResult.initCryptor(
                    getModulePassword(v5Module, isInstallerModeOn, site),
                    ignoreConnectionMode
                )
                // A PNNeware handler is built only when the connect reply reports success;
                // otherwise pnModule stays as the new ConnectionResult left it.
                if (sendCommandConnectToModule(connectionResult, isInstallerModeOn, ignoreConnectionMode)
                ) {
                    val pnModule = PNNeware(context, site, connectionResult)
                    pnModule.initCommHandler()
                    pnModule.pgmFromIpModuleHandler = PgmFromIpModuleHandler(context, pnModule)
                    // pnModule is attached last, so a result only carries a handler once its comm
                    // handler is started and its PGM handler is set.
                    connectionResult.pnModule = pnModule
                }
            }

            return connectionResult
        }

        /**
         * Sends command 240 with the module password and reads one reply. It returns true only
         * when the reply is at least 16 bytes long and GET_REP_RR is 0. On success it stores the
         * hardware and software versions, the serial number and the event flag, and switches the
         * cryptor key. It then asks for the product id, whose failure does not change the result.
         */
        private fun sendCommandConnectToModule(
            connectionResult: ConnectionResult, withInstallerCode: Boolean, encryptionEnabled: Boolean
        ): Boolean {
            return if (connectionResult.socket != null && connectionResult.socket!!.isConnected && connectionResult.module != null) {
                val module = connectionResult.module
                val password: String = getModulePassword(module!!, withInstallerCode, connectionResult.site)
                val command: PNNewareCommand = getCommandConnectToModule(password)
                // ignoreConnectionMode from getConnection arrives here as encryptionEnabled and is
                // passed on as prepareCommandArray's ignoreConnectionMode, where it sets bit 0 of
                // the header flags.
                val data = prepareCommandArray(command, connectionResult, connectionResult.incrementSequenceId(), withInstallerCode, encryptionEnabled
                )
                if (data != null) {
                    val receivedData: ByteArray = sendData(connectionResult.socket!!, data)
                    // 16 bytes is the header size that processConnectionResult also requires; a
                    // shorter or empty reply from sendData is treated as a failed login.
                    if (16 <= receivedData.size) {
                        val packet = PNNewarePacket(ByteBuffer.wrap(receivedData))
                        val decryptedPacketData = getDecrypted(connectionResult, packet)
                        val packetReply = PNNewarePacketReply(decryptedPacketData)
                        if (packetReply.GET_REP_RR().toInt() == 0) {
                            // Keeps the slice of the decrypted reply that starts at offset 25 and
                            // ends at offset 62.
                            connectionResult.p =
                                ArraysEx.copyOfRange(packetReply.GetPacket(), 25, 62)
                            if (connectionResult.cryptor != null) {
                                // The reply was decrypted with the key set up by initCryptor. From
                                // here on, every command this helper encrypts and every reply it
                                // decrypts uses the key taken from this reply.
                                connectionResult.cryptor!!.setKey(packetReply.Key())
                            }
                            connectionResult._hwVer = packetReply.GET_REP_HV()
                            connectionResult._hwRev = packetReply.GET_REP_HR()
                            connectionResult._swVer = packetReply.GET_REP_SV()
                            connectionResult._swRev = packetReply.GET_REP_SR()
                            connectionResult._serNo = packetReply.GET_REP_SN()
                            connectionResult.moduleConnected = true
                            // Read from the plain header flags, not the decrypted data: bit 0x20
                            // set turns liveEvents on.
                            connectionResult.liveEvents =
                                packet.GET_HDR_FL() and 0x20.toShort() == 0x20.toShort()

                            // Runs right after the key switch, so the product id request already
                            // goes out under the new key.
                            val commandToFindProductId =
                                sendCommandForProductId(connectionResult, withInstallerCode,
                                    encryptionEnabled
                                )
                            // The product id is stored only when byte 4 of the reply is 0x01. The
                            // version string joins three reply fields with dots, for example 2, 10
                            // and 5 give "2.10.5".
                            if (commandToFindProductId?.GetPacket()?.getOrNull(4) != null) {
                                if (commandToFindProductId.GetPacket()
                                        ?.getOrNull(4) == 0x01.toByte()
                                ) {
                                    connectionResult._productId = commandToFindProductId.GET_REP_MD()
                                    connectionResult._productIdSerialNumber =
                                        "${commandToFindProductId.GET_PID_SV()}.${commandToFindProductId.GET_PID_SR()}.${commandToFindProductId.GET_PID_SB()}"
                                }
                            }

                            // Returns true once the login succeeds, whatever the product id
                            // request returned.
                            return true
                        }
                    }
                }
                false
            } else false
        }

        /**
         * When the header length is above zero and flag bit 0 is set, the data is decrypted and
         * cut to the header length; otherwise the packet data is returned as it is. Cutting drops
         * anything the decrypted block has past the real length: a 32-byte block with length 20
         * keeps bytes 0 to 19. With no cryptor, an encrypted packet yields null.
         */
        private fun getDecrypted(
            connectionResult: ConnectionResult, packet: PNNewarePacket
        ): ByteArray? {
            var decryptedPacketData: ByteArray? = packet.GetPacketData()
            if (packet.GET_HDR_LL() > 0) {
                if (packet.GET_HDR_FL() and 0x0001.toShort() != 0.toShort()) {
                    val rawData: ByteArray = packet.GetPacketData()
                    decryptedPacketData =
                        if (connectionResult.cryptor != null) connectionResult.cryptor!!.decrypt(
                            rawData
                        ) else null
                    if (decryptedPacketData != null) {
                        decryptedPacketData =
                            decryptedPacketData.copyOfRange(0, packet.GET_HDR_LL().toInt())
                    }
                }
            }
            return decryptedPacketData
        }

        @JvmStatic
        fun getModulePassword(
            module: V5Site.Module,
            withInstallerCode: Boolean,
            site: SitesFromDbModel?
        ): String {
            // The installer password applies only when installer mode is on and the module isPcs.
            // Every other case uses the site's module password, or the default one when the site
            // has none.
            val password: String = if (withInstallerCode && module.isPcs) "admin" else site?.siteServerPassword?.takeIf { it.isNotEmpty() } ?: "paradox"
            return password
        }

        private fun getCommandConnectToModule(password: String): PNNewareCommand {
            // Command 240 is 0xF0, one of the two commands whose data prepareCommandArray keeps
            // out of the hex dump, because the data here is the UTF-8 password.
            val passCommand: ByteArray = password.toByteArray(Charset.forName("UTF-8"))
            return PNNewareCommand(
                240, 0, passCommand
            )
        }

        /**
         * Sends a 37-byte payload through command 245 and returns the decoded reply. It returns
         * null when sendCommandBootLoader returns null or when any step throws, for example when
         * an empty reply cannot be parsed. The caller reads byte 4 of the reply as the status.
         */
        @JvmStatic
        fun sendCommandForProductId(
                connectionResult: ConnectionResult, isInstallerModeOn: Boolean,
                ignoreConnectionMode: Boolean
        ): PNNewarePacketReply? {
            var packetReply: PNNewarePacketReply? = null
            try {
                val os = ByteArrayOutputStream()
                // A zero-filled 37-byte block with 'r' at index 0 and at index 36; indices 1 to 35
                // stay zero.
                val data = ByteArray(37)
                data[0] = 'r'.toByte()
                data[36] = 'r'.toByte()
                os.write(data)

                val commandData = os.toByteArray()
                val bData2 = sendCommandBootLoader(commandData, connectionResult,
                    isInstallerModeOn, ignoreConnectionMode)
                if (bData2 != null) {
                    val packet = PNNewarePacket(ByteBuffer.wrap(bData2))
                    val decryptedPacketData = getDecrypted(connectionResult, packet)
                    packetReply = PNNewarePacketReply(decryptedPacketData)
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
            }

            return packetReply
        }

        /**
         * Wraps any payload in command 245 (0xF5) under the next sequence id. A missing socket or
         * a framing failure throws at the !! operators and is turned into null. An empty reply
         * from sendData is not null, so it is passed on to the caller.
         */
        @JvmStatic
        private fun sendCommandBootLoader(
            commandData: ByteArray, result: ConnectionResult, isInstaller: Boolean, ignoreConnectionMode: Boolean
        ): ByteArray? {
            return try {
                val command = PNNewareCommand(
                    245, 0, commandData
                )
                val data = prepareCommandArray(
                    command, result, result.incrementSequenceId(),
                    isInstaller, ignoreConnectionMode
                )
                sendData(result.socket!!, data!!)
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                null
            }
        }

        /**
         * Sends command 249 (0xF9) with resetLevel as the subcommand. The password goes at the
         * start of a 16-byte field and the rest is filled with 0xEE, so "1234" fills bytes 0 to 3
         * and leaves 4 to 15 as 0xEE. A null password leaves all 16 bytes as 0xEE.
         */
        fun sendCommandResetModule(
            connectionResult: ConnectionResult, password: String?, resetLevel: Int,
            isInstallerModeOn: Boolean, ignoreConnectionMode: Boolean
        ): Boolean {
            try {
                val pass: ByteArray = if (password != null) {
                    password.toByteArray(Charset.forName("UTF-8"))
                } else {
                    byteArrayOf()
                }
                val data2 = ByteArray(16)
                Arrays.fill(data2, 0, data2.size, 0xEE.toByte())
                // A password longer than 16 bytes makes arraycopy throw; the catch below then
                // makes the method return false.
                System.arraycopy(pass, 0, data2, 0, pass.size)
                val command = PNNewareCommand(
                    249, resetLevel, data2
                )
                val data = prepareCommandArray(
                    command, connectionResult, connectionResult.incrementSequenceId(),
                    isInstallerModeOn, ignoreConnectionMode
                )
                val result: ByteArray = sendData(connectionResult.socket!!, data!!)
                val packet = PNNewarePacket(ByteBuffer.wrap(result))
                val decryptedPacketData = getDecrypted(connectionResult, packet)
                val packetReply = PNNewarePacketReply(decryptedPacketData)
                // Success means the first byte of the decoded reply is 0x01. An empty reply or any
                // other first byte gives false.
                return packetReply.GetPacket() != null && packetReply.GetPacket().isNotEmpty() &&
                        packetReply.GetPacket()[0] == 0x01.toByte()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Sends command 253 with subcommand 1. The bytes from serialToByteArray go at the start of
         * a 16-byte field padded with 0xEE. The installer flag and the connection-mode flag are
         * always cleared. The reply is returned without any status check, and the result is null
         * only when a step throws.
         */
        fun sendCommandReadLogsRange(
            connectionResult: ConnectionResult,
            panelSerial: String
        ): PNNewarePacketReply? {
            try {
                val pass: ByteArray = serialToByteArray(panelSerial)
                val dataTwo = ByteArray(16)
                Arrays.fill(dataTwo, 0, dataTwo.size, 0xEE.toByte())
                System.arraycopy(pass, 0, dataTwo, 0, pass.size)
                val command = PNNewareCommand(
                    253, 1, dataTwo
                )
                val data = prepareCommandArray(
                    command,
                    connectionResult,
                    connectionResult.incrementSequenceId(),
                    false,
                    false
                )
                val result: ByteArray = sendData(connectionResult.socket!!, data!!)
                val packet = PNNewarePacket(ByteBuffer.wrap(result))
                val decryptedPacketData = getDecrypted(connectionResult, packet)
                return PNNewarePacketReply(decryptedPacketData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Asks for one 512-byte block of a log file with command 253, subcommand 3. The 12-byte
         * field holds the serial bytes, then the file index, then the byte offset, then the chunk
         * size, each number little-endian. Each part starts where the one before it ends, so the
         * layout follows whatever lengths serialToByteArray and bytes return. If they add up to
         * more than 12 bytes, arraycopy throws and the method returns false.
         */
        fun sendCommandReadLogsBlock(
            connectionResult: ConnectionResult,
            panel: String?, currentFile: Int, currentOffset: Int
        ): Boolean {
            try {
                val pass: ByteArray = serialToByteArray(panel)
                val dataTwo = ByteArray(12)

                val fileIndex = bytes(currentFile, ByteOrder.LITTLE_ENDIAN)
                // The block number becomes a byte offset cut to 16 bits. Block 3 gives 1536, while
                // block 64 gives 32768, which becomes -32768 and keeps the bit pattern 0x8000.
                val offsetIndex = bytes((currentOffset*512).toShort(), ByteOrder.LITTLE_ENDIAN)
                val chunkSize = bytes(512.toShort(), ByteOrder.LITTLE_ENDIAN)

                Arrays.fill(dataTwo, 0, dataTwo.size, 0xEE.toByte())
                System.arraycopy(pass, 0, dataTwo, 0, pass.size)
                System.arraycopy(fileIndex, 0, dataTwo, pass.size, fileIndex.size)
                System.arraycopy(offsetIndex, 0, dataTwo, pass.size + fileIndex.size, offsetIndex.size)
                System.arraycopy(chunkSize, 0, dataTwo, pass.size + fileIndex.size + offsetIndex.size,
                    chunkSize.size)
                val command = PNNewareCommand(
                    253, 3, dataTwo
                )
                val data = prepareCommandArray(
                    command, connectionResult, connectionResult.incrementSequenceId(),
                    false, false
                )
                val result: ByteArray = sendData(connectionResult.socket!!, data!!)
                val packet = PNNewarePacket(ByteBuffer.wrap(result))
                val decryptedPacketData = getDecrypted(connectionResult, packet)
                val packetReply = PNNewarePacketReply(decryptedPacketData)
                // Same success rule as the reset command: the first byte of the decoded reply must
                // be 0x01.
                return packetReply.GetPacket() != null && packetReply.GetPacket().isNotEmpty() &&
                        packetReply.GetPacket()[0] == 0x01.toByte()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Unlike sendData, this keeps reading until read returns 0 or -1 or throws. A 30-second
         * silence or the peer closing the stream therefore ends the collection. The whole reply is
         * left in connectionResult.buffer rather than returned. The result is true only when both
         * the write and the read phase completed; an exception inside the loop just ends the loop
         * and still counts as read.
         */
        private fun sendDataForLogsFetch(connectionResult: ConnectionResult?, data: ByteArray?): Boolean {
            val s = "COMMAND TO SEND * "+HexDump.toHexString(data)
            Timber.e(s)
            var mData: ByteArray
            var written = false
            try {
                val os: OutputStream? = connectionResult?.socket?.getOutputStream()
                if (os != null) {
                    os.write(data)
                    os.flush()
                    written = true
                }
            } catch (e: Exception) {
                Timber.d("write failed")
                e.printStackTrace()
            }

            var read = false
            try {
                val input: InputStream? = if (connectionResult?.socket != null) {
                    connectionResult.socket?.getInputStream()
                } else null
                val buffer = ByteArray(8192)
                // The buffer first points at the 8192-byte working array and is replaced by the
                // full collected reply once reading ends.
                connectionResult?.buffer = ByteBuffer.wrap(buffer)

                if (connectionResult != null) {
                    // The 30000 ms timeout turns a silent peer into an exception inside the loop
                    // below, which sets len to 0 and stops reading.
                    connectionResult.socket?.soTimeout = 30000
                }

                if (connectionResult != null) {
                    connectionResult.socket?.receiveBufferSize = 8192
                }

                if (connectionResult != null) {
                    connectionResult.socket?.tcpNoDelay = true
                }

                if (connectionResult != null) {
                    connectionResult.socket?.keepAlive = true
                }

                if (input != null) {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    var len = 0

                    do {
                        try {
                            // Each read can return part of the reply; the chunks are added to the
                            // output stream in order, so a reply split over several TCP segments
                            // is joined back together.
                            len = input.read(buffer)
                            if (len > 0) {
                                try {
                                    byteArrayOutputStream.write(buffer, 0, len)
                                } catch (e: java.lang.Exception) {
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            len = 0
                        }

                        Timber.e("COMMAND RESPONSE CHUNK SIZE = $len")
                    } while (len > 0)

                    mData = byteArrayOutputStream.toByteArray()
                    connectionResult?.buffer = ByteBuffer.wrap(mData)
                    Timber.e("COMMAND RESPONSE ENTIRE SIZE = ${mData.size}")
                    HexDump.dumpHexString(mData)
                    read = true
                    byteArrayOutputStream.close()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Timber.e("COMMAND SENDING FAILED * ${e.localizedMessage}" )
            }

            return written && read
        }

        /**
         * Asks for log entries from startSequence to endSequence with command 253, subcommand 2.
         * The 12-byte field holds the serial bytes, then the two numbers little-endian, with 0xEE
         * padding. The return value only says whether sending and collecting finished; the reply
         * bytes are found in connectionResult.buffer.
         */
        fun sendCommandReadLogsStream(
                connectionResult: ConnectionResult, panelSerial: String,
                                      startSequence: Int, endSequence: Int
        ): Boolean {
            try {
                val pass: ByteArray = serialToByteArray(panelSerial)
                val seqStartArray = bytes(startSequence, ByteOrder.LITTLE_ENDIAN)
                val seqEndArray = bytes(endSequence, ByteOrder.LITTLE_ENDIAN)

                val dataTwo = ByteArray(12)
                Arrays.fill(dataTwo, 0, dataTwo.size, 0xEE.toByte())
                System.arraycopy(pass, 0, dataTwo, 0, pass.size)
                System.arraycopy(seqStartArray, 0, dataTwo, pass.size, seqStartArray.size)
                System.arraycopy(seqEndArray, 0, dataTwo, pass.size + seqStartArray.size, seqEndArray.size)
                val command = PNNewareCommand(
                    253, 2, dataTwo
                )
                val data = prepareCommandArray(
                        command, connectionResult, connectionResult.incrementSequenceId(),
                    false, false
                )
                return sendDataForLogsFetch(connectionResult, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Frames a command for the wire and returns the bytes of the encrypted packet, stamped
         * with the given sequence id. The header length is the plain data length, so the receiver
         * can cut decrypted data back to size as getDecrypted does. Destination is 0x04 for
         * command 0 and 0x03 otherwise. Any exception, such as one raised while building a packet,
         * gives null, which callers hit at their !! operators.
         */
        private fun prepareCommandArray(
                command: PNNewareCommand, connectionResult: ConnectionResult?, sequenceId: Int,
                withInstallerCode: Boolean, ignoreConnectionMode: Boolean
        ): ByteArray? {
            return try {
                var result: ByteArray? = null
                Timber.d("COMMAND DATA TO SEND:")
                // connect and reset commands carry passwords, their data is not dumped
                if (command.cmd() != 0xF0 && command.cmd() != 0xF9) {
                    Timber.d(HexDump.dumpHexString(command.data()))
                }
                // The whole command data is encrypted at once, before any header is built, using
                // the cryptor's current key.
                val encryptedData = connectionResult?.cryptor?.encrypt(command.data())
                val responsePacket: PNNewarePacket = PNNewarePacket(command.data(), true)
                responsePacket.SET_HDR_ID(0xAA)
                responsePacket.SET_HDR_LL(command.data().size)
                responsePacket.SET_HDR_CD(
                    if (command.cmd() != 0x00 && 0xFC != command.cmd()) 0x03 else 0x04
                )
                // Flag bits: bit 0 comes from ignoreConnectionMode, 0x08 from installer mode, and
                // 0x10 and 0x40 are always set; the command's own flags are added last. With
                // installer mode on, ignoreConnectionMode off and no command flags, the value is
                // 0x58.
                responsePacket.SET_HDR_FL(
                    (if (ignoreConnectionMode) 1 else 0) or
                            (if (withInstallerCode) 0x08 else 0x00) or 0x10 or 0x40 or
                            command.flags().toInt()
                )
                responsePacket.SET_HDR_CM(command.cmd())
                responsePacket.SET_HDR_SC(command.subcmd())
                responsePacket.SET_HDR_WT(0x0E)
                responsePacket.SET_HDR_SB(0x00)
                responsePacket.SET_HDR_ET(
                    connectionResult?.cryptor?.type?.code
                        ?: 0x00
                )
                val responseCmdPacket = PNNewarePacket(encryptedData, true)
                responseCmdPacket.SET_HDR_ID(0xAA)
                responseCmdPacket.SET_HDR_LL(command.data().size)
                responseCmdPacket.SET_HDR_CD(if (command.cmd() == 0x00) 0x04 else 0x03)
                responseCmdPacket.SET_HDR_FL(
                    (if (ignoreConnectionMode) 1 else 0) or
                            (if (withInstallerCode) 0x08 else 0x00) or 0x10 or 0x40 or
                            command.flags().toInt()
                )
                responseCmdPacket.SET_HDR_CM(command.cmd())
                responseCmdPacket.SET_HDR_SC(command.subcmd())
                responseCmdPacket.SET_HDR_WT(0x0E)
                responseCmdPacket.SET_HDR_SB(0x00)
                // The encryption type code of the cryptor goes in the header, or 0 when there is
                // no cryptor or it has no type.
                responseCmdPacket.SET_HDR_ET(
                    if (connectionResult?.cryptor?.type != null)
                        connectionResult.cryptor!!.type.code
                    else 0x00
                )
                responseCmdPacket.SET_Sequence_Id(sequenceId)
                result = responseCmdPacket.GetPacket()
                result
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Writes the frame and returns what a single read delivers, at most 8192 bytes. It returns
         * an empty array when the write or read throws, the 30 s timeout expires or the stream has
         * ended. Callers check the length or catch parse errors instead of getting null.
         */
        private fun sendData(socket: Socket, data: ByteArray): ByteArray {
            var mData = byteArrayOf()
            var written = false
            var isRead = true

            try {
                val os: OutputStream? = socket.getOutputStream()
                if (os != null) {
                    os.write(data)
                    os.flush()
                    written = true
                }

                val input: InputStream? = socket.getInputStream()
                if (input != null) {
                    val buffer = ByteArray(8192)
                    // Socket options are set before the read, so the 30-second timeout limits how
                    // long this one read can block.
                    socket.soTimeout = 30000
                    socket.receiveBufferSize = 8192
                    socket.tcpNoDelay = true
                    socket.keepAlive = true

                    val len = input.read(buffer)
                    if (len > 0) {
                        mData = buffer.copyOfRange(0, len)
                    }
                } else {
                    isRead = false
                }
            } catch (e: Exception) {
                Timber.e("SEND DATA FAILED * ${e.message}")
                isRead = false
            }

            Timber.e("SEND DATA STATUS * write = $written read = $isRead ")
            Timber.e("SEND DATA RESPONSE = ${HexDump.dumpHexString(mData)}")

            return mData
        }

        /**
         * Tries the static addresses only when the result has no socket yet and the static data is
         * valid. The local address is tried only on Wi-Fi, then the public address. TURN through
         * the module's xor address is the last option and needs a valid xor address. Returns null
         * when every route fails.
         */
        private fun createConnectionResultSocket(
            context: Context, connectionResult: ConnectionResult,
            module: V5Site.Module, staticIpData: StaticIpData?
        ): Socket? {
            val xoraddr: String? = module.xoraddr
            if (connectionResult.socket == null && staticIpData != null && staticIpData.isValid()) {
                // try static ip when we are in HOME wifi
                if (staticIpData.localIp.isNotEmpty() && InsightBaseActivity.isConnectedWifi(context)) {
                    connectionResult.socket =
                        getActiveSocket(staticIpData.localIp, staticIpData.localPort)
                }

                // try static ip using public address
                if (connectionResult.socket == null && staticIpData.publicIp.isNotEmpty()) {
                    connectionResult.socket =
                        getActiveSocket(staticIpData.publicIp, staticIpData.publicPort)
                }
            }
            if (connectionResult.socket == null) {
                if (isValidXor(xoraddr)) {
                    val turnUri: String? = connectionResult.site?.turnUri
                    connectionResult.socket = getActiveSocket(connectionResult, turnUri, xoraddr!!)
                }
            }
            return connectionResult.socket
        }

        /**
         * initSocket creates the socket and createSocketData then sets up the allocation for the
         * given TURN address and xor address. The client is kept in tcpTurn only when both calls
         * succeed. If createSocketData throws, the socket from initSocket is still returned, but
         * tcpTurn is not set.
         */
        private fun getActiveSocket(connectionResult: ConnectionResult, turnUri: String?, xorAddress: String): Socket? {
            var sock: Socket? = null
            try {
                val turnTcpClient = TurnTcpAllocationClient()
                sock = turnTcpClient.initSocket()
                turnTcpClient.createSocketData(turnUri, xorAddress)
                connectionResult.tcpTurn = turnTcpClient
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return sock
        }

        /**
         * Opens a plain TCP connection with a 3000 ms connect timeout and reuseAddress set before
         * connecting. Any failure, such as a bad host or a timeout, gives null, so the caller
         * moves on to the next route.
         */
        private fun getActiveSocket(ip: String, port: Int): Socket? {
            return try {
                val socket = Socket()
                socket.reuseAddress = true
                socket.connect(InetSocketAddress(ip, port), 3000)
                socket
            } catch (e: Exception) {
                Timber.e("SOCKET CREATION FAILED * ${e.message}")
                null
            }
        }

        /**
         * Check if xoraddr is valid by checking its prefix and length.
         *
         * @param xor xoraddr to validate
         * @return true if valid
         */
        private fun isValidXor(xor: String?): Boolean {
            // Rejects null, the empty string, anything that starts with INVALID_XOR_PREFIX, and
            // the sixteen-zero string.
            return (xor != null && 0 < xor.length
                    && !xor.startsWith(INVALID_XOR_PREFIX) && !"0000000000000000"
                        .equals(xor, ignoreCase = true))
        }

        /**
         * Turns the reply stored in result.buffer into a status Int. It returns 0 for a good 0xF5
         * reply, -11 for any 0xF0 reply, or a string resource id for failures. For unlisted 0xF5
         * statuses, and for 0xF9 and 0xFD replies, it returns the raw byte. All of these share one
         * Int range, so a caller has to know which command it sent.
         */
        private fun processConnectionResult(result: ConnectionResult?): Int {
            var code = 0
            val os = ByteArrayOutputStream()
            val buffer: ByteBuffer = result?.buffer ?: ByteBuffer.allocate(0)
            // os.size() is 0 here, so this copies the first limit bytes of the buffer's backing
            // array; the raw response is stored before any checks run.
            os.write(buffer.array(), os.size(), buffer.limit())
            val data: ByteArray = os.toByteArray()
            result?.rawResponse = data

            val bb = ByteBuffer.wrap(data)
            val packet = PNNewarePacket(bb)
            // The header checks run in order: at least 16 bytes, a start byte of 0xAA, and a data
            // length no bigger than the bytes after the header. For example, 40 received bytes
            // with a length of 30 fail, because only 24 bytes follow the header.
            if (16 <= bb.limit()) {
                if (0xAA != packet.GET_HDR_ID().toInt()) {
                    Log.d("Commands", "<---processCommand : invalid start byte")
                    code = R.string.cannot_connect_to_ip_module
                } else if (packet.GET_HDR_LL() > bb.limit() - 16) {
                    Log.d("Commands", "<---processCommand : invalid data length")
                    code = R.string.cannot_connect_to_ip_module
                } else {
                    // Replies must name the expected destination: command 0 needs 0x02, 0xFC
                    // accepts 0x01 or 0x02, and every other command needs 0x01. These differ from
                    // the 0x03 and 0x04 used in frames this helper sends.
                    if (packet.GET_HDR_CM() == 0x00.toShort()) {
                        if (0x02.toShort() != packet.GET_HDR_CD()) {
                            Log.d("Commands", "<---processCommand : invalid command destination")
                            code = R.string.cannot_connect_to_ip_module
                            return code
                        }
                    } else if (0xFC.toShort() == packet.GET_HDR_CM()) {
                        if (0x02.toShort() != packet.GET_HDR_CD() && 0x01.toShort() != packet.GET_HDR_CD()) {
                            Log.d("Commands", "<---processCommand : invalid command destination")
                            code = R.string.cannot_connect_to_ip_module
                            return code
                        }
                    } else if (0x01.toShort() != packet.GET_HDR_CD()) {
                        Log.d("Commands", "<---processCommand : invalid command destination")
                        code = R.string.cannot_connect_to_ip_module
                        return code
                    }
                    Log.d("Commands", "Start decryption")
                    var packetData: ByteArray? = null
                    // Same rule as getDecrypted: data is decrypted and cut to the header length
                    // only when the length is above zero and flag bit 0 is set.
                    if (0 < packet.GET_HDR_LL()) {
                        if (0.toShort() != packet.GET_HDR_FL() and 0x0001.toByte().toShort()) {
                            val rawData: ByteArray = packet.GetPacketData()
                            packetData = result?.cryptor?.decrypt(rawData)
                            packetData =
                                ArraysEx.copyOfRange(packetData, 0, packet.GET_HDR_LL().toInt())
                        } else {
                            packetData = packet.GetPacketData()
                        }
                    } else {
                        packetData = packet.GetPacketData()
                    }
                    val mResultPacket = PNNewarePacketReply(packetData)
                    Log.d(
                        "COMMAND ", "" + packet.GET_HDR_CM() +
                                " RESPONSE *** " + HexDump.dumpHexString(mResultPacket.GetPacket())
                    )
                    when (packet.GET_HDR_CM()) {
                        0xF0.toShort() -> {
                            packet.GET_HDR_SC()
                            code = -11
                        }
                        0xF5.toShort() -> {
                            Log.d("boot_loader_byte_4", "" + mResultPacket.GetPacket()[4].toInt())
                            // Byte 4 holds the status of the 0xF5 reply. 0x00 is success, and 0x01
                            // is success that also copies GET_REP_MD into the module type. Listed
                            // failure bytes map to message resources.
                            when (mResultPacket.GetPacket()[4]) {
                                0x00.toByte() -> {
                                    return 0
                                }
                                0x01.toByte() -> {
                                    if (result != null) {
                                        val module = result.module
                                        if (module != null) {
                                            module.type = mResultPacket.GET_REP_MD()
                                        }
                                    }
                                    return 0
                                }
                                0x85.toByte() -> {
                                    code = R.string.system_in_programming
                                    return code
                                }
                                0x05.toByte() -> {
                                    code = R.string.incomplete_serial_number
                                    return code
                                }
                                0x88.toByte() -> {
                                    code = R.string.partition_in_alarm
                                    return code
                                }
                                0x89.toByte() -> {
                                    code = R.string.partition_in_entry_delay
                                    return code
                                }
                                0x8A.toByte() -> {
                                    code = R.string.partition_arm
                                    return code
                                }
                                0x8C.toByte() -> {
                                    code = R.string.partition_in_exit_delay
                                    return code
                                }
                                0x8D.toByte() -> {
                                    code = R.string.login_required
                                    return code
                                }
                                0xFF.toByte() -> {
                                    code = R.string.bus_trouble_digiplex
                                    return code
                                }
                                0x10.toByte() -> {
                                    code = R.string.encryption_id_mismatch
                                    return code
                                }
                                0x11.toByte() -> {
                                    code = R.string.file_name_unknown
                                    return code
                                }
                                0x12.toByte() -> {
                                    code = R.string.file_validation_error
                                    return code
                                }
                            }
                            // An unlisted status byte is returned as a signed value, so 0x90 gives
                            // -112.
                            code = mResultPacket.GetPacket()[4].toInt()
                        }
                        0xF9.toShort() -> {
                            // Replies to 0xF9 and 0xFD return their first byte; an empty reply
                            // leaves the code at 0.
                            if (mResultPacket.GetPacket() != null && mResultPacket.GetPacket().isNotEmpty()) {
                                code = mResultPacket.GetPacket()[0].toInt()
                            }
                        }
                        0xFD.toShort() -> {
                            if (mResultPacket.GetPacket() != null && mResultPacket.GetPacket().isNotEmpty()) {
                                code = mResultPacket.GetPacket()[0].toInt()
                            }
                        }
                        else -> code = R.string.cannot_connect_to_ip_module
                    }
                }
            } else {
                Log.d("Commands", "<---processCommand : invalid header length")
                code = R.string.cannot_connect_to_ip_module
            }
            return code
        }
    }
}
