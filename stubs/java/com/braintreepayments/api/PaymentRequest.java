// Stand-in for the older Braintree drop-in request (com.braintreepayments.api.PaymentRequest).
// It opens the stand-in DropInActivity, which answers unpaid with that API's "server unavailable" code (4).
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

import com.braintreepayments.api.dropin.DropInRequest;

public class PaymentRequest {

    private final DropInRequest mRequest = new DropInRequest();

    public PaymentRequest clientToken(String clientToken) { mRequest.clientToken(clientToken); return this; }

    public PaymentRequest disablePayPal() { mRequest.disablePayPal(); return this; }

    public Intent getIntent(Context context) {
        return mRequest.getIntent(context).putExtra("com.braintreepayments.api.dropin.EXTRA_UNPAID_RESULT_CODE", 4);
    }
}
