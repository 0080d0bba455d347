// Stand-in for the Braintree drop-in result (com.braintreepayments.api.dropin.DropInResult).
// The stand-in DropInActivity never returns one: no payment is ever taken.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {

    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";
    public static final String EXTRA_ERROR = "com.braintreepayments.api.dropin.EXTRA_ERROR";

    private PaymentMethodNonce mPaymentMethodNonce;
    private String mDeviceData;

    public PaymentMethodNonce getPaymentMethodNonce() { return mPaymentMethodNonce; }

    public String getDeviceData() { return mDeviceData; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPaymentMethodNonce, flags);
        dest.writeString(mDeviceData);
    }
}
