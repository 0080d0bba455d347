/*
 * Stores a module configuration and copies its network fields into the network delegate, if one is
 * present; the result is that delegate or null.
 */
package com.renvotra.gold.dataBinding.viewModels

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.ModuleConfiguration

/**
 * Put [config] into the live data to populate the views in UI.
 */
internal fun InstallerAccessModuleConfigurationViewModel.applyModuleConfiguration(
        config: ModuleConfiguration
) = config.also {
    ipModuleConfiguration = config
}.let {
    networkDelegateLiveData.value?.apply {
        // Polling is disabled exactly when swanEnable is false.
        disablePolling = !config.swanEnable
        isDHCP = config.dhcpEnable
        ipAddress = config.ipAddress
        subnetMask = config.subnetMask
        gateway = config.gateway
        primaryDns = config.dns1
        secondaryDns = config.dns2
        port = config.port
    }
}
