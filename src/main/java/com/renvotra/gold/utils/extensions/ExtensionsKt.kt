/*
 * Adds Android helpers for detecting taps on an EditText's compound drawables, for showing and
 * hiding the soft keyboard, and for running a callback-based BasicRequest as a suspending call
 * with a timeout. The Fragment keyboard helpers call the Activity versions through
 * requireActivity, so the fragment must be attached. getResponse installs its own response
 * listener, then passes the result to the listener that was set before.
 */
package com.renvotra.gold.utils.extensions

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.renvotra.gold.volley.BasicRequest

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

fun EditText.setOnCompoundDrawableClick(
    onLeftClick: (() -> Unit)? = null,
    onTopClick: (() -> Unit)? = null,
    onRightClick: (() -> Unit)? = null,
    onBottomClick: (() -> Unit)? = null
) {
    setOnTouchListener { _, motionEvent ->
        if (motionEvent.action == MotionEvent.ACTION_UP) {
            // Drawables are indexed left, top, right, bottom and checked in that order, so only
            // the first matching edge fires. A missing drawable counts as width 0, so this branch
            // then matches only at x <= 0.
            if (motionEvent.x <= (compoundDrawables[0]?.bounds?.width() ?: 0)) {
                onLeftClick?.let { it() }
            } else if (motionEvent.y <= (compoundDrawables[1]?.bounds?.height() ?: 0)) {
                onTopClick?.let { it() }
            } else if (motionEvent.x >= this.width - (compoundDrawables[2]?.bounds?.width() ?: 0)) {
                onRightClick?.let { it() }
            } else if (motionEvent.y >= this.height - (compoundDrawables[3]?.bounds?.height()
                    ?: 0)
            ) {
                onBottomClick?.let { it() }
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return@setOnTouchListener false
    }
}

fun Activity.setKeyboardOn(view: View) {
    view.requestFocus()
    (this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(
            view,
            InputMethodManager.SHOW_IMPLICIT
        )
}

fun Activity.setKeyboardOff() {
    // Does nothing when no view has focus.
    this.currentFocus?.let { view ->
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.clearFocus()
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun Fragment.setKeyboardOff() {
    requireActivity().setKeyboardOff()
}

fun Fragment.setKeyboardOn(view: View) {
    requireActivity().setKeyboardOn(view)
}

/**
 * Executes the request and suspends until a response arrives or 10 seconds pass.
 * The listener that was set before the call is notified with the response afterwards.
 */
suspend fun BasicRequest.getResponse(context: Context): BasicRequest.Response {
    val listener = responseListener
    // Throws TimeoutCancellationException if no response arrives within 10000 ms.
    return withTimeout(10000) {
        suspendCancellableCoroutine<BasicRequest.Response?> {
            setResponseListener { response ->
                it.resumeIfActive(response)
            }
            // The listener is set before execute so an early response is not lost.
            execute(context)
        }
    }!!.apply {
        listener?.onResponse(this)
    }
}

fun <T> Continuation<T>.resumeIfActive(value: T) {
    // Skips the resume when the coroutine is no longer active.
    if (context.isActive) {
        resume(value)
    }
}
