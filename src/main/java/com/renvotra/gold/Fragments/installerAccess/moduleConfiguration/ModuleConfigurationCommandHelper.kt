/*
 * Reads and writes four groups of module settings over a framed command channel: IP module network
 * settings, IP receiver domain names, SMTP server settings and email account settings. Each group
 * has a request code and pairs it with a status sub-command to read or a config sub-command to
 * write. Getters send a status request through sendCommand and decode the returned bytes at fixed
 * offsets into a model object. Setters pack model fields into fixed-width, zero-padded buffers and
 * send them with the config sub-command. Responses arrive as strings, which are turned into bytes
 * with ISO-8859-1 before parsing.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.EmailAccountConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.IPReceiverConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.ModuleConfiguration
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.SMTPServerConfiguration
import com.renvotra.gold.HexDump
import com.renvotra.gold.PNNeware
import com.renvotra.gold.getInt
import com.renvotra.gold.stringFormat
import com.renvotra.gold.utils.toByte
import com.renvotra.gold.utils.toByteArray
import com.renvotra.gold.utils.toShort
import com.renvotra.gold.Interfaces.TAction
import java.net.Socket
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class ModuleConfigurationCommandHelper {
    companion object {
        /**
         * Each response code is its request code with the high bit set, for example 0x09 and 0x89,
         * and isModuleConfigurationCommandResponse matches on the response codes. Sub-command 0x01
         * is used by every getter below and 0x02 by every setter.
         */
        private const val IO_CONTROL_SMTP_Config_CMD_Req: Byte = 0x09
        private const val IO_CONTROL_SMTP_Config_CMD_Res: Byte = 0x89.toByte()
        private const val IO_CONTROL_EmailAccount_Config_CMD_Req: Byte = 0x0A
        private const val IO_CONTROL_EmailAccount_Config_CMD_Res: Byte = 0x8A.toByte()
        private const val IO_CONTROL_IPReceiver_Config_CMD_Req: Byte = 0x0B
        private const val IO_CONTROL_IPReceiver_Config_CMD_Res: Byte = 0x8B.toByte()
        private const val IO_CONTROL_IPModule_Config_CMD_Req: Byte = 0x0C
        private const val IO_CONTROL_IPModule_Config_CMD_Res: Byte = 0x8C.toByte()
        private const val IO_CONTROL_Status_SubCMD: Byte = 0x01
        private const val IO_CONTROL_config_SubCMD: Byte = 0x02

        /**
         * Builds one frame from a six-byte header plus toSend and hands it to
         * module.asyncGenericRawCommand. It then suspends until a callback resumes it or 30
         * seconds pass. It returns the response bytes, or null on error or timeout.
         */
        suspend fun sendCommand(module: PNNeware, command: Byte, subCommand: Byte, toSend: ByteArray = byteArrayOf()): ByteArray? {
            // On expiry withTimeoutOrNull returns null, so getters return null and setters
            // return false.
            return withTimeoutOrNull(30*1000L) {
                // The continuation is resumed only from the success or failure callbacks below, so
                // the caller stays suspended until the module answers or the timeout cancels it.
                suspendCancellableCoroutine<ByteArray?> { continuation ->
                    // Initialize the command header and payload

                    var payload = byteArrayOf(
                        0,    // Start byte
                        0,    // Always 0x00
                        0,    // Command number
                        0, 0, // Length (to be calculated)
                        0     // Sub-command number
                    ) + toSend

                    // The length counts everything after the first two bytes. With an empty toSend
                    // the frame is 6 bytes and the length is 4. A 24-byte module configuration
                    // gives 30 bytes and length 28 (0x00, 0x1C).
                    val length = payload.size - 2 // Excluding the first two bytes

                    // Populate the command header
                    payload[0] = 0xDD.toByte() // Start byte
                    payload[1] = 0x00.toByte()
                    payload[2] = command
                    // The length is written big-endian: a value of 258 gives high byte 0x01 and
                    // low byte 0x02.
                    payload[3] = ((length shr 8) and 0xFF).toByte() // High byte
                    payload[4] = (length and 0xFF).toByte()         // Low byte
                    payload[5] = subCommand

                    module.asyncGenericRawCommand(
                        payload,
                        arrayOf(
                            TAction<String> { response ->
                                Timber.e("COMMAND RESULT SUCCESS * $command $subCommand = $response")
                                // The response string is turned back into bytes with ISO-8859-1,
                                // one byte per character, so parsers can index it by byte offset.
                                val byteArrayResponse = commandResponseToByteArray(response)
                                continuation.resume(byteArrayResponse)
                            }
                        ),
                        arrayOf(
                            TAction<String> { errorMsg ->
                                Timber.e("COMMAND RESULT FAILED * $command $subCommand = $errorMsg")
                                // Resuming with null on failure makes every getter return null and
                                // every setter return false, the same as a timeout.
                                continuation.resume(null)
                            }
                        )
                    )
                }
            }
        }

        /**
         * Writes data to the socket, then keeps reading until the peer closes the stream. Whatever
         * has been collected is returned, even if an exception stops the read part way; an empty
         * array means nothing was received.
         */
        private fun sendData(socket: Socket, data: ByteArray): ByteArray {
            var responseData = byteArrayOf()
            var writeStatus = false
            var readStatus = true

            try {
                socket.getOutputStream()?.let { outputStream ->
                    outputStream.write(data)
                    outputStream.flush()
                    writeStatus = true
                }

                socket.getInputStream()?.let { inputStream ->
                    val buffer = ByteArray(8192)
                    // These options are set after the write has finished. The 30 second soTimeout
                    // makes a stalled read throw instead of blocking forever.
                    socket.soTimeout = 30 * 1000 // Set timeout for the socket to prevent blocking reads
                    socket.receiveBufferSize = 8192 // Set the receive buffer size
                    socket.tcpNoDelay = true // Disable Nagle's algorithm for low latency
                    socket.keepAlive = true // Enable TCP keep-alive to keep the connection open

                    // Only end of stream (-1) ends the loop normally. A read timeout throws, lands
                    // in the catch block and returns the bytes gathered so far.
                    while (true) {
                        val bytesRead = inputStream.read(buffer)
                        if (bytesRead == -1) break // End of stream
                        responseData += buffer.copyOfRange(0, bytesRead)
                    }
                } ?: run { readStatus = false }
            } catch (e: Exception) {
                // Write and read failures land here together; writeStatus shows in the log whether
                // the write completed before the failure.
                readStatus = false
                Timber.e("SEND DATA FAILED * ${e.message}")
            }

            Timber.e("SEND DATA STATUS * write = $writeStatus read = $readStatus ")
            Timber.e("SEND DATA RESPONSE = ${HexDump.dumpHexString(responseData)}")

            return responseData
        }

        @JvmStatic
        suspend fun getModuleConfiguration(module: PNNeware): ModuleConfiguration? {
            // Every getter follows the same pattern: send the status sub-command, then parse only
            // when some response arrived. The parser still returns null if the response is too
            // short.
            return sendCommand(module, IO_CONTROL_IPModule_Config_CMD_Req, IO_CONTROL_Status_SubCMD)?.let { buffer ->
                parseGetModuleConfiguration(buffer)
            }
        }

        @JvmStatic
        suspend fun getIPReceiverConfiguration(module: PNNeware): IPReceiverConfiguration? {
            return sendCommand(module, IO_CONTROL_IPReceiver_Config_CMD_Req, IO_CONTROL_Status_SubCMD)?.let { buffer ->
                parseGetIPReceiverConfiguration(buffer)
            }
        }

        @JvmStatic
        suspend fun getEmailAccountConfiguration(module: PNNeware, user: Int): EmailAccountConfiguration? {
            // The account number is sent as a single payload byte, so only its low 8 bits reach
            // the module.
            return sendCommand(module, IO_CONTROL_EmailAccount_Config_CMD_Req, IO_CONTROL_Status_SubCMD, byteArrayOf(user.toByte()))?.let { buffer ->
                parseGetEmailAccountConfiguration(buffer)
            }
        }

        @JvmStatic
        suspend fun getSMTPConfiguration(module: PNNeware): SMTPServerConfiguration? {
            return sendCommand(module, IO_CONTROL_SMTP_Config_CMD_Req, IO_CONTROL_Status_SubCMD)?.let { buffer ->
                parseGetSMTPConfiguration(buffer)
            }
        }

        @JvmStatic
        suspend fun setModuleConfiguration(module: PNNeware, config: ModuleConfiguration): Boolean {
            // Each address string becomes four bytes in dotted order. Missing parts stay 0, so
            // "10.0.0" gives 10, 0, 0, 0.
            val ipAddress: ByteArray = ipAddressToByteArray(config.ipAddress)
            val subnetMask: ByteArray = ipAddressToByteArray(config.subnetMask)
            val gateway: ByteArray = ipAddressToByteArray(config.gateway)
            val dns1: ByteArray = ipAddressToByteArray(config.dns1)
            val dns2: ByteArray = ipAddressToByteArray(config.dns2)
            // Keeps the last two of the four bytes and swaps them. parseGetModuleConfiguration
            // reverses the two received bytes back before toShort, so the set and get paths use
            // the same order.
            val swPort: ByteArray = config.port.getInt(0).toByteArray().copyOfRange(2,4).reversedArray()

            // Layout: enable flags at 0 and 1, then five 4-byte addresses at 2, 6, 10, 14 and 18,
            // then the port at 22 and 23. It matches offsets 4 to 27 of the status response.
            var buffer = ByteArray(24)
            buffer[0] = config.swanEnable.toByte()
            buffer[1] = config.dhcpEnable.toByte()
            System.arraycopy(ipAddress, 0, buffer, 2, ipAddress.size)
            System.arraycopy(subnetMask, 0, buffer, 6, subnetMask.size)
            System.arraycopy(gateway, 0, buffer, 10, gateway.size)
            System.arraycopy(dns1, 0, buffer, 14, dns1.size)
            System.arraycopy(dns2, 0, buffer, 18, dns2.size)
            System.arraycopy(swPort, 0, buffer, 22, 2)

            // Success means only that some response came back; its content is not checked.
            return sendCommand(module, IO_CONTROL_IPModule_Config_CMD_Req, IO_CONTROL_config_SubCMD, buffer) != null
        }

        @JvmStatic
        suspend fun setIPReceiverConfiguration(module: PNNeware, config: IPReceiverConfiguration): Boolean {
            // Strings are encoded with ISO-8859-1, where characters above 255 become '?'.
            val domainName00: ByteArray = commandResponseToByteArray(config.domainName00)
            val domainName01: ByteArray = commandResponseToByteArray(config.domainName01)
            val domainName10: ByteArray = commandResponseToByteArray(config.domainName10)
            val domainName11: ByteArray = commandResponseToByteArray(config.domainName11)
            val domainName20: ByteArray = commandResponseToByteArray(config.domainName20)
            val domainName21: ByteArray = commandResponseToByteArray(config.domainName21)
            val domainName30: ByteArray = commandResponseToByteArray(config.domainName30)
            val domainName31: ByteArray = commandResponseToByteArray(config.domainName31)

            // Eight 32-byte slots. Longer names are cut at 32 bytes, and shorter ones are padded
            // with the zeros the new array already holds.
            var buffer = ByteArray(256)
            System.arraycopy(domainName00, 0, buffer, 0, min(domainName00.size, 32))
            System.arraycopy(domainName01, 0, buffer, 32, min(domainName01.size, 32))
            System.arraycopy(domainName10, 0, buffer, 64, min(domainName10.size, 32))
            System.arraycopy(domainName11, 0, buffer, 96, min(domainName11.size, 32))
            System.arraycopy(domainName20, 0, buffer, 128, min(domainName20.size, 32))
            System.arraycopy(domainName21, 0, buffer, 160, min(domainName21.size, 32))
            System.arraycopy(domainName30, 0, buffer, 192, min(domainName30.size, 32))
            System.arraycopy(domainName31, 0, buffer, 224, min(domainName31.size, 32))

            return sendCommand(module, IO_CONTROL_IPReceiver_Config_CMD_Req, IO_CONTROL_config_SubCMD, buffer) != null
        }

        @JvmStatic
        suspend fun setSMTPConfiguration(module: PNNeware, config: SMTPServerConfiguration): Boolean {
            val url: ByteArray = commandResponseToByteArray(config.url)
            val swPort: ByteArray = config.port.getInt(0).toByteArray().copyOfRange(2,4).reversedArray()
            val username: ByteArray = commandResponseToByteArray(config.username)
            val password: ByteArray = commandResponseToByteArray(config.password)

            // Create the buffer with the calculated total length
            val buffer = ByteArray(if (config.password.isNotEmpty()) 195 else 131)
            // Copy URL into the buffer
            System.arraycopy(url, 0, buffer, 0, min(url.size, 64))
            // Layout: URL at 0 to 63, port at 64 and 65, authentication flag at 66, username at 67
            // to 130.
            System.arraycopy(swPort, 0, buffer, 64, 2)
            buffer[66] = config.authenticationRequired.toByte()
            System.arraycopy(username, 0, buffer, 67, min(username.size, 64))
            // The password slot at 131 to 194 is sent only for a non-empty password. With an empty
            // password the frame stops at 131 bytes.
            if (config.password.isNotEmpty()) {
                System.arraycopy(password, 0, buffer, 131, min(password.size, 64))
            }

            return sendCommand(module, IO_CONTROL_SMTP_Config_CMD_Req, IO_CONTROL_config_SubCMD, buffer) != null
        }

        suspend fun setEmailAccountConfiguration(module: PNNeware, config: EmailAccountConfiguration): Boolean {
            val email: ByteArray = commandResponseToByteArray(config.email)
            // Each 16-entry bit array packs into two bytes, lowest index in the lowest bit, and at
            // most two bytes are copied per field.
            val selectedAreasByteArray = bitArrayToByteArray(config.selectedAreas)
            val emailOptionsByteArray = bitArrayToByteArray(config.emailOptions)
            val buffer = ByteArray(69)
            // Layout: account number at 0, email at 1 to 64, selected areas at 65 and 66, email
            // options at 67 and 68.
            buffer[0] = config.accountNumber.toByte()
            // Copy email into the buffer
            System.arraycopy(email, 0, buffer, 1, min(email.size, 64))
            System.arraycopy(selectedAreasByteArray, 0, buffer, 65, min(selectedAreasByteArray.size, 2))
            System.arraycopy(emailOptionsByteArray, 0, buffer, 67, min(emailOptionsByteArray.size, 2))

            return sendCommand(module, IO_CONTROL_EmailAccount_Config_CMD_Req, IO_CONTROL_config_SubCMD, buffer) != null
        }

        /**
         * Fields start at index 4 and mirror the 24-byte set buffer. The size check (more than 27)
         * guarantees index 27, the last port byte, exists.
         */
        private fun parseGetModuleConfiguration(data: ByteArray): ModuleConfiguration? {
            if (data.size > 27) {
                val isSDAEnabled: Boolean = getInt(data[4]) == 1
                val isDNSEnabled: Boolean = getInt(data[5]) == 1
                val ipAddress: String = stringFormat("%d.%d.%d.%d", getInt(data[6]), getInt(data[7]), getInt(data[8]), getInt(data[9]))
                val subnetMask: String = stringFormat("%d.%d.%d.%d", getInt(data[10]), getInt(data[11]), getInt(data[12]), getInt(data[13]))
                val gateway: String = stringFormat("%d.%d.%d.%d", getInt(data[14]), getInt(data[15]), getInt(data[16]), getInt(data[17]))
                val dns1: String = stringFormat("%d.%d.%d.%d", getInt(data[18]), getInt(data[19]), getInt(data[20]), getInt(data[21]))
                val dns2: String = stringFormat("%d.%d.%d.%d", getInt(data[22]), getInt(data[23]), getInt(data[24]), getInt(data[25]))
                // Masking with 0xFFFF reads the port as unsigned, so bytes 0xFF, 0xFF give 65535
                // rather than -1.
                val port: String = (data.copyOfRange(26, 28).reversedArray().toShort().toInt() and 0xFFFF).toString()

                return ModuleConfiguration(
                    isSDAEnabled,
                    isDNSEnabled,
                    ipAddress,
                    subnetMask,
                    gateway,
                    dns1,
                    dns2,
                    port
                )
            }
            else {
                return null
            }
        }

        private fun parseGetIPReceiverConfiguration(data: ByteArray): IPReceiverConfiguration? {
            // Eight 32-byte names occupy indices 4 to 259, so at least 260 bytes are needed.
            if (data.size >= 260) {
                val domainName00: String = getText(data.copyOfRange(4, 36))
                val domainName01: String = getText(data.copyOfRange(36, 68))
                val domainName10: String = getText(data.copyOfRange(68, 100))
                val domainName11: String = getText(data.copyOfRange(100, 132))
                val domainName20: String = getText(data.copyOfRange(132, 164))
                val domainName21: String = getText(data.copyOfRange(164, 196))
                val domainName30: String = getText(data.copyOfRange(196, 228))
                val domainName31: String = getText(data.copyOfRange(228, 260))

                return IPReceiverConfiguration(
                    domainName00,
                    domainName01,
                    domainName10,
                    domainName11,
                    domainName20,
                    domainName21,
                    domainName30,
                    domainName31
                )
            }
            else {
                return null
            }
        }

        private fun parseGetEmailAccountConfiguration(data: ByteArray): EmailAccountConfiguration? {
            // The last field read is at index 72, hence the size check. The layout is the 69-byte
            // set buffer shifted by 4.
            if (data.size > 72) {
                val accountNumber: Int = getInt(data[4])
                val email: String = getText(data.copyOfRange(5, 69))

                // Extract selected areas
                val selectedAreas = IntArray(16)
                // Bit k of byte optionIndex goes to entry optionIndex * 8 + k. For example, a
                // first byte of 0x05 sets entries 0 and 2.
                for (optionIndex in 0..1) {
                    val byte: Int = getInt(data[69 + optionIndex])
                    for (areaIndex in 0..7) {
                        selectedAreas[optionIndex * 8 + areaIndex] = getBit(byte, areaIndex)
                    }
                }

                // Extract email options
                val emailOptions = IntArray(16)
                for (optionIndex in 0..1) {
                    val byte: Int = getInt(data[71 + optionIndex])
                    for (areaIndex in 0..7) {
                        emailOptions[optionIndex * 8 + areaIndex] = getBit(byte, areaIndex)
                    }
                }

                return EmailAccountConfiguration(
                    accountNumber,
                    email,
                    selectedAreas,
                    emailOptions
                )
            }
            else {
                // Short error responses are only logged once they reach 16 bytes; the text is
                // taken from index 5 onward.
                if (data.size >= 16) {
                    Timber.e("ERROR PARSING EMAIL ACCOUNT * ${String(data.copyOfRange(5, data.size))}")
                }
                return null
            }
        }

        private fun parseGetSMTPConfiguration(data: ByteArray): SMTPServerConfiguration? {
            // URL at 4 to 67, port at 68 and 69, flag at 70, username at 71 to 134. Index 134 is
            // the last byte read, hence the size check.
            if (data.size > 134) {
                val url: String = getText(data.copyOfRange(4, 68))
                val port: String = (data.copyOfRange(68, 70).reversedArray().toShort().toInt() and 0xFFFF).toString()
                val isAuthenticationRequired: Boolean = getInt(data[70]) == 1
                val username: String = getText(data.copyOfRange(71, 135))

                return SMTPServerConfiguration(
                    url,
                    port,
                    isAuthenticationRequired,
                    username,
                    "" // password is not read from the response
                )
            }
            else {
                return null
            }
        }

        /**
         * Decodes with the platform default charset, unlike commandResponseToString, which uses
         * ISO-8859-1.
         */
        private fun getText(str: ByteArray): String = trim(String(str))
        /**
         * NUL characters are removed wherever they appear, not only at the end, before surrounding
         * whitespace is trimmed.
         */
        private fun trim(str: String): String = str.replace(String(byteArrayOf(0x00)), "").trim()
        /**
         * Masks the sign so a byte reads as 0 to 255; byte 0xC0 gives 192 instead of -64.
         */
        private fun getInt(b: Byte): Int = 255 and b.toInt()

        @JvmStatic
        fun isModuleConfigurationCommandResponse(data: ByteArray?): Boolean {
            // The size check guarantees index 5 exists. Index 2 must hold one of the four response
            // codes and index 5 one of the two sub-commands.
            return data != null && data.size > 5
                    && arrayOf(
                IO_CONTROL_SMTP_Config_CMD_Res,
                IO_CONTROL_EmailAccount_Config_CMD_Res,
                IO_CONTROL_IPModule_Config_CMD_Res,
                IO_CONTROL_IPReceiver_Config_CMD_Res
            ).contains(data[2])
                    && arrayOf(IO_CONTROL_Status_SubCMD, IO_CONTROL_config_SubCMD).contains(data[5])
        }

        @JvmStatic
        fun commandResponseToString(byteArray: ByteArray): String {
            // ISO-8859-1 maps each byte to the character of the same value, so
            // commandResponseToByteArray gets the exact bytes back.
            return String(byteArray, StandardCharsets.ISO_8859_1)
        }

        @JvmStatic
        fun commandResponseToByteArray(string: String): ByteArray {
            // Characters above 255 cannot be encoded in ISO-8859-1 and are replaced with '?'.
            return string.toByteArray(StandardCharsets.ISO_8859_1)
        }

        private fun ipAddressToByteArray(ipAddress: String): ByteArray {
            val byteArray: ByteArray = ByteArray(size = 4)
            // Parts after the fourth are ignored.
            ipAddress.trim().split(".").forEachIndexed { index, s ->
                if (index < 4) {
                    // toByte keeps only the low 8 bits, so 255 is stored as byte -1, which is the
                    // same bit pattern the module reads.
                    byteArray[index] = s.trim().getInt(0).toByte()
                }
            }
            return byteArray
        }

        /**
         * Groups the array eight entries at a time, entry i of a group going to bit i. A short
         * last group is padded with 0, so 10 entries give two bytes.
         */
        private fun bitArrayToByteArray(bitArray: IntArray): ByteArray {
            var byteArray: ByteArray = byteArrayOf()
            (bitArray.indices step 8)
                .forEach { index ->
                    var byte = 0
                    for (i in 0..7) {
                        // Entry values are multiplied by powers of two, so an array with 1 at
                        // positions 0 and 2 gives 1 + 4 = 5.
                        byte += (bitArray.getOrNull(index + i) ?: 0) * 2.0.pow(i).toInt()
                    }
                    byteArray += byteArrayOf(byte.toByte())
                }
            return byteArray
        }

        /**
         * Returns bit k of n as 0 or 1; getBit(5, 2) is 1 and getBit(5, 1) is 0.
         */
        private fun getBit(n: Int, k: Int): Int {
            return (n shr k) and 1
        }
    }
}
