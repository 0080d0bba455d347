/*
 * Builds a pill-shaped toggle button from an inflated icon and label. Init reads the styled
 * attributes into fields: the label text, label colour, icon, checked fill, checked and unchecked
 * tints and the initial state. It then hands the state to setChecked. setChecked only stores the
 * flag and posts redraw, so the rounded background is built after layout, when width and height
 * are known. redraw picks the fill and tints from those fields for the current state. Colours are
 * kept as ColorDrawable wrappers, and only their color value is read.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.convertToParsableColor

class CameraAccessSetupPermissionButton : RelativeLayout {
    private var mDefaultBg: Drawable? = null
    /**
     * Holds the label colour to restore when unchecked, wrapped as a ColorDrawable so redraw can
     * read its color.
     */
    private var mDefaultLabelColor: Drawable? = null

    private var mCheckedColor: Drawable? = null

    private var mTintCheckedColor: Drawable? = null
    private var mTintUncheckedColor: Drawable? = null

    private var mIsChecked: Boolean = false

    fun init(context: Context, attrs: AttributeSet) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_camera_access_setup_permission_button, this)
        // Captured once, before any redraw replaces the background. An unchecked redraw then
        // builds its fill from this drawable.
        mDefaultBg = this.background
        mDefaultLabelColor = ColorDrawable(findViewById<TextView>(R.id.label).currentTextColor)
        val typedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.CameraAccessSetupPermissionButton,
            0,
            0)
        try {

            // A resource reference is resolved through TranslationManager, while a literal value
            // is used as written.
            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_label)) {
                val typedValue = TypedValue()
                typedArray.getValue(R.styleable.CameraAccessSetupPermissionButton_label,
                    typedValue)
                if (typedValue.resourceId != 0) {
                    findViewById<TextView>(R.id.label).text =
                        TranslationManager.getString(typedValue.resourceId)
                } else {
                    findViewById<TextView>(R.id.label).text = typedValue.string.toString()

                }
            }
            // Label text colour
            if (typedArray.hasValue(1)) {
                val typedValue = TypedValue()
                typedArray.getValue(1, typedValue)
                if (typedValue.resourceId != 0) {
                    findViewById<TextView>(R.id.label).setTextColor(context.resources.getColor(
                        typedValue.resourceId))
                } else {
                    findViewById<TextView>(R.id.label).setTextColor(Color.parseColor(
                        typedValue.string.toString().convertToParsableColor()))
                }
                // Re-captured after the styled colour is applied, so an unchecked redraw restores
                // this colour rather than the layout's default.
                mDefaultLabelColor = ColorDrawable(findViewById<TextView>(R.id.label).currentTextColor)
            }

            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_icon)) {
                // The fallback of 0 is never used here, because hasValue has already confirmed
                // that the attribute exists.
                findViewById<ImageView>(R.id.icon).setImageResource(typedArray.getResourceId(R.styleable.CameraAccessSetupPermissionButton_icon,
                    0))
            }

            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_checkedColor)) {
                val typedValue = TypedValue()
                typedArray.getValue(R.styleable.CameraAccessSetupPermissionButton_checkedColor, typedValue)
                if (typedValue.resourceId != 0) {
                    mCheckedColor = ColorDrawable(context.resources.getColor(typedValue.resourceId))
                } else {
                    mCheckedColor = ColorDrawable(Color.parseColor(
                        typedValue.string.toString().convertToParsableColor()))
                }
            }
            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_tintCheckedColor)) {
                val typedValue = TypedValue()
                typedArray.getValue(R.styleable.CameraAccessSetupPermissionButton_tintCheckedColor,
                    typedValue)
                if (typedValue.resourceId != 0) {
                    mTintCheckedColor = ColorDrawable(context.resources.getColor(typedValue.resourceId))
                } else {
                    mTintCheckedColor = ColorDrawable(Color.parseColor(
                        typedValue.string.toString().convertToParsableColor()))
                }
            }
            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_tintUncheckedColor)) {
                val typedValue = TypedValue()
                typedArray.getValue(R.styleable.CameraAccessSetupPermissionButton_tintUncheckedColor,
                    typedValue)
                if (typedValue.resourceId != 0) {
                    mTintUncheckedColor = ColorDrawable(context.resources.getColor(typedValue.resourceId))
                } else {
                    mTintUncheckedColor = ColorDrawable(Color.parseColor(
                        typedValue.string.toString().convertToParsableColor()))
                }
            }
            if (typedArray.hasValue(R.styleable.CameraAccessSetupPermissionButton_isChecked)) {
                mIsChecked = typedArray.getBoolean(R.styleable.CameraAccessSetupPermissionButton_isChecked,
                    false)
            }
        } catch (ex: Exception) {

        } finally {
            // Recycles the array whether or not a read throws. If one does throw, the attributes
            // after it keep their defaults, and setChecked below still runs.
            typedArray.recycle()
        }
        // Applies the state from XML, which is false if the attribute is absent.
        this.setChecked(mIsChecked)
    }

    /**
     * Builds a rounded rectangle with a corner radius of half the current height. For example, a
     * height of 48 gives a radius of 24, so both ends are semicircles. It adds a 1-pixel stroke in
     * a fixed colour. Only a ColorDrawable supplies the fill colour; null or any other drawable
     * type gives a transparent fill. Before layout, the height and width are 0, so the shape would
     * have no radius and no size.
     */
    fun getCustomBackground(drawable: Drawable?): Drawable {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = this.height / 2.0f
        shape.setStroke(1,
            this.resources.getColor(R.color.media_files_group_action_btn_enabled)
        )
        shape.setSize(this.width, this.height)

        if (drawable != null && drawable is ColorDrawable) {
            shape.setColor(drawable.color)
        } else {
            shape.setColor(Color.TRANSPARENT)
        }
        return shape
    }

    fun setChecked(checked: Boolean) {
        mIsChecked = checked
        // Deferring to the view's message queue lets redraw run after pending layout, so
        // getCustomBackground sees real dimensions.
        this.post {
            redraw()
        }
    }

    fun redraw() {
        // In the checked state the background changes only if a checked colour was styled. If no
        // checked tint was styled, the icon filter and label colour stay as they were.
        if (mIsChecked) {
            if (mCheckedColor != null) {
                background = getCustomBackground(mCheckedColor)
            }
            if (mTintCheckedColor != null && mTintCheckedColor is ColorDrawable) {
                findViewById<ImageView>(R.id.icon).setColorFilter((mTintCheckedColor as ColorDrawable).color)
                findViewById<TextView>(R.id.label).setTextColor((mTintCheckedColor as ColorDrawable).color)
            }
        } else {
            // The unchecked background is always rebuilt from the captured default. The icon
            // filter is cleared and the label colour is restored before the unchecked tint is
            // applied. Because the tint comes last, it overrides both when it is set.
            background =
                getCustomBackground(if (mDefaultBg != null) mDefaultBg else ColorDrawable(Color.TRANSPARENT))
            findViewById<ImageView>(R.id.icon).clearColorFilter()
            if (mDefaultLabelColor != null && mDefaultLabelColor is ColorDrawable) {
                findViewById<TextView>(R.id.label).setTextColor((mDefaultLabelColor as ColorDrawable).color)
            }
            if (mTintUncheckedColor != null && mTintUncheckedColor is ColorDrawable) {
                findViewById<ImageView>(R.id.icon).setColorFilter((mTintUncheckedColor as ColorDrawable).color)
                findViewById<TextView>(R.id.label).setTextColor((mTintUncheckedColor as ColorDrawable).color)
            }
        }
    }

    fun isChecked(): Boolean {
        return mIsChecked
    }

    /**
     * Sets the text directly, with no TranslationManager lookup, replacing any label from XML.
     */
    fun setLabel(text: CharSequence?) {
        findViewById<TextView>(R.id.label).text = text
    }

    /**
     * Only the XML-inflation constructor exists, so attrs must be non-null.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init(context, attrs)
    }
}
