/*
 * A status row holding a Lottie icon and a text label, built from view_panic_status_item. Callers
 * update both parts at once through showMessage.
 */
package com.renvotra.gold.CustomViews

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.renvotra.gold.R

class PanicStatusItemView : RelativeLayout {

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(attrs: AttributeSet?, defStyle: Int?) {
        LayoutInflater.from(context).inflate(R.layout.view_panic_status_item, this)
    }

    /**
     * Stops and clears any current icon animation before loading the named asset. It then resets
     * speed to 1 and plays with repeats extra runs, so 0 plays once. The icon lookup is
     * null-checked, but the label lookup is not.
     */
    fun showMessage(resource: String?, repeats: Int, text: String?) {
        findViewById<LottieAnimationView>(R.id.icon)?.let {
            it.cancelAnimation()
            it.clearAnimation()
            it.setAnimation(resource)
            it.speed = 1f
            it.repeatCount = repeats
            it.playAnimation()
        }
        findViewById<TextView>(R.id.label).text = text
    }
}
