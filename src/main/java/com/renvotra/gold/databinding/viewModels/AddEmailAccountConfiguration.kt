/*
 * Records a new email account configuration in the view model's list and, if an accounts delegate
 * exists, appends a matching UI item built from it.
 */
package com.renvotra.gold.dataBinding.viewModels

import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model.EmailAccountConfiguration
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate
import com.renvotra.gold.stringFormat

/**
 * Add [config] as a new item in the list of module accounts
 */
internal fun InstallerAccessModuleConfigurationViewModel.addEmailAccountConfiguration(config: EmailAccountConfiguration) {
    accountConfigurationList.add(config)
    accountsDelegateLiveData.value?.let { accountsDelegate ->
        accountsDelegate.addItem(InstallerAccessModuleConfigurationAccountDelegate().apply {
            accountNumber = config.accountNumber
            // The apply block runs before addItem, so size excludes the new item: with two
            // accounts already listed, the new title gets 3.
            setTitle(TranslationManager.getString(R.string.address_counter).stringFormat(
                    accountsDelegate.getAccountList().size + 1))
            setEmail(config.email)
            setAreaList(config.selectedAreas)
            setOptionList(config.emailOptions)
            setEmailTestClickListener { onTestClick(this) }
            // When checked, the visible item count is widened to cover the new item.
            if(checked) {
                accountsDelegate.setVisibleItems(accountsDelegate.getAccountList().size + 1)
            }
        })
    }

}
