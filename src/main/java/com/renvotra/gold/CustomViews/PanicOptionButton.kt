/*
 * A press-and-hold card button. Pressing in the default state plays an activation animation and
 * starts a countdown. Holding until the countdown finishes moves the button to pending-action,
 * while releasing earlier returns it to default. Every setState call records mCurrentState and
 * reports it through onStateChange, and Lottie animation events and restricted-button clicks go to
 * the same OnActionListener. Callers end a pending action with showSuccess or showFail, which show
 * a result and return to default after two seconds. showDisabled shows a message overlay and stops
 * touch handling until showEnabled.
 */
package com.renvotra.gold.CustomViews

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.vibrate

class PanicOptionButton : CardView {
    companion object {
        /**
         * Of these states, setState changes the layout only for DEFAULT and PENDING_ACTION;
         * ACTIVATING and FINALIZING are only recorded and reported.
         */
        const val STATE_DEFAULT = 0
        const val STATE_ACTIVATING = 1
        const val STATE_PENDING_ACTION = 2
        const val STATE_FINALIZING = 3

        /**
         * Asset names passed to LottieAnimationView.setAnimation.
         */
        const val ANIMATION_ACTIVATING = "animation_panic_circles.json"
        const val ANIMATION_PENDING_ACTION = "animation_panic_sending_loop.json"
        const val ANIMATION_SUCCESS = "animation_panic_success.json"
        const val ANIMATION_FAIL = "animation_panic_fail.json"

        const val ANIMATION_PENDING_TEXT = "animation_panic_sending_text.json"
        const val ANIMATION_SUCCESS_SMALL = "animation_panic_success_small.json"
        const val ANIMATION_FAIL_SMALL = "animation_panic_fail_small.json"
        const val ANIMATION_PENDING_SMALL = "animation_panic_sending_loop_small.json"
    }

    /**
     * Starts at STATE_DEFAULT and changes only through setState.
     */
    private var mCurrentState: Int = 0
    private var mOnActionListener: OnActionListener? = null
    /**
     * Started on ACTION_DOWN and cancelled on release; when it finishes it calls triggerSelf.
     */
    private var mSelfTriggerCDT: CountDownTimer? = null


    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(attrs: AttributeSet?, defStyle: Int?) {
        // Inflates the layout into this card, so every later findViewById searches that inflated
        // content.
        LayoutInflater.from(context).inflate(R.layout.view_panic_option_button, this)

        // resets the components to avoid native xml preview text values
        findViewById<TextView>(R.id.title1).text = ""
        findViewById<TextView>(R.id.title2).text = ""

        // Default hold time is 3000 ms until a caller replaces the timer through
        // setSelfTriggerDelay.
        setSelfTriggerDelay(3000)

        // Load attributes
        attrs?.let {
            // Attributes are read by index: 0 is the icon, 1 is the first title line and 2 is the
            // second.
            val a = context.theme.obtainStyledAttributes(
                attrs, R.styleable.PanicOptionButton, 0, 0
            )

            // icon
            if (a.hasValue(0)) {
                val typedValue = TypedValue()
                a.getValue(0, typedValue)
                findViewById<ImageView>(R.id.icon).setImageResource(typedValue.resourceId)
            }

            // title
            if (a.hasValue(1)) {
                val typedValue = TypedValue()
                a.getValue(1, typedValue)
                // A resource reference is resolved through TranslationManager; a literal value
                // uses the raw string.
                if (typedValue.type == TypedValue.TYPE_REFERENCE || typedValue.resourceId != 0) {
                    findViewById<TextView>(R.id.title1).text = TranslationManager.getString(typedValue.resourceId)
                } else {
                    findViewById<TextView>(R.id.title1).text = typedValue.string
                }

            }
            // title
            if (a.hasValue(2)) {
                val typedValue = TypedValue()
                a.getValue(2, typedValue)

                if (typedValue.type == TypedValue.TYPE_REFERENCE || typedValue.resourceId != 0) {
                    findViewById<TextView>(R.id.title2).text = TranslationManager.getString(typedValue.resourceId)
                } else {
                    findViewById<TextView>(R.id.title2).text = typedValue.string
                }
            }
            a.recycle()
        }
        // Reapplies the titles so line one becomes uppercase and line two is hidden when empty.
        setTitle(findViewById<TextView>(R.id.title1).text, findViewById<TextView>(R.id.title2).text)

        // Forwards every animation event to the current listener; with no listener they are
        // dropped.
        findViewById<LottieAnimationView>(R.id.animationView).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
                mOnActionListener?.onAnimationRepeat(this@PanicOptionButton, animation)
            }

