// Stand-in for the Braintree drop-in request (com.braintreepayments.api.dropin.DropInRequest):
// keeps what the app sets and opens the stand-in DropInActivity, which answers unpaid.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.models.ThreeDSecureRequest;

public class DropInRequest {

    private String mClientToken;
    private boolean mThreeDSecure;
    private boolean mPayPalDisabled;
    private boolean mCollectDeviceData;
    private ThreeDSecureRequest mThreeDSecureRequest;

    public DropInRequest clientToken(String clientToken) { mClientToken = clientToken; return this; }

    public DropInRequest requestThreeDSecureVerification(boolean request) { mThreeDSecure = request; return this; }

    public DropInRequest disablePayPal() { mPayPalDisabled = true; return this; }

    public DropInRequest collectDeviceData(boolean collect) { mCollectDeviceData = collect; return this; }

    public DropInRequest threeDSecureRequest(ThreeDSecureRequest request) { mThreeDSecureRequest = request; return this; }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class)
                .putExtra("clientToken", mClientToken)
                .putExtra("threeDSecure", mThreeDSecure)
                .putExtra("payPalDisabled", mPayPalDisabled)
                .putExtra("collectDeviceData", mCollectDeviceData)
                .putExtra("amount", mThreeDSecureRequest != null ? mThreeDSecureRequest.getAmount() : null);
    }
}
