/*
 * Stores an SMTP server configuration and copies its server, port and username into the email
 * delegate, if present.
 */
package com.renvotra.gold.dataBinding.viewModels

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.SMTPServerConfiguration

/**
 * Put [config] into the live data to populate the views in UI.
 */
internal fun InstallerAccessModuleConfigurationViewModel.applySmtpConfiguration(
        config: SMTPServerConfiguration
) = config.also {
    smtpServerConfiguration = config
}.let {
    emailDelegateLiveData.value?.apply {
        setOutgoingServer(config.url)
        setPort(config.port)
        setUsername(config.username)
        // The password placeholder shows only when all three fields are non-empty; an empty
        // username alone turns it off.
        setEnablePasswordPlaceholder(config.url.isNotEmpty()
                && config.port.isNotEmpty() && config.username.isNotEmpty())
    }
}