            override fun onAnimationEnd(animation: Animator?) {
                mOnActionListener?.onAnimationEnd(this@PanicOptionButton, animation)
            }

            override fun onAnimationCancel(animation: Animator?) {
                mOnActionListener?.onAnimationCancel(this@PanicOptionButton, animation)
            }

            override fun onAnimationStart(animation: Animator?) {
                mOnActionListener?.onAnimationStart(this@PanicOptionButton, animation)
            }
        })

        // This button appears only inside the overlay that showDisabled shows.
        findViewById<Button>(R.id.restrictedBtn).setOnClickListener {
            mOnActionListener?.onViewClick(this@PanicOptionButton, it)
        }

        // Starts with the overlay hidden and touches accepted.
        showEnabled()
    }

    fun setTitle(line1: CharSequence?, line2: CharSequence?) {
        // A null line stays null; anything else is shown in uppercase.
        findViewById<TextView>(R.id.title1).text = line1?.toString()?.uppercase()
        findViewById<TextView>(R.id.title2).text = line2
        // An empty or null second line is GONE, so it takes no layout space.
        findViewById<TextView>(R.id.title2).visibility = if (TextUtils.isEmpty(
                findViewById<TextView>(R.id.title2).text
            )
        ) View.GONE else View.VISIBLE
    }

    /**
     * Ticks every second. With 3000 ms, the tick at press time (about 3000 left) is not below 2000
     * and does not vibrate, later ticks vibrate, and onFinish vibrates once more before
     * triggering.
     */
    fun setSelfTriggerDelay(delayInMillis: Long): PanicOptionButton {
        mSelfTriggerCDT = object : CountDownTimer(delayInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished < delayInMillis - 1000) {
                    vibrate()
                }
            }

            override fun onFinish() {
                vibrate()
                triggerSelf()
            }

            // Calls the imported top-level vibrate with this view's context and 200.
            fun vibrate() {
                vibrate(context, 200)
            }
        }
        return this
    }

    fun triggerSelf() {
        // A countdown that finishes after the state has left ACTIVATING changes nothing.
        if (mCurrentState == STATE_ACTIVATING) {
            setState(STATE_PENDING_ACTION)
        }
    }

    fun setState(state: Int) {
        when (state) {
            STATE_DEFAULT -> {
                findViewById<TextView>(R.id.stateTitle).text = ""
                findViewById<RelativeLayout>(R.id.btnContainer).visibility = View.VISIBLE
                // Leaving ACTIVATING early rewinds the activation animation; from any other state
                // the animation is cleared at once.
                if (mCurrentState == STATE_ACTIVATING) {
                    findViewById<LottieAnimationView>(R.id.animationView).let {
                        if (it.isAnimating) {
                            // play the activation animation backwards, faster
                            it.pauseAnimation()
                            // For example, a speed of 1 becomes -10, so the animation runs back to
                            // its start ten times faster.
                            it.speed = -1 * it.speed * 10
                            it.resumeAnimation()
                        } else {
                            findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
                            findViewById<LottieAnimationView>(R.id.animationView).setImageBitmap(
                                null
                            )
                        }
                    }
                } else {
                    findViewById<LottieAnimationView>(R.id.animationView).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.animationView).setImageBitmap(null)
                }
            }
            STATE_PENDING_ACTION -> {
                // INVISIBLE hides the controls but keeps their space, so the card size does not
                // change.
                findViewById<RelativeLayout>(R.id.btnContainer).visibility = View.INVISIBLE
            }
        }

        // Recorded after the layout changes, because the DEFAULT branch compares against the
        // previous state.
        mCurrentState = state

        // Called for every setState, including one that repeats the current state.
        mOnActionListener?.onStateChange(this, state)
    }

    fun getState() = mCurrentState

    /**
     * Repeat count 0 plays the animation once.
     */
    fun playAnimation(resource: String?) = playAnimation(resource, 0)

    fun playAnimation(resource: String?, repeats: Int): PanicOptionButton {
        with(findViewById<LottieAnimationView>(R.id.animationView)) {
            setAnimation(resource)
            // Resets the speed because a DEFAULT rewind may have left it negative and scaled by
            // ten.
            speed = 1f
            repeatCount = repeats
            playAnimation()
        }
        return this
    }

    fun showSuccess(message: String?) {
        // In FINALIZING, a press does nothing and a release does not reset, so the result stays
        // visible.
        setState(STATE_FINALIZING)
        playAnimation(ANIMATION_SUCCESS)
        findViewById<TextView>(R.id.stateTitle).text = message

        // After 2000 ms, DEFAULT clears the message and the animation and accepts touches again.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                isEnabled = true
                setState(STATE_DEFAULT)
            }
        }, 2000)
    }

    fun showFail(errorMessage: String?) {
        setState(STATE_FINALIZING)
        playAnimation(ANIMATION_FAIL)
        findViewById<TextView>(R.id.stateTitle).text = errorMessage

        Handler().postDelayed(object : Runnable {
            override fun run() {
                isEnabled = true
                setState(STATE_DEFAULT)
            }
        }, 2000)
    }

    fun setOnActionListener(listener: OnActionListener?) {
        mOnActionListener = listener
    }

    /**
     * Always returns true, so the view keeps receiving the whole gesture even while disabled, when
     * it ignores the events.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isEnabled && event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // A press in any state but DEFAULT is ignored, so repeated presses cannot restart
                // the countdown.
                if (getState() == STATE_DEFAULT) {
                    setState(STATE_ACTIVATING)
                    playAnimation(ANIMATION_ACTIVATING)
                    mSelfTriggerCDT?.start()
                }
            } else if (listOf(
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_POINTER_UP
                ).contains(event.action)
            ) {
                mSelfTriggerCDT?.cancel()
                // Once PENDING_ACTION or FINALIZING is reached, releasing leaves the state
                // unchanged.
                if (arrayOf(STATE_DEFAULT, STATE_ACTIVATING).contains(getState()))
                    setState(STATE_DEFAULT)
            }
        }
        return true
    }

    fun showEnabled() {
        findViewById<LinearLayout>(R.id.restrictedContainer).visibility = View.GONE
        isEnabled = true
    }

    fun showDisabled(message: String?, btnText: String?) {
        findViewById<LinearLayout>(R.id.restrictedContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.restrictedMessage).text = message
        findViewById<Button>(R.id.restrictedBtn).text = btnText
        // The overlay button is hidden when its text is null or empty.
        findViewById<Button>(R.id.restrictedBtn).visibility =
            if (TextUtils.isEmpty(btnText)) View.GONE else View.VISIBLE
        isEnabled = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passes the width spec for the height too, so both dimensions are measured under the
        // width's constraints.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs.
     */
    open class OnActionListener {
        open fun onAnimationEnd(view: PanicOptionButton, animation: Animator?) {}
        open fun onAnimationCancel(view: PanicOptionButton, animation: Animator?) {}
        open fun onAnimationRepeat(view: PanicOptionButton, animation: Animator?) {}
        open fun onAnimationStart(view: PanicOptionButton, animation: Animator?) {}
        open fun onViewClick(view: PanicOptionButton, clickedView: View) {}
        open fun onStateChange(view: PanicOptionButton, state: Int) {}
    }
}
