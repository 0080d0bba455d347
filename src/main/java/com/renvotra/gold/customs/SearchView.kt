package com.renvotra.gold.customs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renvotra.gold.R

/**
 * Search input view
 *
 * Provides functions:
 *      - [onSearch]            : Callback invoked when the user searches
 *      - [clearText]           : Clear text from editText. Also set callback with empty string.
 */
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) :
    ConstraintLayout(context, attrs, defStyle, defStyleRes), TextWatcher {

    // region variables and constants
    /**
     * Callback when user search some text
     */
    var onSearch: ((text: String) -> Unit)? = null

    // endregion variables and constants

    init {
        // The layout is inflated into this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_custom_filter_view, this)
        initViews()
    }

    // region initialization functions
    private fun initViews() {
        val editText = findViewById<TextInputEditText>(R.id.filter_search_input)
        // This view is its own TextWatcher, so every edit reaches afterTextChanged.
        editText.addTextChangedListener(this)
    }

    // endregion initialization functions

    // region OnTextChangeListener
    override fun afterTextChanged(s: Editable?) {
        // Surrounding whitespace is dropped, so "  ab " searches for "ab" and whitespace-only
        // input searches for "".
        val needle = s.toString().trim()
        // Fires on every edit, and does nothing until a caller sets onSearch.
        onSearch?.invoke(needle)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // not needed
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // not needed
    }
    // endregion OnTextChangeListener

    // region view functions implementation
    /**
     * Clear text from editText. Also set callback with empty string.
     */
    fun clearText() {
        val editText = this.findViewById<TextInputEditText>(R.id.filter_search_input)
        // Setting the text also runs afterTextChanged.
        editText.setText("")

        onSearch?.invoke("")
    }


    /**
     * Clears focus from the input items
     */
    fun removeFocus() {
        // Both the layout and the input are cleared, since focus can sit on either one.
        findViewById<TextInputLayout>(R.id.filter_search_ly).clearFocus()
        findViewById<TextInputEditText>(R.id.filter_search_input).clearFocus()
    }
    // endregion view functions implementation

}
