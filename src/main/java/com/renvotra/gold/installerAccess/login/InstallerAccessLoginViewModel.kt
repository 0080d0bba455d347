/*
 * Holds the installer login form's state and turns button clicks into LiveData events for the
 * view. email and password are data-binding properties that notify callbacks kept in a lazily
 * created registry, and reloadCredentials fills them from the preferences manager. A submit click
 * checks both fields and posts an error flag for each. Only when both pass does it post true to
 * submitFormLiveData, and the login outcome comes back through onLoginResult.
 */
package com.renvotra.gold.installerAccess.login

import androidx.databinding.Bindable
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvotra.gold.BR
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.installerAccess.main.LoginState
import com.renvotra.gold.isValidEmail

class InstallerAccessLoginViewModel(
    private val installerPreferencesManager: InstallerPreferencesManager
): ViewModel(), Observable {
    companion object {
        const val RECOVER_PASSWORD_URL = "https://www.vendor.example/ForgetPassword/FORGETPASSWORD_Form.aspx"
        const val REGISTER_URL = "http://www.vendor.example/requestlogin/rl_form.asp"
    }

    /**
     * Created on first use; add and remove callbacks go here, and notifyChange sends bound
     * property ids to them.
     */
    private val callbacks: PropertyChangeRegistry by lazy {
        PropertyChangeRegistry()
    }

    @get:Bindable
    var email = ""
        set(value) {
            // Assigning the same text fires no callback.
            if(field != value) {
                field = value

                // data binding property id of "email"
                callbacks.notifyChange(this, BR.email)
            }
        }

    @get:Bindable
    var password = ""
        set(value) {
            if(field != value) {
                field = value

                // data binding property id of "password"
                callbacks.notifyChange(this, BR.password)
            }
        }

    val openUrlLiveData = MutableLiveData<String>()
    val emailErrorLiveData = MutableLiveData<Boolean>()
    val passwordErrorLiveData = MutableLiveData<Boolean>()
    val submitFormLiveData = MutableLiveData<Boolean>()
    val loginSuccessLiveData = MutableLiveData<Boolean>()

    fun reloadCredentials() {
        // A missing stored value becomes an empty string, which checkForm rejects.
        email = installerPreferencesManager.installerEmail ?: ""
        password = installerPreferencesManager.installerPassword ?: ""
    }

    fun onSubmitBtnClick() {
        if (this.checkForm()) {
            this.submitFormLiveData.postValue(true)
        }
    }

    /**
     * Both fields are always checked, so a bad email and an empty password show both errors
     * together.
     */
    private fun checkForm(): Boolean {
        var success = true

        // postValue delivers only the latest value posted before the main thread runs, so a
        // failing field's true replaces this reset.
        this.emailErrorLiveData.postValue(false)
        this.passwordErrorLiveData.postValue(false)

        if (!this.email.isValidEmail()) {
            this.emailErrorLiveData.postValue(true)
            success = false
        }

        if (this.password.isEmpty()) {
            this.passwordErrorLiveData.postValue(true)
            success = false
        }

        return success
    }

    /**
     * A failed result posts nothing.
     */
    fun onLoginResult(result: LoginState) {
        if (result.success) {
            this.loginSuccessLiveData.postValue(true)
        }
    }

    fun onRegisterBtnClick() {
        this.openUrlLiveData.postValue(REGISTER_URL)
    }

    fun onRecoverPasswordBtnClick() {
        this.openUrlLiveData.postValue(RECOVER_PASSWORD_URL)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }
}
