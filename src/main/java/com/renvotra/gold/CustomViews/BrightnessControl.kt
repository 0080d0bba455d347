/*
 * Wraps an inflated layout holding a SeekBar and relays its events. The view registers itself as
 * the SeekBar's listener and passes each of the three callbacks on to one outside listener.
 * Progress and max are not cached: every getter and setter looks the SeekBar up again by id.
 */
package com.renvotra.gold.CustomViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.renvotra.gold.R

class BrightnessControl : RelativeLayout, SeekBar.OnSeekBarChangeListener {
    /**
     * Only one outside listener is held, and a later add call replaces it. Until one is set,
     * SeekBar events are dropped.
     */
    internal var mOnSeekBarChangeListener: SeekBar.OnSeekBarChangeListener? = null

    fun init(context: Context, attrs: AttributeSet) {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_brightness_control, this)
        findViewById<SeekBar>(R.id.seekBar)?.setOnSeekBarChangeListener(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.init(context, attrs)
    }

    fun addOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        mOnSeekBarChangeListener = listener
    }

    override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
        mOnSeekBarChangeListener?.onProgressChanged(seekbar, progress, fromUser)
    }

    override fun onStartTrackingTouch(seekbar: SeekBar?) {
        mOnSeekBarChangeListener?.onStartTrackingTouch(seekbar)
    }

    override fun onStopTrackingTouch(seekbar: SeekBar?) {
        mOnSeekBarChangeListener?.onStopTrackingTouch(seekbar)
    }

    fun setProgress(progress: Int) {
        // A programmatic change that moves the value makes SeekBar call onProgressChanged with
        // fromUser false, and that call is forwarded like a user drag.
        findViewById<SeekBar>(R.id.seekBar).progress = progress
    }

    fun getProgress(): Int {
        return findViewById<SeekBar>(R.id.seekBar).progress
    }

    fun getMax(): Int {
        return findViewById<SeekBar>(R.id.seekBar).max
    }
}
