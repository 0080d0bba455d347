package com.renvotra.gold.Models

class PushSoundPermission(
        var pushType: Int = 0) : BasicConvertibleObject() {

    var pushPlayedCounter: Int = 0
    var cycleStartTimestamp: Long = 0

}
