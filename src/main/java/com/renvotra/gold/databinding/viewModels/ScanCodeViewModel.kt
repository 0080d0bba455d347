/*
 * Holds scan screen state: a flag for the manual code entry request and the latest usable barcode
 * result.
 */
package com.renvotra.gold.dataBinding.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.journeyapps.barcodescanner.BarcodeResult

class ScanCodeViewModel: ViewModel() {

    /* Live Data */
    val enterCodeLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val barcodeResultReceiver: MutableLiveData<BarcodeResult> = MutableLiveData()

    /* Click Listeners */
    fun onEnterCodeClick() {
        // Set to true on every click, so observers are notified each time.
        enterCodeLiveData.value = true
    }

    private fun isValidBarcodeResult(result: BarcodeResult?): Boolean {
        return result != null && result.text != null && result.text.isNotEmpty()
    }

    /**
     * Null results, and results with null or empty text, are dropped, so the previous value stays.
     */
    fun setBarcodeResult(result: BarcodeResult?) {
        if(isValidBarcodeResult(result)) {
            barcodeResultReceiver.value = result
        }
    }
}
