/*
 * Keeps an input dialog's text bindable and signals the end of editing through LiveData. As a
 * ViewModel, it implements Observable itself by keeping binding callbacks in a
 * PropertyChangeRegistry.
 */
package com.renvotra.gold.dataBinding.viewModels

import androidx.databinding.Bindable
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvotra.gold.BR

class InputDialogViewModel : ViewModel(), Observable {

    /**
     * The registry is created on the first add, remove or notify.
     */
    private val callbacks: PropertyChangeRegistry by lazy { PropertyChangeRegistry() }
    var editingEndLiveData = MutableLiveData<Boolean>()

    @get:Bindable
    var inputText: String = ""
        set(value) {
            if (field != value) {
                field = value
                callbacks.notifyChange(this, BR.inputText)
            }
        }

    fun onPositiveBtnClick() {
        // setValue must run on the main thread. Each click delivers true to active observers
        // again, even when the value is already true.
        editingEndLiveData.value = true
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback?) {
        callbacks.remove(callback)
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback?) {
        callbacks.add(callback)
    }

}
