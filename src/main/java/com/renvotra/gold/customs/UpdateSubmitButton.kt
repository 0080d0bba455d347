/*
 * A button-like layout that inflates a label, a progress spinner and a check icon, and lets
 * callers switch between them by visibility. Construction reads an optional label text and
 * all-caps flag from XML attributes, then hides the spinner and check so only the label shows at
 * first. Colour setters tint the spinner, check and label together or the label alone. Text
 * setters accept either raw text or a string resource resolved through TranslationManager.
 */
package com.renvotra.gold.customs

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class UpdateSubmitButton : RelativeLayout {

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * Every constructor funnels here. The layout must be inflated first because each later
     * findViewById relies on its children. A null defStyle is passed to the theme lookup as 0.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int?) {
        LayoutInflater.from(context).inflate(R.layout.view_update_submit_button, this)

        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.UpdateSubmitButton,
                defStyle ?: 0, 0
            )

            // index 0: label text
            if (typedArray.hasValue(0)) {
                val resourceValue = TypedValue()
                typedArray.getValue(0, resourceValue)
                // A reference such as @string/x has a non-zero resourceId and goes through the
                // translated setText(Int). A literal string in XML has resourceId 0 and is set
                // as-is.
                if (resourceValue.resourceId != 0) {
                    setText(resourceValue.resourceId)
                } else {
                    setText(resourceValue.string)
                }
            }

            // index 1: label all caps
            if (typedArray.hasValue(1)) {
                val btnLabel: TextView = findViewById(R.id.usbLabel)
                btnLabel.isAllCaps = typedArray.getBoolean(1, false)
            }

            // Releases the typed array, which must happen after both attribute reads.
            typedArray.recycle()
        }

        hideProgress()
        hideCheck()
        gravity = Gravity.CENTER
    }

    /**
     * A null colour leaves everything unchanged. A colour value of 0 still tints the spinner and
     * check, but the label falls back to white.
     */
    fun setContentColor(@ColorInt colorInt: Int?) {
        if (colorInt != null) {
            val progress: ProgressBar = findViewById(R.id.usbProgressBar)
            progress.indeterminateDrawable?.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)

            val imageView: ImageView = findViewById(R.id.usbCheck)
            imageView.setColorFilter(colorInt)

            val btnLabel: TextView = findViewById(R.id.usbLabel)
            btnLabel.setTextColor(if (colorInt != 0) colorInt else Color.WHITE)
        }
    }

    fun setLabelColor(@ColorInt colorInt: Int?) {
        if (colorInt != null) {
            val btnLabel: TextView = findViewById(R.id.usbLabel)
            btnLabel.setTextColor(colorInt)
        }
    }

    fun setText(text: CharSequence?) {
        val btnLabel: TextView = findViewById(R.id.usbLabel)
        btnLabel.text = text
    }

    fun setText(@StringRes stringId: Int) {
        val btnLabel: TextView = findViewById(R.id.usbLabel)
        btnLabel.text = TranslationManager.getString(stringId)
    }

    fun showProgress() {
        val progress: ProgressBar = findViewById(R.id.usbProgressBar)
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        val progress: ProgressBar = findViewById(R.id.usbProgressBar)
        progress.visibility = View.GONE
    }

    fun showCheck() {
        val imageView: ImageView = findViewById(R.id.usbCheck)
        imageView.visibility = View.VISIBLE
    }

    fun hideCheck() {
        val imageView: ImageView = findViewById(R.id.usbCheck)
        imageView.visibility = View.GONE
    }
}
