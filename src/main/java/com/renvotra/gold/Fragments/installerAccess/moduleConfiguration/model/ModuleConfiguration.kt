/*
 * Holds two enable flags, plus the address, gateway, DNS and port settings as unchecked text.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model

data class ModuleConfiguration(
    val swanEnable: Boolean,
    val dhcpEnable: Boolean,
    val ipAddress: String,
    val subnetMask: String,
    val gateway: String,
    val dns1: String,
    val dns2: String,
    val port: String)
