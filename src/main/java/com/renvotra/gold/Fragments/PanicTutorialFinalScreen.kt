/*
 * Shows the last page of the panic tutorial, setting translated text on three labels. When a
 * listener is present, it sends the exit label's click to onClose and the retry label's click to
 * tryAgain. The listener comes only through the constructor, so it is not saved in the fragment's
 * arguments.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renvotra.gold.Dialogs.PanicTutorialDialog
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R

/**
 * A simple [Fragment] subclass.
 * Use the [PanicTutorialFinalScreen.newInstance] factory method to
 * create an instance of this fragment.
 */
class PanicTutorialFinalScreen(private val listener: PanicTutorialDialog.PanicTutorialListener? = null) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_panic_tutorial_final_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Labels are filled before any click wiring, so the texts appear even when there is no
        // listener.
        requireView().findViewById<TextView>(R.id.tutorial_ended).text = TranslationManager.getString(R.string.tutorial_ended)
        requireView().findViewById<TextView>(R.id.panic_exit_tutorial).text = TranslationManager.getString(R.string.exit_tutorial)
        requireView().findViewById<TextView>(R.id.panic_retry_tutorial).text = TranslationManager.getString(R.string.try_again)

        // A screen the system recreates has no listener; the tutorial dialog replaces it with its
        // own fragment when its view is made again.
        listener?.let {
            requireView().findViewById<TextView>(R.id.panic_exit_tutorial).setOnClickListener(object:View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener is the captured it from the let block, so the click uses the
                    // instance given at construction.
                    it.onClose()
                }
            })
            requireView().findViewById<TextView>(R.id.panic_retry_tutorial).setOnClickListener(object:View.OnClickListener {
                override fun onClick(v: View?) {
                    it.tryAgain()
                }
            })
        }

    }

    companion object {

        /**
         * Because the constructor parameter has a default value, Kotlin also makes a no-argument
         * constructor; the system can use it to recreate the fragment, and then listener is null
         * and no clicks are wired.
         */
        @JvmStatic
        fun newInstance(listener: PanicTutorialDialog.PanicTutorialListener):PanicTutorialFinalScreen {
            return PanicTutorialFinalScreen(listener)
        }
    }
}
