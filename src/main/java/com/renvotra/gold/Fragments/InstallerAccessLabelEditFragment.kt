/*
 * Edits one text label: either a free string passed in, or the label of a panel item (area, zone,
 * IP module PGM, panel PGM or door) chosen by a type code and an index. onViewCreated reads the
 * arguments, wires the submit button and then calls loadData. loadData fills the field, going
 * through the translation manager for items and running again when a new translation arrives. On
 * submit, the text is checked against the length limit and encoded to bytes with the panel
 * language. For an item, the local copy is updated and the label is sent to the panel by type, and
 * the new text is then reported through fragmentCallbackListener.
 */
package com.renvotra.gold.Fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.renvotra.gold.Interfaces.IPanel
import com.renvotra.gold.Interfaces.TAction
import com.renvotra.gold.Managers.GeneralSettingsManager.getPanelLanguage
import com.renvotra.gold.Managers.GeneralSettingsManager.getSiteSettings
import com.renvotra.gold.Managers.GeneralSettingsManager.setSiteSettings
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.RuntimeStatusManager.getInstance
import com.renvotra.gold.Models.PanelLanguage
import com.renvotra.gold.PNLanguageUtilNew
import com.renvotra.gold.R
import com.renvotra.gold.customs.TextInputEditText
import com.renvotra.gold.customs.UpdateSubmitButton

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [InstallerAccessLabelEditFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class InstallerAccessLabelEditFragment : BasicFragment(){
    /**
     * Free-text label shown when no item is selected; read from PARAM_VALUE.
     */
    var mValue: String? = null
    /**
     * A value of 0 or less means no limit; a positive value turns on the counter and the submit
     * length check.
     */
    var mMaxLength = 0
    var mPanelLanguage: PanelLanguage? = null
    /**
     * Stays -1 until arguments are read; only 114 to 118 select an item in loadData and
     * onSubmitBtnClick.
     */
    var mItemType = -1
    /**
     * Position in the list of the selected item kind; it must be 0 or more for item mode.
     */
    var mItemIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_installer_access_label_edit, container, false)
    }

    /**
     * Arguments are read here rather than in onCreate, so they are set just before loadData first
     * needs them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context: Context? = context
        // The panel language is resolved before loadData because both the translation lookup and
        // the byte encoding on submit use it.
        mPanelLanguage = getPanelLanguage(context, getInstance().getSiteLoginOneSiteSwanData())

        mValue = arguments?.getString(PARAM_VALUE)
        // Bundle.getInt gives 0 for a missing key, so the elvis default applies only when
        // arguments itself is null.
        mMaxLength = arguments?.getInt(PARAM_MAX_LENGTH) ?: mMaxLength

        // The free-text factory stores no item type, so this becomes 0, and the mItemType > 0 test
        // then keeps the fragment in free-text mode.
        mItemType = arguments?.getInt(PARAM_ITEM_TYPE) ?: mItemType
        mItemIndex = arguments?.getInt(PARAM_ITEM_INDEX) ?: mItemIndex

        requireView().findViewById<UpdateSubmitButton>(R.id.submitBtn)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        onSubmitBtnClick()
                    }
                })


        // Runs last, after every field it reads has been set from the arguments.
        loadData()
    }

    fun loadData() {
        // Item mode needs both a positive type and a non-negative index. For example,
        // newInstance("Kitchen", 16) leaves the type at 0, so the field shows "Kitchen".
        val value: String? = if (mItemType > 0 && mItemIndex >= 0) {
            val labelTranslationManager = LabelTranslationManager.getInstance()
            // getOrNull yields null for an index past the end, and an unknown type also yields
            // null, so a bad index never throws here.
            val item: Any? = when(mItemType) {
                114 -> { // area
                    getInstance().getAreaControlSummary()?.areasTheOriginal?.getOrNull(mItemIndex)
                }
                115 -> { // zone
                    getInstance().getManagedConnection()?.module?._panel?.zones()?.getOrNull(mItemIndex)
                }
                116 -> { // PGM of the IP module
                    getInstance().getAreaControlSummary()?.areasTheOriginal?.getOrNull(0)?.panel?._module?.pgmFromIpModuleHandler?.arrayOfPgmsFromModule?.getOrNull(mItemIndex)
                }
                117 -> { // panel PGM
                    getInstance().getManagedConnection()?.module?._panel?.pgMs?.getOrNull(mItemIndex)
                }
                118 -> { // door
                    getInstance().getManagedConnection()?.module?._panel?.doors()?.getOrNull(mItemIndex)
                }
                else -> {
                    null
                }
            }
            // The field shows translatedOrOriginal from the returned translatable. When the
            // listener later reports a new translation, loadData runs again to show it.
            labelTranslationManager.addTranslatable(item, mPanelLanguage, object : LabelTranslationManager.OnTranslateFinishListener {
                override fun onTranslationFinish(
                    manager: LabelTranslationManager?,
                    translatable: LabelTranslationManager.Translatable?,
                    newTranslation: Boolean
                ) {
                    if (newTranslation) {
                        loadData()
                    }
                }
            }).translatedOrOriginal
        } else {
            mValue
        }

        // setText replaces the whole content, so a re-run caused by a late translation overwrites
        // anything the user has typed.
        requireView().findViewById<TextInputEditText>(R.id.itemLabel).setText(value)

        // The counter is shown only for a positive limit, matching the check in onSubmitBtnClick.
        if (mMaxLength > 0) {
            requireView().findViewById<TextInputEditText>(R.id.itemLabel).textInputLayout.counterMaxLength = mMaxLength
            requireView().findViewById<TextInputEditText>(R.id.itemLabel).textInputLayout.isCounterEnabled = true
        }
    }

    fun onSubmitBtnClick() {
        // Clears any earlier error first, so a valid resubmit does not keep the error mark.
        requireView().findViewById<TextInputEditText>(R.id.itemLabel).clearError()
        // With a limit of 16, a 17-character label is marked and the method returns before
        // anything is sent or reported.
        if (mMaxLength > 0 && requireView().findViewById<TextInputEditText>(R.id.itemLabel).text.length > mMaxLength) {
            requireView().findViewById<TextInputEditText>(R.id.itemLabel).markError()
            return
        }

        hideKeyboard()
        val editedLabel: String = requireView().findViewById<TextInputEditText>(R.id.itemLabel).text.toString()

        if (mItemType > 0 && mItemIndex >= 0) {
            // Encoding uses the panel language id, or 0 when no language was resolved.
            val labelBytes: ByteArray = PNLanguageUtilNew(mPanelLanguage?.panelLanguageId ?: 0)
                .GetBytes(editedLabel)
            when(mItemType) {
                114 -> { // area
                    getInstance().getAreaControlSummary()?.areasTheOriginal?.getOrNull(mItemIndex)?.run {
                        // The in-memory area changes at once, before the panel answers. The
                        // success and failure actions below only log.
                        this.setLabel(labelBytes, this.labelBC() + 1)
                    }
                    // The area name is also saved to stored site settings, but only when that list
                    // has an entry at the index. For example, 4 entries and index 4 skips the
                    // save.
                    val siteSettings = getSiteSettings(getContext(), getInstance().getSiteLoginOneSiteSwanData())
                    if ((siteSettings.getSiteAreas()?.size ?: 0) > mItemIndex) {
                        siteSettings.getSiteAreas()?.set(mItemIndex, editedLabel)
                        setSiteSettings(getContext(), siteSettings)
                    }

                    (getInstance().getManagedConnection()?.module?._panel as IPanel).setAreaLabel(mItemIndex, labelBytes, arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("AREA LABEL EDIT SUCCESS ")
                        }
                    }), arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("AREA LABEL EDIT FAILED * $from")
                        }
                    }))
                }
                115 -> { // zone
                    // As with areas, the local zone label is set before setZoneLabel is sent, and
                    // both of its actions only log.
                    getInstance().getManagedConnection()?.module?._panel?.zones()?.getOrNull(mItemIndex)?.run {
                        this.setLabel(labelBytes, this.labelBC() + 1)
                    }

                    (getInstance().getManagedConnection()?.module?._panel as IPanel).setZoneLabel(mItemIndex, labelBytes, arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("ZONE LABEL EDIT SUCCESS ")
                        }
                    }), arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("ZONE LABEL EDIT FAILED * $from")
                        }
                    }))
                }
                116 -> { // PGM of the IP module
                    // The IP module request takes a 1-based output number (index 2 sends 3). It
                    // keeps the PGM's current delay and timer setting, or 0 and false when that
                    // PGM is missing, and passes no failure actions.
                    getInstance().getManagedConnection()?.module?.apply {
                        pgmFromIpModuleHandler?.prepareSetIoConfiguration(
                            mItemIndex + 1,
                            editedLabel,
                            pgmFromIpModuleHandler?.arrayOfPgmsFromModule?.getOrNull(mItemIndex)?.delay() ?: 0,
                            pgmFromIpModuleHandler?.arrayOfPgmsFromModule?.getOrNull(mItemIndex)?.isTimerEnabled ?: false,
                            arrayOf(object : TAction<String> {
                                override fun execute(from: String) {
                                    // On success, the label bytes are set again through the
                                    // one-argument setLabel.
                                    pgmFromIpModuleHandler?.getArrayOfPgmsFromModule()?.getOrNull(mItemIndex)?.run {
                                        setLabel(labelBytes)
                                    }
                                }
                            }),
                            arrayOf()
                        )
                    }

                    // The local label is also set right away, without waiting for the request
                    // above to succeed.
                    getInstance().getManagedConnection()?.module?.apply {
                        pgmFromIpModuleHandler?.getArrayOfPgmsFromModule()?.getOrNull(mItemIndex)?.run {
                            this.setLabel(labelBytes, this.labelBC() + 1)
                        }
                    }
                }

                // setPgm is given null for both callbacks, so its result is not observed; the
                // local PGM label is updated afterwards.
                117 -> { // panel PGM
                    (getInstance().getManagedConnection()?.module?._panel as IPanel).setPgm(mItemIndex, labelBytes, null, null)

                    getInstance().getManagedConnection()?.module?._panel?.pgMs?.getOrNull(mItemIndex)?.run {
                        this.setLabel(labelBytes, this.labelBC() + 1)
                    }
                }
                118 -> { // door
                    // Door labels are changed locally first, then sent with setAccessLabel, whose
                    // actions only log.
                    getInstance().getManagedConnection()?.module?._panel?.doors()?.getOrNull(mItemIndex)?.run {
                        this.setLabel(labelBytes, this.labelBC() + 1)
                    }

                    (getInstance().getManagedConnection()?.module?._panel as IPanel).setAccessLabel(mItemIndex, labelBytes, arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("ACCESS LABEL EDIT SUCCESS ")
                        }
                    }), arrayOf(object : TAction<String> {
                        override fun execute(from: String) {
                            Timber.e("ACCESS LABEL EDIT FAILED * $from")
                        }
                    }))
                }
            }
        }

        (arguments ?: Bundle()).apply {
            // The arguments Bundle is reused, or a new one is made if none exist. It carries the
            // edited text to the listener with code 0 and RESULT_OK in both modes, even when no
            // item matched the type.
            putString(PARAM_NEW_VALUE, editedLabel)
            fragmentCallbackListener?.onCompletion(this@InstallerAccessLabelEditFragment, 0, Activity.RESULT_OK, this)
        }
    }


    companion object {
        /**
         * The argument keys are shared by the factories, onViewCreated and the result Bundle.
         */
        const val PARAM_VALUE: String = "value"
        const val PARAM_MAX_LENGTH: String = "max_length"
        const val PARAM_NEW_VALUE: String = "new_value"

        const val PARAM_ITEM_TYPE: String = "item_type"
        const val PARAM_ITEM_INDEX: String = "item_index"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param value the label to edit.
         * @param maxLength the maximum label length, or 0 for no limit.
         * @return A new instance of fragment InstallerAccessLabelEditFragment.
         */
        fun newInstance(value: String?, maxLength: Int): InstallerAccessLabelEditFragment {
            // Stores only the value and limit, which leaves the fragment in free-text mode.
            val fragment =
                InstallerAccessLabelEditFragment()
            val args = Bundle()
            args.putString(PARAM_VALUE, value)
            args.putInt(PARAM_MAX_LENGTH, maxLength)
            fragment.arguments = args
            return fragment
        }

        /**
         * itemType is matched against 114 to 118. Any other positive code selects no item and
         * sends nothing, but on submit the callback still reports the text.
         */
        fun newInstance(itemType: Int, itemIndex: Int, maxLength: Int): InstallerAccessLabelEditFragment {
            val fragment =
                InstallerAccessLabelEditFragment()
            val args = Bundle()
            args.putInt(PARAM_ITEM_TYPE, itemType)
            args.putInt(PARAM_ITEM_INDEX, itemIndex)
            args.putInt(PARAM_MAX_LENGTH, maxLength)
            fragment.arguments = args
            return fragment
        }
    }
}
