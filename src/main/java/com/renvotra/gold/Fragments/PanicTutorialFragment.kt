package com.renvotra.gold.Fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvotra.gold.CustomViews.PanicOptionButton
import com.renvotra.gold.Dialogs.PanicTutorialDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

/**
 * Practice run of the panic button: the user holds the button through its countdown, a sending
 * step is played without sending anything, and the listener hears onTimerFinished.
 */
class PanicTutorialFragment(private val listener: PanicTutorialDialog.PanicTutorialListener? = null) : Fragment() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_panic_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PanicOptionButton>(R.id.panic_button).setTitle(TranslationManager.getString(R.string.need_urgent_help), null)
        view.findViewById<PanicOptionButton>(R.id.panic_button).setOnActionListener(object : PanicOptionButton.OnActionListener() {
            override fun onStateChange(view: PanicOptionButton, state: Int) {
                if (state == PanicOptionButton.STATE_PENDING_ACTION) {
                    view.playAnimation(PanicOptionButton.ANIMATION_PENDING_ACTION, -1)
                    requireView().findViewById<TextView>(R.id.tutorial_msg).text = TranslationManager.getString(R.string.sending)
                    handler.postDelayed({
                        if (isAdded) {
                            view.showSuccess(TranslationManager.getString(R.string.panic_sent))
                            listener?.onTimerFinished()
                        }
                    }, 2000)
                }
            }
        })
        view.findViewById<View>(R.id.closeBtn).setOnClickListener { listener?.onClose() ?: activity?.finish() }
        start()
    }

    /** Shows the instruction again and lets the button be held. */
    fun start() {
        view?.findViewById<TextView>(R.id.tutorial_msg)?.text = TranslationManager.getString(R.string.panic_tutorial_hold)
        view?.findViewById<PanicOptionButton>(R.id.panic_button)?.showEnabled()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance() = PanicTutorialFragment()
    }
}
