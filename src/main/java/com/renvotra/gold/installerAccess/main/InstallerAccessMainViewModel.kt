/*
 * Verifies installer credentials through a request and reports the outcome to the UI through a
 * StateFlow of LoginState plus several LiveData signals. On creation, stored credentials make the
 * login screen skip and get verified again. verifyInstaller's response listener parses the reply,
 * saves the credentials on success or builds a translated error on failure, then emits the
 * resulting LoginState. Logging out takes two calls: logout only asks the UI for confirmation, and
 * confirmLogout clears the stored credentials, emits a failed state and signals the login screen.
 */
package com.renvotra.gold.installerAccess.main

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.BasicConvertibleObject
import com.renvotra.gold.Models.VerifyInstallerResponse
import com.renvotra.gold.R
import com.renvotra.gold.volley.BasicRequest
import com.renvotra.gold.volley.SwanVerifyInstaller

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InstallerAccessMainViewModel(
    private val context: Context,
    private val installerPreferencesManager: InstallerPreferencesManager
) : ViewModel() {
    /**
     * Starts as not logged in, so collectors see a failed state until a response arrives.
     */
    private val _loginFlow = MutableStateFlow(LoginState(false))
    val loginFlow: StateFlow<LoginState> = _loginFlow.asStateFlow()

    val loginErrorLiveData = MutableLiveData<String>()
    val skipLoginLiveData = MutableLiveData<Boolean>()
    val showLoginLiveData = MutableLiveData<Boolean>()
    val confirmLogoutLiveData = MutableLiveData<Boolean>()

    init {
        // Stored credentials: skip the login screen and verify them again
        if (!installerPreferencesManager.installerEmail.isNullOrEmpty() && !installerPreferencesManager.installerPassword.isNullOrEmpty()) {
            skipLoginLiveData.postValue(true)
            verifyInstaller(
                installerPreferencesManager.installerEmail,
                installerPreferencesManager.installerPassword
            )
        }
    }

    fun verifyInstaller(emailVal: String?, passwordVal: String?) {

        val request = SwanVerifyInstaller(emailVal, passwordVal, object :
            BasicRequest.ResponseListener {
            override fun onResponse(response: BasicRequest.Response?) {

                // A null parse result counts as a failure in both isSuccess() == true checks
                // below.
                val verifyInstallerResponse = BasicConvertibleObject.fromJSON(
                    response?.data,
                    VerifyInstallerResponse::class.java
                )

                // Credentials are saved only on success, so a failed attempt leaves any previously
                // stored ones untouched.
                val errorMessage: String? = if (verifyInstallerResponse?.isSuccess() == true) {

                    installerPreferencesManager.installerEmail = emailVal
                    installerPreferencesManager.installerPassword = passwordVal
                    installerPreferencesManager.save(context)
                    null
                } else {

                    // On failure the message goes both to loginErrorLiveData and into
                    // LoginState.message; a null message is posted as an empty string.
                    getLoginErrorMessage(verifyInstallerResponse?.status).also {
                        loginErrorLiveData.postValue(it ?: "")
                    }
                }

                val loginState = LoginState(
                    verifyInstallerResponse?.isSuccess() == true,
                    errorMessage
                )

                // emit is a suspending call, so it runs in viewModelScope, which stops when the
                // view model is cleared.
                viewModelScope.launch {
                    _loginFlow.emit(loginState)
                }
            }
        })
        request.execute(context)
    }

    /**
     * Nothing is cleared here; stored credentials remain until confirmLogout runs.
     */
    fun logout() {
        confirmLogoutLiveData.postValue(true)
    }

    fun confirmLogout() {
        // Empty values make the init check fail on the next start, so the login screen is shown
        // again.
        installerPreferencesManager.installerEmail = ""
        installerPreferencesManager.installerPassword = ""
        installerPreferencesManager.save(context)

        viewModelScope.launch {
            _loginFlow.emit(LoginState(false))
        }
        showLoginLiveData.postValue(true)
    }

    /**
     * Any unlisted or null status, such as when there is no parsed response, falls to the generic
     * connection-failure message.
     */
    private fun getLoginErrorMessage(status: Int?): String? =
        when (status) {
            VerifyInstallerResponse.STATUS_INVALID_CREDENTIALS ->
                TranslationManager.getString(R.string.invalid_credentials)
            VerifyInstallerResponse.STATUS_CREDENTIALS_BLOCKED ->
                TranslationManager.getString(R.string.credentials_blocked)
            VerifyInstallerResponse.STATUS_RESET_ONGOING ->
                TranslationManager.getString(R.string.reset_ongoing)
            else -> TranslationManager.getString(R.string.installer_access_fail_to_connect_message)
        }
}
