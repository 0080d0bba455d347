/*
 * Holds a local and a public address, each an IP string plus a port. isValid passes when either
 * side has a non-empty IP and a port accepted by isValidPort.
 */
package com.renvotra.gold.Models

import android.text.TextUtils
import com.renvotra.gold.isValidPort

class StaticIpData : BasicConvertibleObject {
    var localIp= ""
    var publicIp = ""
    var localPort = 0
    var publicPort = 0

    constructor()
    constructor(localIp: String, localPort: Int, publicIp: String, publicPort: Int) : this() {
        this.localIp = localIp
        this.localPort = localPort
        this.publicIp = publicIp
        this.publicPort = publicPort
    }


    fun isValid () : Boolean
    {
        return hasLocal() || hasPublic()
    }


 /**
  * Both checks must pass; for example, publicIp set with publicPort 0 fails unless isValidPort
  * accepts 0.
  */
 fun hasPublic () : Boolean
 {
     return isValidPort(publicPort)&& !TextUtils.isEmpty(publicIp)
 }

    private fun hasLocal(): Boolean {
        return !TextUtils.isEmpty(localIp) && isValidPort(localPort)
    }
}
