/*
 * Inflates the input dialog layout under the dialog theme and attaches a binding and a view model
 * by hand. It then checks that text flows from the model to the field and back, and that the
 * positive button sets the model's editing-end LiveData.
 */
package com.renvotra.gold.installer

import android.app.Application
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import com.renvotra.gold.R
import com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel
import com.renvotra.gold.databinding.DialogInputBindingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The input dialog's layout and binding: the text goes both ways and the button ends editing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InputDialogBindingTest {

    @Test
    fun textIsBoundBothWaysAndTheButtonEndsEditing() {
        val context = RuntimeEnvironment.getApplication()
        // The theme is set before inflation so that any theme attributes the layout refers to can
        // resolve.
        context.setTheme(R.style.AppDialogTheme)
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_input, null)
        // The generated binding is built over the already inflated root, with no binding
        // component.
        val binding = DialogInputBindingImpl(null, root)
        val viewModel = InputDialogViewModel()
        viewModel.inputText = "AB12CD34"
        binding.viewModel = viewModel
        // Without this call the bindings would still be pending, and the field would be empty at
        // the first assert.
        binding.executePendingBindings()

        val input = root.findViewById<EditText>(R.id.inputView)
        assertEquals("AB12CD34", input.text.toString())
        // The two-way binding's text listener writes the new text straight back to inputText, so
        // no further execution step is needed.
        input.setText("EF56")
        assertEquals("EF56", viewModel.inputText)
        root.findViewById<Button>(R.id.positiveBtn).performClick()
        // Comparing with == true also fails cleanly when the LiveData value is still null.
        assertTrue(viewModel.editingEndLiveData.value == true)
    }
}
