/*
 * Holds the progress of reading a module's logs block by block, plus whether reading has finished,
 * whether it succeeded, and any message.
 */
package com.renvotra.gold.Models

class LogsReadingStatus() : BasicConvertibleObject() {
    var moduleType: String? = ""
    var moduleSerial: String? = ""

    var startBlock: Int = 0
    var endBlock: Int = 0
    var currentBlock: Int = 0
    var blockSize: Int = 0
    var blockOffset: Int = 0

    var finished: Boolean = false
    var status: Boolean = false
    var message: String? = null

    /**
     * Fills every field except moduleSerial, which keeps its empty-string default and has to be
     * set separately.
     */
    constructor(moduleType: String?, startBlock: Int, endBlock: Int, currentBlock: Int, blockSize: Int, blockOffset: Int, finished: Boolean, status: Boolean, message: String?) : this() {
        this.moduleType = moduleType
        this.startBlock = startBlock
        this.endBlock = endBlock
        this.currentBlock = currentBlock
        this.blockSize = blockSize
        this.blockOffset = blockOffset
        this.finished = finished
        this.status = status
        this.message = message
    }
}
