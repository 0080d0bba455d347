/*
 * Splits a byte stream into frames, each a 16-byte header starting with 0xAA followed by content
 * whose length the header encodes; parse cuts frames off the front of a copy until fewer than 16
 * bytes or a wrong marker remains, and the properties re-read one frame's header.
 */
package com.renvotra.gold.Models

import com.renvotra.gold.byteArrayToInt
import java.nio.ByteOrder

class PNNewareCommandResponse(val rawData: ByteArray? = null) {
    companion object {
        fun parse(rawData: ByteArray?): ArrayList<PNNewareCommandResponse> {
            var data = rawData?.copyOf() ?: byteArrayOf()
            val responses = arrayListOf<PNNewareCommandResponse>()

            var onEndOfData = false
            while (!onEndOfData) {                              // parse data until we are on the end of the data
                if ((data.size < 16) || (data[0] != 0xAA.toByte())) {  // if there are less than 16 bytes left in the data, or the first byte of the response is not AA
                    onEndOfData = true
                } else {
                    val onReceivedData = data.copyOfRange(0, 16)
                    val responseBytes = byteArrayToInt(onReceivedData, 1, 3, ByteOrder.LITTLE_ENDIAN)
                    // Length is clamped to what is left: with 40 bytes and a declared 10, the
                    // frame takes 26 bytes and the remaining 14 end the loop.
                    val dataCommand = data.copyOfRange(0, (16 + responseBytes).coerceAtMost(data.size))
                    responses.add(PNNewareCommandResponse(dataCommand))
                    data = data.copyOfRange(dataCommand.size, data.size)
                }
            }
            return responses
        }
    }

    val header: ByteArray?
        get() = rawData?.let {
            if (rawData.size < 16)
                null
            else
                rawData.copyOfRange(0, 16)
        }

    val contentLength: Int
        get() = header?.let { byteArrayToInt(it, 1, 3, ByteOrder.LITTLE_ENDIAN) } ?: 0

    val content: ByteArray?
        get() {
            val hdr = header
            return rawData?.let {
                rawData.copyOfRange(hdr?.size ?: 0, rawData.size)
            }
        }

    val isComplete: Boolean
        get() = contentLength == (content?.size ?: 0)
}
