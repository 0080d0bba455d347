/*
 * Shows a one-time introduction to the panic feature and hosts an interactive tutorial inside the
 * dialog. The intro screen offers Start, Remind me later and Close; Start hides the intro views,
 * reveals the frame that already holds a PanicTutorialFragment, and starts it. When that fragment
 * reports its timer finished, the final-screen fragment is added into the same frame, and its
 * tryAgain removes it again. Start, Close and both onClose callbacks turn off the stored
 * show-tutorial flag, while Remind me later only dismisses.
 */
package com.renvotra.gold.Dialogs

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvotra.gold.Fragments.PanicTutorialFinalScreen
import com.renvotra.gold.Fragments.PanicTutorialFragment
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

class PanicTutorialDialog : BasicDialogFragment() {

    /**
     * Built once per view creation and reused: added when the timer finishes and removed again on
     * tryAgain.
     */
    lateinit var mTutorialFinishedFragment: PanicTutorialFinalScreen
    lateinit var mFragment : PanicTutorialFragment


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_panic_tutorial,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

            mTutorialFinishedFragment = PanicTutorialFinalScreen.newInstance(object : PanicTutorialListener {
                override fun onClose() {
                    stopShowPanicFeatureTutorial()
                    this@PanicTutorialDialog.dismiss()
                }

                override fun tryAgain() {
                    // The field is read when the callback runs, after it has been assigned, so the
                    // listener can refer to its own fragment.
                    val fragment = mTutorialFinishedFragment
                    childFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitNow()
                }
            })

            val string = TranslationManager.getString(R.string.new_panic_feature)
            // The headline comes first in the combined text, so the span from 0 to its length
            // covers exactly it; a 10-character headline makes characters 0 to 9 bold and leaves
            // the rest plain.
            val spannableString = SpannableStringBuilder(string + TranslationManager.getString(
                R.string.new_panic_feature_nallow_you_to_send_panic_nalert_and_share_location))
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                string.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.tutorial_msg).setText(spannableString)
            requireView().findViewById<TextView>(R.id.panic_start_tutorial).text = TranslationManager.getString(R.string.start_tutorial)
            requireView().findViewById<TextView>(R.id.panic_tutorial_remind_me_later).text = TranslationManager.getString(R.string.remind_me_later)
            mFragment = PanicTutorialFragment(object : PanicTutorialListener {
                override fun onTimerFinished() {
                    val fragment = mTutorialFinishedFragment
                    childFragmentManager.beginTransaction()
                        .add(R.id.panic_tutorial_frame, fragment)
                        .commit()
                }

                override fun onClose() {
                    stopShowPanicFeatureTutorial()
                    this@PanicTutorialDialog.dismiss()
                }
            })

        // The tutorial fragment is attached immediately, but the Start handler is what sets the
        // frame VISIBLE and calls start().
        childFragmentManager.beginTransaction().replace(R.id.panic_tutorial_frame,mFragment).commit()

            requireView().findViewById<TextView>(R.id.panic_start_tutorial).setOnClickListener {
                // The flag is cleared as soon as the tutorial begins, so it will not be offered
                // again even if the user leaves partway through.
                stopShowPanicFeatureTutorial()
                requireView().findViewById<ImageView>(R.id.closeBtn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tutorial_msg).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.panic_start_tutorial).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.panic_tutorial_remind_me_later).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.panic_tutorial_decoration).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.panic_tutorial_button).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.panic_tutorial_overlay).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.panic_tutorial_frame).visibility = View.VISIBLE
                mFragment.start()
            }

            requireView().findViewById<TextView>(R.id.panic_tutorial_remind_me_later).setOnClickListener {
                // Dismisses without touching the stored flag, so whether the tutorial is shown
                // again depends on its current value.
                this.dismiss()
            }

            requireView().findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
                stopShowPanicFeatureTutorial()
                this@PanicTutorialDialog.dismiss()
            }



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, for the theme to take effect.
        this.setStyle(STYLE_NORMAL,R.style.CompactDialogThemeNoMargin)
    }

    /**
     * Every method except onClose has an empty default, so each implementer overrides only the
     * callbacks it needs.
     */
    interface PanicTutorialListener {

        fun onTimerFinished(){}
        fun onClose()
        fun tryAgain(){}
        fun isAttached(){}
    }

    fun stopShowPanicFeatureTutorial(){
        // Writes false so the panic feature tutorial is marked as not to be shown again.
        GeneralSettingsManager.setShowPanicFeatureTutorial(context,false)
    }

}
