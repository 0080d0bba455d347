/*
 * Data binding adapters that let layouts set a TextInputLayout error message, where null clears
 * it, and attach a focus change listener through attributes.
 */
package com.renvotra.gold.dataBinding.bindingAdapters

import android.view.View
import androidx.databinding.BindingAdapter
import com.google.android.material.textfield.TextInputLayout

@BindingAdapter("app:errorText")
fun setErrorMessage(view: TextInputLayout, errorMessage: String?) {
    view.error = errorMessage
}

@BindingAdapter("app:onFocusChange")
fun setOnFocusChange(view: View, listener: View.OnFocusChangeListener) {
    view.onFocusChangeListener = listener
}
