// Stand-in for the Braintree drop-in payment screen (com.braintreepayments.api.dropin.DropInActivity).
// Payments are a billing service with no stand-in server here: this screen takes no payment and
// answers every request UNPAID, with the error result code of the API that started it.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    static final String EXTRA_UNPAID_RESULT_CODE = "com.braintreepayments.api.dropin.EXTRA_UNPAID_RESULT_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getIntExtra(EXTRA_UNPAID_RESULT_CODE, RESULT_FIRST_USER),
                new Intent().putExtra(DropInResult.EXTRA_ERROR, new Exception("Payment not taken: no payment service")));
        finish();
    }
}
