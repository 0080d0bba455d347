/*
 * Logs in to a panel in the background once a chosen command has completed. The owning
 * SiteConnectionManager reports each command result to this listener, and only a command whose tag
 * matches the shared tag reference starts the login. The login picks a token, first by decoding
 * the password, then from a stored phone token, then through Pnware.DecodeToken. A non-empty token
 * is saved to the vaults and becomes the manager's panelPIN. The request is then sent over the
 * manager's socket, and the listener removes itself from the manager's listeners when the
 * coroutine ends.
 */
package com.renvotra.gold.Managers

import android.content.Context
import android.text.TextUtils
import com.renvotra.gold.PNNewarePacketReply
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The password is used as the token source, and it is compared against the "Direct-Connect"
 * marker.
 */
class LoginToPanelListener(private val owner:SiteConnectionManager,tag:Ref.ObjectRef<String?>,val password:String,val context: Context):SiteConnectionManager.ConnectionResultListener{
    /**
     * Holds the caller's reference rather than a copied string, so a tag set or changed after
     * construction is still the one matched in onCommandResult.
     */
    val tagRef:Ref.ObjectRef<String?>
    init {
        tagRef = tag
    }
    /**
     * Runs when the login coroutine ends, whether it succeeded or threw; the throwable is ignored,
     * and dropping the listener stops later command results from starting another login.
     */
    fun SiteConnectionManager.loginToPanelCommandDone(
        listener: SiteConnectionManager.ConnectionResultListener,
        throwable: Throwable?
    ) {
        //remove the listener
        commandResultListeners.remove(listener)
    }
    /**
     * Builds the login request from the vault data for the panel's MAC address and runs it through
     * the manager's lastCommand, reusing the manager's socket, cryptor and sequenceId.
     */
    private suspend fun SiteConnectionManager.loginToPanelCommand(
        listener: SiteConnectionManager.ConnectionResultListener,
        panelMacAddress: String?,
        siteUUID: String?
    ):PNNewarePacketReply?{
        var toReturn:PNNewarePacketReply? = null
        val user = vault?.getUserByMacAddress(panelMacAddress)
        Timber.e("Got user: %s", user)
        // With no user model found, the panel MAC address itself is saved as the username.
        var usrName = panelMacAddress
        val userFound =
            user?.let { vault?.getUserModel(user.id) }

        if (userFound!=null) {
            usrName = userFound.userName
        }
        val username = usrName
        val panelDeviceTokens = vaultPrivate?.getTokens(panelMacAddress)
        var token: String = ""


        // The password is decoded only when the panel has no stored device tokens and it is not
        // the "Direct-Connect" marker; a decoded empty value leaves the token empty.
        if(panelDeviceTokens==null || panelDeviceTokens.size==0){
            if(!password.equals("Direct-Connect")){
                token = vault?.decodeToken(password)?.token!!
                if(TextUtils.isEmpty(token)){
                    token = ""
                }
            }
        }

        // A phone token stored for this panel takes priority and replaces any token decoded above.
        val mobilePhonetoken = vault?.getUserPhoneTokenFromPanel(panelMacAddress)
        if(mobilePhonetoken!=null){
            val convertedPnInstallerToken =
                vault?.let {
                    vault?.convertProtectedPhoneToken(
                        it,mobilePhonetoken.token
                    )
                }
            token = (convertedPnInstallerToken?.token)!!
        }

        // Last resort: decode the password against the vault's encode model, and keep the result
        // only if it is non-empty.
        if(TextUtils.isEmpty(token)) {
            val e_modelForEncode = vault?.get_modelForEncode()
            val token1 = com.dorraro.v2vault.vault.Pnware.DecodeToken(e_modelForEncode, password)

            if(!TextUtils.isEmpty(token1)) {
                token = token1
            }
        }

        // Tokens are persisted only when non-empty; an encrypted phone token is stored as is,
        // while a plain one is converted to its protected form first.
        if(!TextUtils.isEmpty(token)) {
            mobilePhonetoken?.let {
                if(mobilePhonetoken.isEncrypted){
                    vault?.insertNewUserPhoneToken(mobilePhonetoken.panelMAC,mobilePhonetoken.phoneTokenId, it)
                }
                else{
                    val protectedPhoneToken = vault?.let { vault?.convertToPhoneToken(mobilePhonetoken) }
                    vault?.insertNewUserPhoneToken(mobilePhonetoken.panelMAC,mobilePhonetoken.phoneTokenId, protectedPhoneToken!!)
                }
            }
            vaultPrivate?.updateOrUpdateUser(panelMacAddress, username, token)
            vaultPrivate?.updateLastLogginToPanel(panelMacAddress, true, token)
            panelPIN = token
        }

        // The request is sent even when the token is still empty, and a missing user gives a null
        // serial number.
        toReturn = lastCommand!!.runCommand(user?.serialNumber,SiteConnectionManager.CommandType.LoginToPanelRequestCommand, token, socket, cryptor, sequenceId)

        return toReturn
    }

    // once the tagged command has completed, log in to the panel in the background
    override fun onCommandResult(
        manager: SiteConnectionManager,
        command: SiteConnectionManager.Companion.Command?
    ) {
        super.onCommandResult(manager, command)
        // Results for other commands, or for commands without a tag, are ignored.
        if (command != null && command.tag!= null && command.tag.equals(tagRef.element)){
            GlobalScope.launch {
                // The login runs on GlobalScope, so it is not cancelled with any caller's scope;
                // an empty string is passed as the site UUID.
                owner.loginToPanelCommand(this@LoginToPanelListener, owner.mainConnection?.module?.mac, "")
            }.invokeOnCompletion {
                // invokeOnCompletion receives null on normal completion, or the exception that
                // ended the coroutine.
                owner.loginToPanelCommandDone(this@LoginToPanelListener, it)
            }
        }


    }
}
