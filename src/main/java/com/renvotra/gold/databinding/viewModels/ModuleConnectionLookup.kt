/*
 * Looks up the connected module for the view model's current site.
 */
package com.renvotra.gold.dataBinding.viewModels

import com.renvotra.ApplicationController
import com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.PanelAccountConnectionHelper
import com.renvotra.gold.PNNeware

/**
 * Must run in a coroutine; yields null whenever the connection carries no pnModule.
 */
internal suspend fun InstallerAccessModuleConfigurationViewModel.lookupModule(): PNNeware? = PanelAccountConnectionHelper.getConnection(
        ApplicationController.getInstance(),site, v5Site.staticIpOrIpModule,
        site.staticIpData, true, true).pnModule
