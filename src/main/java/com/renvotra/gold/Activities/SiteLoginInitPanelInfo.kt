/*
 * Fills SiteLogin's panel version and serial from the site's siteSwanData. The version is set in a
 * coroutine started in scope and never awaited, so it may land after this returns; the serial is
 * set on the IO dispatcher before return.
 */
package com.renvotra.gold.Activities

import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.extractPanelSerial
import com.renvotra.gold.extractPanelVersion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun SiteLogin.initPanelInfo(scope: CoroutineScope, site: SitesFromDbModel?) {
    scope.async { panelVersion = site?.siteSwanData.extractPanelVersion() }
    withContext(Dispatchers.IO) { panelSerial = site?.siteSwanData.extractPanelSerial() }
}
