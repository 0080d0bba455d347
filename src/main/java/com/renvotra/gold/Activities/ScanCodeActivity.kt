/*
 * Runs a camera barcode scanner and returns one code to the caller through setScanResult. onCreate
 * wires the view model, toolbar, decoder formats and observers, then asks for camera permission.
 * If permission is granted, continuous decoding starts; if it is refused, a rationale dialog is
 * shown. Decoded barcodes pass through a throttled callback into the view model, and its LiveData
 * observer finishes the activity with the text. A manual-entry event opens an input dialog, which
 * pauses the camera while it is open, and onPause and onResume stop and restart scanning.
 */
package com.renvotra.gold.Activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.renvotra.gold.Dialogs.SimpleDialog
import com.renvotra.gold.Fragments.InputDialogFragment
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.R
import com.renvotra.gold.openAppSettings
import com.renvotra.gold.dataBinding.viewModels.ScanCodeViewModel
import com.renvotra.gold.databinding.ActivityScanCodeBinding

class ScanCodeActivity : AppCompatActivity() {

    private lateinit var _binding: ActivityScanCodeBinding
    private val binding get() = _binding
    private lateinit var viewModel: ScanCodeViewModel
    private lateinit var barcodeCallback: BarcodeCallback
    private lateinit var beepManager: BeepManager

    /**
     * The launcher is registered as a field initializer, because the Activity Result API requires
     * registration before the activity reaches STARTED.
     */
    private val requestCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted == true)
                resumeScanning()
            else
                showCameraPermissionRationale()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ScanCodeViewModel::class.java)
        _binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_code)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)
        setSupportActionBar(binding.mainToolbarContainer.findViewById<Toolbar>(R.id.mainToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = null
        binding.mainToolbarContainer.findViewById<TextView>(R.id.toolbarTitle).text =
            TranslationManager.getString(R.string.scan_code)

        beepManager = BeepManager(this)

        barcodeCallback = object : BarcodeCallback {

            // These fields hold the throttle state and last for the activity's lifetime. Each call
            // to resumeScanning passes this same callback object, so the state carries over after
            // a pause.
            var lastScanTimestamp: Long = 0L
            var scanTimeout: Int = 2000

            override fun barcodeResult(result: BarcodeResult) {
                // A result is accepted only when more than 2000 ms have passed since the last
                // accepted one. For example, if the last scan was at 10,000 ms, a result at 11,500
                // is ignored and one at 12,001 is accepted. Because the timestamp starts at 0, the
                // first result is always accepted.
                if (System.currentTimeMillis() > lastScanTimestamp + scanTimeout) {
                    lastScanTimestamp = System.currentTimeMillis()
                    beepManager.playBeepSoundAndVibrate()
                    viewModel.setBarcodeResult(result)
                }
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
            }

        }

        // Only QR and CODE_39 barcodes are decoded; the scanner never reports any other format.
        val formats: Collection<BarcodeFormat> = ArrayList(
            listOf(
                BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_39,
            )
        )
        binding.barcodeView.barcodeView.decoderFactory = DefaultDecoderFactory(formats)

        binding.barcodeView.initializeFromIntent(intent)
        binding.barcodeView.setStatusText(null)

        // A null result, or a result with null text, becomes an empty string, and the activity
        // still finishes with RESULT_OK.
        viewModel.barcodeResultReceiver
            .observe(this) { result ->
                setScanResult(result?.text ?: "")
            }

        viewModel.enterCodeLiveData
            .observe(this) {
                showInputDialog()
            }

        // Check device for CAMERA permission
        checkPermissions()
    }

    private fun checkPermissions() {
        requestCameraPermission.launch(Manifest.permission.CAMERA)
    }

    private fun showCameraPermissionRationale() {
        SimpleDialog(this)
            .setDialogTitle(
                TranslationManager.getString(com.renvotra.gold.R.string.permission_required)
            )
            .setDialogMessage(
                TranslationManager.getString(com.renvotra.gold.R.string.rationale_camera_permission)
            )
            .setOnActionListener(object : SimpleDialog.OnActionListener {
                override fun onShow(dialog: SimpleDialog) {
                    if (isFinishing)
                        return
                    dialog.positiveButton
                        .text = TranslationManager.getString(com.renvotra.gold.R.string.OK)
                    // The dialog shows only OK, which opens app settings, and Cancel, which is on
                    // the neutral button and closes the scanner.
                    dialog.negativeButton.visibility = View.GONE
                    dialog.neutralButton
                        .text = TranslationManager.getString(com.renvotra.gold.R.string.cancel)
                }

                override fun onViewClick(dialog: SimpleDialog, view: View) {
                    when (view.id) {
                        R.id.positiveBtn -> {
                            openAppSettings(this@ScanCodeActivity)
                        }
                        R.id.neutralBtn -> {
                            finish()
                        }
                    }
                }
            })
            .show()
    }

    private fun showInputDialog() {
        // The camera is paused while the code is typed; the dismiss listener below restarts it.
        pauseScanning()
        InputDialogFragment.newInstance(
            TranslationManager.getString(com.renvotra.gold.R.string.insert_code),
            null,
            TranslationManager.getString(com.renvotra.gold.R.string.code) + "*",
            R.drawable.ic_qr,
            TranslationManager.getString(com.renvotra.gold.R.string.save)
        ) { s: String? ->
            if (!s.isNullOrEmpty())
                setScanResult(s)
            // The lambda returns true only when the input is null or empty. Non-empty input has
            // already set the result and finished the activity.
            s.isNullOrEmpty()
        }.also {
            // showNow adds the fragment synchronously, so its dialog exists when the dismiss
            // listener is attached next.
            it.showNow(
                supportFragmentManager,
                InputDialogFragment::class.java.name
            )
        }
            .dialog?.setOnDismissListener {
                // Scanning is not resumed when dismissal happens because setScanResult is
                // finishing the activity.
                if (!isFinishing)
                    resumeScanning()
            }

    }

    override fun onResume() {
        super.onResume()
        resumeScanning()
    }

    override fun onPause() {
        super.onPause()
        pauseScanning()
    }

    private fun pauseScanning() {
        binding.barcodeView.pause()
    }

    private fun resumeScanning() {
        // The callback is registered again on every resume, so decoding restarts in continuous
        // mode after each pause.
        binding.barcodeView.decodeContinuous(barcodeCallback)
        binding.barcodeView.resume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The barcode view gets each key first, and the activity handles the key only if the view
        // does not consume it.
        return binding.barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setScanResult(value: String) {
        // Callers read the code from the "scan_value" extra. It is empty when no text was decoded,
        // and every call finishes the activity.
        setResult(RESULT_OK, Intent().putExtra("scan_value", value))
        finish()
    }
}
