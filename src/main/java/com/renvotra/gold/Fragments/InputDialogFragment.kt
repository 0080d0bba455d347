/*
 * Shows a themed dialog with a title, one text input and a positive button, configured by
 * arguments that newInstance packs into a bundle. The completion listener is kept in a field
 * rather than in the arguments. onCreateView binds the view model to the inflated layout.
 * onViewCreated then applies the arguments and observes the view model's editing-end event. When
 * that event fires, the listener receives the current input text, and the dialog is dismissed
 * unless it returns true. A fragment recreated by the system has no listener and dismisses on the
 * first event.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renvotra.gold.R
import com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel
import com.renvotra.gold.databinding.DialogInputBinding

class InputDialogFragment : DialogFragment() {

    companion object {
        const val PARAM_TITLE = "title"
        const val PARAM_INPUT_HINT = "input_hint"
        const val PARAM_INPUT_VALUE = "input_value"
        const val PARAM_INPUT_DRAWABLE = "input_drawable"
        const val PARAM_POSITIVE_BTN_TEXT = "positive_btn_text"

        /**
         * The values are typed Any?, but onViewCreated reads the texts with getString and the
         * drawable with getInt. A title passed as a resource id therefore shows nothing, and a
         * drawable passed as anything but an Int is ignored.
         */
        fun newInstance(
            title: Any? = null,
            inputValue: Any? = null,
            inputHint: Any? = null,
            inputDrawable: Any? = null,
            positiveBtnText: Any? = null,
            listener: ((inputValue: String?) -> Boolean)? = null): InputDialogFragment {
            val fragment = InputDialogFragment()
            fragment.arguments = bundleOf(
                PARAM_TITLE to title,
                PARAM_INPUT_HINT to inputHint,
                PARAM_INPUT_VALUE to inputValue,
                PARAM_INPUT_DRAWABLE to inputDrawable,
                PARAM_POSITIVE_BTN_TEXT to positiveBtnText
            )
            fragment.completionListener = listener
            return fragment
        }
    }

    private lateinit var viewModel: InputDialogViewModel
    private var completionListener: ((inputText: String?) -> Boolean)? = null
    private lateinit var binding: DialogInputBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, which is why it sits in onCreate rather than in
        // the view callbacks.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model outlives a configuration change while the
        // listener field does not.
        viewModel = ViewModelProvider(this).get(InputDialogViewModel::class.java)

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_input, container, false)
        binding.viewModel = viewModel
        // Without a lifecycle owner the layout's LiveData bindings would not update.
        binding.lifecycleOwner = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // live data for the editing
        viewModel.editingEndLiveData.observe(viewLifecycleOwner, Observer {
            // Returning true keeps the dialog open, for example to reject the entered text; a
            // missing listener always dismisses.
            if (completionListener == null ||
                !(completionListener!!.invoke(viewModel.inputText))) {
                dismiss()
            }
        })

        // handle arguments
        if (arguments != null) {
            binding.titleView.text = arguments!!.getString(PARAM_TITLE)
            binding.inputView.hint = arguments!!.getString(PARAM_INPUT_HINT)
            binding.inputView.setText(arguments!!.getString(PARAM_INPUT_VALUE))

            // getInt yields 0 both for a missing key and for a null value, so 0 means no drawable
            // was given.
            if (arguments!!.getInt(PARAM_INPUT_DRAWABLE) != 0) {
                // Replaces only the right-hand drawable and keeps the left, top and bottom ones,
                // each drawn at its intrinsic size (a freshly loaded drawable has empty bounds).
                binding.inputView.setCompoundDrawablesWithIntrinsicBounds(
                    binding.inputView.compoundDrawables.getOrNull(0), binding.inputView.compoundDrawables.getOrNull(1),
                    ContextCompat.getDrawable(requireContext(), arguments!!.getInt(PARAM_INPUT_DRAWABLE)),
                    binding.inputView.compoundDrawables.getOrNull(3))
            }

            binding.positiveBtn.text = arguments!!.getString(PARAM_POSITIVE_BTN_TEXT)
        }
    }
}
