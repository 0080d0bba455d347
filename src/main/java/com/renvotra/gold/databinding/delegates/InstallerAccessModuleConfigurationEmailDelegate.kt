/*
 * Observable model of outgoing email server settings for two-way data binding. User-facing setters
 * notify with modified set to true, which sets the edited flag. Placeholder, focus and error
 * changes notify without it. The password getter can show a blank placeholder when the field is
 * empty, the placeholder is enabled and the field lacks focus, while getActualPassword returns the
 * real value.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR

class InstallerAccessModuleConfigurationEmailDelegate : BaseObservable() {


    companion object {
        const val PASSWORD_PLACEHOLDER = "        "
    }

    private var mIsEdited: Boolean = false
    private var mOutgoingServer: String = ""
    private var mPort: String = ""
    private var mUsername: String = ""
    private var mPassword: String = ""
    private var mPasswordError: String? = null
    private var mEnablePasswordPlaceholder: Boolean = false
    private var mPasswordHasFocus: Boolean = false

    @Bindable
    fun getOutgoingServer() = mOutgoingServer
    fun setOutgoingServer(value: String) {
        if (mOutgoingServer != value) {
            mOutgoingServer = value
            notifyPropertyChanged(BR.outgoingServer, true)
        }
    }

    @Bindable
    fun getPort() = mPort
    fun setPort(value: String) {
        if (mPort != value) {
            mPort = value
            notifyPropertyChanged(BR.port, true)
        }
    }

    @Bindable
    fun getUsername() = mUsername
    fun setUsername(value: String) {
        if (mUsername != value) {
            mUsername = value
            notifyPropertyChanged(BR.username, true)
        }
    }

    @Bindable
    fun getPassword(): String {
        // When the binding writes the placeholder back, setPassword ignores that exact value, so
        // the stored password stays empty.
        return if (mPassword.isEmpty() && mEnablePasswordPlaceholder && !mPasswordHasFocus) PASSWORD_PLACEHOLDER else mPassword
    }

    fun getActualPassword(): String {
        return if (mPassword.isEmpty() || mPassword == PASSWORD_PLACEHOLDER) "" else mPassword
    }

    fun setPassword(value: String) {
        if (mPassword != value && value != PASSWORD_PLACEHOLDER) {
            mPassword = value
            notifyPropertyChanged(BR.password, true)
            // Editing the password clears any earlier error.
            setPasswordError(null)
        }
    }

    @Bindable
    fun getPasswordError() = mPasswordError
    fun setPasswordError(value: String?) {
        if (mPasswordError != value) {
            mPasswordError = value
            // Showing an error is not a user edit, so it leaves the edited flag unchanged.
            notifyPropertyChanged(BR.passwordError, false)
        }
    }

    fun getIsEdited(): Boolean {
        return mIsEdited
    }

    fun setIsEdited(edited: Boolean) {
        mIsEdited = edited
    }

    fun setEnablePasswordPlaceholder(value: Boolean) {
        mEnablePasswordPlaceholder = value
        // Notifies password so the getter re-evaluates whether to show the placeholder. The edited
        // flag is left alone.
        notifyPropertyChanged(BR.password, false)
    }

    fun onPasswordFocusChange(hasFocus: Boolean) {
        mPasswordHasFocus = hasFocus
        notifyPropertyChanged(BR.password, false)
    }

    private fun notifyPropertyChanged(fieldId: Int, modified: Boolean) {
        super.notifyPropertyChanged(fieldId)
        if (modified) {
            setIsEdited(true)
        }
    }
}
