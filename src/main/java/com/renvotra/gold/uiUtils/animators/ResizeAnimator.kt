/*
 * Animates a view's width and height together from start to end over duration milliseconds by
 * rewriting its layout params on every frame of an int ValueAnimator. The optional listener is
 * attached before start, so it also gets the start event.
 */
package com.renvotra.gold.uiUtils.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Point
import android.view.View

class ResizeAnimator(val view: View, val start: Int, val end: Int,
                     val duration: Long, private val animatorListener: Animator.AnimatorListener?,
                     center : Point? = null, centerView : View? = null) {
    private var animator : ValueAnimator? = null
    fun start() {
        val animator = ValueAnimator.ofInt(start, end)
        // Width and height follow the same animated value
        animator.addUpdateListener{
            val lp = view.layoutParams
            lp.height = it.animatedValue as Int
            lp.width = it.animatedValue as Int
            // Assigning the params back asks for a new layout; changing the fields of lp alone
            // would not resize the view.
            view.layoutParams = lp
            view.invalidate()
        }
        animatorListener?.let {
            animator.addListener(it)
        }
        // Keeps the running animator in the field.
        this.animator = animator
        animator.duration = duration
        animator.start()
    }
}
