/*
 * Shows a dialog for a stream's day and night bitrate and day frame rate, filled from a
 * TuningEncode and a CameraBitrateResponse passed to show(tuningEncode, cameraBitrate, listener).
 * Each bitrate can only hold MIN_BITRATE or MAX_BITRATE. Opening the dialog snaps the stored value
 * to one of them, and the arrow buttons toggle between the two. changeWasMade records whether the
 * shown values differ from the stored ones. onSave writes the fields back into both objects,
 * scaling camera bitrates by 8, and hands them to the listener.
 */
package com.renvotra.gold.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.renvotra.gold.Models.CameraBitrateResponse
import com.renvotra.gold.Models.TuningEncode
import com.renvotra.gold.R
import com.renvotra.gold.getInt

class VODStreamTuningDialog(context: Context) : Dialog(context) {

    /**
     * Set by show() when a stored bitrate had to be snapped, by each toggle and by reset. Nothing
     * here clears it, so a true value carries over to later shows of the same dialog. While it is
     * false, onSave dismisses without writing or calling the listener.
     */
    var changeWasMade = false

    var mTuningEncode: TuningEncode? = null
    var mCameraBitrate: CameraBitrateResponse? = null

    var mOnActionListener: OnActionListener? = null

    interface OnActionListener {
        fun onConfigSaved(
            dialog: VODStreamTuningDialog,
            tuningEncode: TuningEncode?,
            bitrateResponse: CameraBitrateResponse?
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_vod_stream_tuning)
    }

    /**
     * Views are looked up only after super.show(), because the first show runs onCreate, which
     * sets the layout these ids belong to. Each call sets the listeners again, replacing the
     * earlier ones.
     */
    override fun show() {
        super.show()

        // The less and more buttons call the same toggle, so either one flips the value between
        // the two limits.
        findViewById<ImageButton>(R.id.dayBitrateLessBtn).setOnClickListener {
            changeBitRate(findViewById<EditText>(R.id.dayBitrate), DAY_MODE)
        }

        findViewById<ImageButton>(R.id.dayBitrateMoreBtn).setOnClickListener {
            changeBitRate(findViewById<EditText>(R.id.dayBitrate), DAY_MODE)
        }


        findViewById<ImageButton>(R.id.nightBitrateLessBtn).setOnClickListener {
            changeBitRate(findViewById<EditText>(R.id.nightBitrate), NIGHT_MODE)
        }
        findViewById<ImageButton>(R.id.nightBitrateMoreBtn).setOnClickListener {
            changeBitRate(findViewById<EditText>(R.id.nightBitrate), NIGHT_MODE)
        }


        findViewById<Button>(R.id.positiveBtn).setOnClickListener {
            onSave()
        }
        findViewById<Button>(R.id.negativeBtn).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.bitrateResetBtn).setOnClickListener {
            onBitrateResetBtnClick()
        }

        if (mTuningEncode == null) {
            mTuningEncode = TuningEncode()
        }

        if (mCameraBitrate == null) {
            mCameraBitrate = CameraBitrateResponse()
        }


        // Camera bitrate is stored multiplied by 8
        val dayBitrate = (mCameraBitrate?.Day?.Encode?.EncodeConfig?.getOrNull(
            0
        )?.BitRate?.toInt()
            ?: 0) / 8
        // Only an exact MIN_BITRATE survives, and anything else shows MAX_BITRATE, including a
        // missing value read as 0. A stored "1600" gives 200 and stays 200, while "4000" gives 500
        // and shows 435.
        findViewById<EditText>(R.id.dayBitrate).setText(
            if (dayBitrate == MIN_BITRATE) MIN_BITRATE.toString() else MAX_BITRATE.toString()
        )
        if (!changeWasMade) {
            // The comparison is against the divided value, so the snap itself counts as a change,
            // and saving without touching anything still writes the snapped values.
            changeWasMade = dayBitrate.toString() != findViewById<EditText>(R.id.dayBitrate).text.toString()
        }

        //Set day Fps value
        findViewById<EditText>(R.id.dayFps).setText(FPS_DEFAULT.toString())

        //Set night bitrate value
        val nightBitrate = (mCameraBitrate?.Night?.Encode?.EncodeConfig?.getOrNull(
            0
        )?.BitRate?.toInt()
            ?: 0) / 8
        findViewById<EditText>(R.id.nightBitrate).setText(
            if (nightBitrate == MIN_BITRATE) MIN_BITRATE.toString() else MAX_BITRATE.toString()
        )
        if (!changeWasMade) {
            changeWasMade = nightBitrate.toString() != findViewById<EditText>(R.id.nightBitrate).text.toString()
        }

        // ArrayAdapter.getPosition returns -1 for a value it does not hold, so Math.max falls back
        // to the first entry, and onSave then writes that entry back.
        findViewById<Spinner>(R.id.bitrateControl).setSelection(
                Math.max(
                        0,
                        (findViewById<Spinner>(R.id.bitrateControl).adapter as ArrayAdapter<String>).getPosition(
                                mTuningEncode?.Encode?.EncodeConfig?.getOrNull(
                                        0
                                )?.BitRateControl
                        )
                )
        )


