/*
 * Mutable push type, played counter and cycle start time, exposed as Java fields.
 */
package com.renvotra.gold.Models

class PushSoundPermission(
        @JvmField var pushType: Int = 0) : BasicConvertibleObject() {

    @JvmField var pushPlayedCounter: Int = 0
    @JvmField var cycleStartTimestamp: Long = 0

}
