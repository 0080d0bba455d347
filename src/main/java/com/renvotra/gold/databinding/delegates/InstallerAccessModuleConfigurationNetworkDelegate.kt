/*
 * Holds the editable network settings of an installer access module screen as bindable properties,
 * and each property notifies data binding only when its value really changes. Every notification
 * passes through the overridden notifyPropertyChanged, which also raises isEdited, so callers can
 * tell whether anything was modified after construction. onDisablePollingLabelClick sends a label
 * tap through the same setter path.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR

class InstallerAccessModuleConfigurationNetworkDelegate : BaseObservable() {

    @get:Bindable
    @get:JvmName("getIsSwanSite")
    @set:JvmName("setIsSwanSite")
    var isSwanSite: Boolean = true
        set(value) {
            // Equality guard: assigning true while the field is already true, as it is by default,
            // fires no callback and leaves isEdited untouched. Changing it to false notifies and
            // flags the edit.
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.isSwanSite)
            }
        }

    @get:Bindable
    var disablePolling = false
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.disablePolling)
            }
        }

    @get:Bindable
    @get:JvmName("getIsDHCP")
    @set:JvmName("setIsDHCP")
    var isDHCP: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.isDHCP)
            }
        }

    @get:Bindable
    var ipAddress: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.ipAddress)
            }
        }

    @get:Bindable
    var subnetMask: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.subnetMask)
            }
        }

    @get:Bindable
    var gateway: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.gateway)
            }
        }

    @get:Bindable
    var primaryDns: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.primaryDns)
            }
        }

    @get:Bindable
    var secondaryDns: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.secondaryDns)
            }
        }

    @get:Bindable
    var port: String = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.port)
            }
        }

    /**
     * This flag is not bindable and not notified, so bound views are not refreshed when it flips.
     * Only notifyPropertyChanged sets it, and nothing in this class clears it.
     */
    @get:JvmName("getIsEdited")
    @set:JvmName("setIsEdited")
    var isEdited = false

    fun onDisablePollingLabelClick() {
        // The toggle goes through the disablePolling setter. It always changes the value, so it
        // always notifies and marks the delegate edited.
        disablePolling = !disablePolling
    }

    // Any property change marks the delegate as edited
    override fun notifyPropertyChanged(fieldId: Int) {
        // The superclass dispatches callbacks synchronously before the flag is set. A callback
        // that reads isEdited during the first change still sees false.
        super.notifyPropertyChanged(fieldId)
        isEdited = true
    }
}
