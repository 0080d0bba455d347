package com.renvotra.gold.Managers

/**
 * A completion handler for the login command that reports the login result
 */
internal class LoginToPanelResultHandler(private val manager: SiteConnectionManager): Function1<Throwable?, Unit> {
    /**
     * On result
     *
     * @param e completion cause of the command
     */
    override fun invoke(e: Throwable?) {
        // Logged in only when a module exists with a connected socket and error code 0. The
        // completion cause e is ignored.
        val isLoggedIn = !(manager.connectedModule == null ||
                manager.connectedModule?._commHandler == null ||
                manager.connectedModule?._commHandler?.connectionResult == null ||
                manager.connectedModule?._commHandler?.connectionResult?.socket?.isConnected != true ||
                manager.connectedModule == null ||
                manager.connectedModule?._error != 0)

        // With no module, error number 0 is translated.
        val errorNumber = manager.connectedModule?._error ?: 0
        manager.triggerOnLoginToPanelResult(isLoggedIn, TranslationManager.getString(errorNumber))
    }

}