        findViewById<Spinner>(R.id.encodeFormat).setSelection(
                Math.max(
                        0,
                        (findViewById<Spinner>(R.id.encodeFormat).adapter as ArrayAdapter<String>).getPosition(
                                mTuningEncode?.Encode?.EncodeConfig?.getOrNull(
                                        0
                                )?.EncodeFormat
                        )
                )
        )

        findViewById<Spinner>(R.id.streamType).setSelection(
                Math.max(
                        0,
                        (findViewById<Spinner>(R.id.streamType).adapter as ArrayAdapter<String>).getPosition(
                                mTuningEncode?.streamType
                        )
                )
        )


        // The spinners are hidden but keep their selections, so onSave still writes them into
        // mTuningEncode.
        findViewById<LinearLayout>(R.id.bitrateControlContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.streamTypeContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.encodeFormatContainer).visibility = View.GONE
        findViewById<Spinner>(R.id.encodeFormat).isEnabled = false
        arrayOf(
            findViewById<ImageButton>(R.id.dayFpsLessBtn),
            findViewById<ImageButton>(R.id.dayFpsMoreBtn)
        ).forEach {
            it.visibility = View.INVISIBLE
            it.isEnabled = false
        }
        // Editing is disabled, so the text only comes from this class's setText calls, which
        // always write whole numbers. The toInt() calls in onSave depend on that.
        arrayOf(
                findViewById<EditText>(R.id.dayBitrate),
                findViewById<EditText>(R.id.nightBitrate),
                findViewById<EditText>(R.id.dayFps)
        ).forEach {
            it.isEnabled = false
        }
    }

    /**
     * Stores the inputs and listener that show() reads. Either input may be null, and show() then
     * replaces it with a new default object.
     */
    fun show(
            tuningEncode: TuningEncode?,
            cameraBitrate: CameraBitrateResponse?,
            listener: OnActionListener
    ) {
        mTuningEncode = tuningEncode
        mCameraBitrate = cameraBitrate
        mOnActionListener = listener
        show()
    }


    // Toggles the bitrate between its maximum and minimum value
    fun changeBitRate(textView: TextView, mode: Int) {
        // MAX_BITRATE becomes MIN_BITRATE, and any other value becomes MAX_BITRATE: 435 gives 200,
        // and 200 gives 435.
        val old = getInt(textView.text, 0)
        val newValue = if (old == MAX_BITRATE) MIN_BITRATE else MAX_BITRATE
        textView.setText(newValue.toString())

        if (!changeWasMade) {
            changeWasMade = true
        }
    }


    fun onSave() {

        if (!changeWasMade) {
            dismiss()
            return
        }

        // mTuningEncode gets the bitrate as shown, while the camera config gets it times 8,
        // matching the division in show(). For example, 200 becomes "1600".
        mTuningEncode?.Encode?.EncodeConfig?.getOrNull(0)
                ?.BitRate = findViewById<EditText>(R.id.dayBitrate).text.toString().trim()
        mCameraBitrate?.Day?.Encode?.EncodeConfig?.getOrNull(
                0
        )?.BitRate = (findViewById<EditText>(R.id.dayBitrate).text.toString().trim()
                .toInt() * 8).toString()

        mCameraBitrate?.Day?.Encode?.EncodeConfig?.getOrNull(
                0
        )?.FrameRate = findViewById<EditText>(R.id.dayFps).text.toString().trim()

        // Initquant is twice the frame rate, so the default 25 fps gives "50".
        mCameraBitrate?.Day?.Encode?.EncodeConfig?.getOrNull(
                0
        )?.Initquant = (getInt(
                findViewById<EditText>(R.id.dayFps).text.toString(),
                0
        ) * 2).toString()


        mCameraBitrate?.Night?.Encode?.EncodeConfig?.getOrNull(
                0
        )?.BitRate = (findViewById<EditText>(R.id.nightBitrate).text.toString().trim()
                .toInt() * 8).toString()


        mTuningEncode?.Encode?.EncodeConfig?.getOrNull(0)
                ?.BitRateControl =
            findViewById<Spinner>(R.id.bitrateControl).selectedItem.toString()
        mTuningEncode?.Encode?.EncodeConfig?.getOrNull(0)
                                ?.EncodeFormat =
            findViewById<Spinner>(R.id.encodeFormat).selectedItem.toString()

        mTuningEncode?.streamType = findViewById<Spinner>(R.id.streamType).selectedItem.toString()

        // The listener receives the same objects given to show(), or the defaults created there,
        // after they have been changed in place. The dialog is dismissed after the listener runs.
        mOnActionListener?.onConfigSaved(this, mTuningEncode, mCameraBitrate)
        dismiss()
    }

    /**
     * Marks a change even when the fields already held these values, so the next save always
     * writes them.
     */
    fun onBitrateResetBtnClick() {

        findViewById<EditText>(R.id.dayBitrate).setText(MAX_BITRATE.toString())
        findViewById<EditText>(R.id.dayFps).setText(FPS_DEFAULT.toString())
        findViewById<EditText>(R.id.nightBitrate).setText(MAX_BITRATE.toString())
        changeWasMade = true
    }

    companion object {
        const val MIN_BITRATE = 200
        const val MAX_BITRATE = 435
        const val FPS_DEFAULT = 25

        const val DAY_MODE = 0
        const val NIGHT_MODE = 1
    }
}
