/*
 * Builds a centered button-like view from an inflated layout holding a label, a progress spinner
 * and a check icon, which callers toggle to show submit states. Construction inflates the layout,
 * applies the optional XML text and all-caps attributes, then hides the spinner and check. Every
 * method looks its child up by id on each call, so no child references are kept.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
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

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,
            attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * All three constructors funnel here, and the inflate must come first because the attribute
     * handling and hide calls below find children by id.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int?) {
        LayoutInflater.from(context).inflate(R.layout.view_update_submit_button, this)

        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(attrs,
                    R.styleable.UpdateSubmitButton, defStyle ?: 0, 0)

            if (a.hasValue(R.styleable.UpdateSubmitButton_updateSubmitText)) {
                // Can be reference id or normal string
                val updateSubmitTextTv = TypedValue()
                a.getValue(R.styleable.UpdateSubmitButton_updateSubmitText, updateSubmitTextTv)
                // A reference such as @string/submit has a nonzero resourceId and goes through the
                // translated lookup, while a literal such as Submit has resourceId 0 and is set as
                // plain text.
                if (updateSubmitTextTv.type == TypedValue.TYPE_REFERENCE || updateSubmitTextTv.resourceId != 0) {
                    setText(updateSubmitTextTv.resourceId)
                } else {
                    setText(updateSubmitTextTv.string)
                }
            }
            if (a.hasValue(R.styleable.UpdateSubmitButton_updateSubmitAllCaps)) {
                val tv = findViewById<TextView>(R.id.usbLabel)
                tv.isAllCaps = a.getBoolean(R.styleable.UpdateSubmitButton_updateSubmitAllCaps, false)
            }

            a.recycle()
        }

        // The spinner and check start hidden whatever the attributes say, so only the label shows
        // until showProgress or showCheck is called.
        hideProgress()
        hideCheck()

        gravity = Gravity.CENTER
    }

    /**
     * Tints the spinner, check and label together, and a null color leaves all three unchanged.
     */
    fun setContentColor(@ColorInt contentColor: Int?) {
        if (contentColor == null) {
            return
        }
        val c = contentColor
        val pb = findViewById<ProgressBar>(R.id.usbProgressBar)
        pb.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(c, PorterDuff.Mode.SRC_IN)

        val check = findViewById<ImageView>(R.id.usbCheck)
        check.setColorFilter(c)

        val text = findViewById<TextView>(R.id.usbLabel)
        // A color of 0 turns the label white, while the spinner and check still get 0 as their
        // filter color.
        text.setTextColor(if (c == 0) Color.WHITE else c)
    }

    fun setLabelColor(@ColorInt labelColor: Int?) {
        if (labelColor == null) {
            return
        }
        val c = labelColor
        val text = findViewById<TextView>(R.id.usbLabel)
        text.setTextColor(c)
    }

    fun setText(text: CharSequence?) {
        val tv = findViewById<TextView>(R.id.usbLabel)
        tv.text = text
    }

    /**
     * Resolves the id through TranslationManager rather than the context, and XML references from
     * init take this path too.
     */
    fun setText(@StringRes resId: Int) {
        val tv = findViewById<TextView>(R.id.usbLabel)
        tv.text = TranslationManager.getString(resId)
    }

    /**
     * Only the spinner's visibility changes, so the label and check stay as they are.
     */
    fun showProgress() {
        val pb = findViewById<ProgressBar>(R.id.usbProgressBar)
        pb.visibility = VISIBLE
    }

    fun hideProgress() {
        val pb = findViewById<ProgressBar>(R.id.usbProgressBar)
        pb.visibility = GONE
    }

    fun showCheck() {
        val check = findViewById<ImageView>(R.id.usbCheck)
        check.visibility = VISIBLE
    }

    fun hideCheck() {
        val check = findViewById<ImageView>(R.id.usbCheck)
        check.visibility = GONE
    }

}
