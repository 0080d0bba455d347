/*
 * Stores an IP receiver configuration and replaces the receiver list live data with four new
 * items, one per domain-name pair. Each pair feeds an item's wan1 and wan2, and the item is
 * checked when either is set.
 */
package com.renvotra.gold.dataBinding.viewModels

import android.text.TextUtils

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.IPReceiverConfiguration
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate
import com.renvotra.gold.stringFormat

/**
 * Put [config] into the live data to populate the views in UI.
 */
internal fun InstallerAccessModuleConfigurationViewModel.applyReceiversConfiguration(config: IPReceiverConfiguration) {
    ipReceiverConfiguration = config
    // Unlike the other apply functions, this assigns a new delegate instead of editing the current
    // value, so it works even when the live data starts empty.
    receiversDelegateLiveData.value = InstallerAccessModuleConfigurationReceiverListDelegate().apply {
        item1 = InstallerAccessModuleConfigurationReceiverItemDelegate().apply {
            // The first two items are numbered 1 and 2 through the counter string.
            title = TranslationManager.getString(R.string.ip_receiver_counter).stringFormat(1)
            // TextUtils.isEmpty treats null as empty, so an item is checked when at least one of
            // its two domain names has text; for example, an empty domainName00 with a set
            // domainName01 still checks item 1.
            checked = !TextUtils.isEmpty(config.domainName00) || !TextUtils.isEmpty(config.domainName01)
            wan1 = config.domainName00
            wan2 = config.domainName01
        }

        item2 = InstallerAccessModuleConfigurationReceiverItemDelegate().apply {
            title = TranslationManager.getString(R.string.ip_receiver_counter).stringFormat(2)
            checked = !TextUtils.isEmpty(config.domainName10) || !TextUtils.isEmpty(config.domainName11)
            wan1 = config.domainName10
            wan2 = config.domainName11
        }

        item3 = InstallerAccessModuleConfigurationReceiverItemDelegate().apply {
            // Items 3 and 4 share the backup title.
            title = TranslationManager.getString(R.string.ip_receiver_backup)
            checked = !TextUtils.isEmpty(config.domainName20) || !TextUtils.isEmpty(config.domainName21)
            wan1 = config.domainName20
            wan2 = config.domainName21
        }

        item4 = InstallerAccessModuleConfigurationReceiverItemDelegate().apply {
            title = TranslationManager.getString(R.string.ip_receiver_backup)
            checked = !TextUtils.isEmpty(config.domainName30) || !TextUtils.isEmpty(config.domainName31)
            wan1 = config.domainName30
            wan2 = config.domainName31
        }
    }
}
