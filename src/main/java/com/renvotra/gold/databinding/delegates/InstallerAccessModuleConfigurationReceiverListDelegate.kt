/*
 * Groups four receiver item delegates as the bindable slots item1 to item4, each filled with a
 * fresh instance at construction. Only replacing a whole slot notifies this object. Edits inside
 * an item reach only that item's own observers, and this class keeps no edited flag of its own.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR

class InstallerAccessModuleConfigurationReceiverListDelegate : BaseObservable() {

    @get:Bindable
    var item1: InstallerAccessModuleConfigurationReceiverItemDelegate = InstallerAccessModuleConfigurationReceiverItemDelegate()
        set(value) {
            // The item delegates do not override equals, so this check compares references.
            // Assigning the same instance is ignored, while any different instance notifies
            // BR.item1, even one with equal field values.
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.item1)
            }
        }

    @get:Bindable
    var item2: InstallerAccessModuleConfigurationReceiverItemDelegate = InstallerAccessModuleConfigurationReceiverItemDelegate()
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.item2)
            }
        }

    @get:Bindable
    var item3: InstallerAccessModuleConfigurationReceiverItemDelegate = InstallerAccessModuleConfigurationReceiverItemDelegate()
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.item3)
            }
        }

    @get:Bindable
    var item4: InstallerAccessModuleConfigurationReceiverItemDelegate = InstallerAccessModuleConfigurationReceiverItemDelegate()
        set(value) {
            if (field != value) {
                field = value
                notifyPropertyChanged(BR.item4)
            }
        }

}
