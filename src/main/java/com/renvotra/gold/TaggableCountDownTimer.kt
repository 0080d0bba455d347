package com.renvotra.gold

import android.os.CountDownTimer

/**
 * it is allow for tagging a specific CountDownTimer
 * where there can be some such objects to perform with
 * the same methods and functionality.
 * so you can simply set a tag to create dynamic functionality ....
 */

abstract class TaggableCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    private var mTag: Any? = null

    /**
     * Returns this so the tag can be set in a chain right after construction, letting timers that
     * share one subclass be told apart.
     */
    fun setTag(tag: Any?): TaggableCountDownTimer {
        mTag = tag
        return this
    }

    fun getTag(): Any? {
        return mTag
    }

}
