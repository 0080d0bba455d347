/*
 * Backs one receiver row with bindable checked, title, wan1 and wan2 values and notifies binding
 * only on real changes. Every notification through notifyPropertyChanged also raises isEdited, so
 * an item can report whether any of its fields changed.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR

class InstallerAccessModuleConfigurationReceiverItemDelegate : BaseObservable() {

    @get:Bindable
    var checked = false
        set(value) {
            // Assigning the value the field already holds is ignored. Reloading identical data
            // therefore does not count as an edit, while setting title from "" to "A" does.
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.checked)
            }
        }

    @get:Bindable
    var title = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.title)
            }
        }

    @get:Bindable
    var wan1 = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.wan1)
            }
        }

    @get:Bindable
    var wan2 = ""
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.wan2)
            }
        }

    @get:JvmName("getIsEdited")
    @set:JvmName("setIsEdited")
    var isEdited = false

    // Any property change marks the item as edited
    override fun notifyPropertyChanged(fieldId: Int) {
        super.notifyPropertyChanged(fieldId)
        isEdited = true
    }

}
