// Stand-in for the Braintree payment method nonce (com.braintreepayments.api.models.PaymentMethodNonce).
// The payment stand-in never hands one out.
package com.braintreepayments.api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethodNonce implements Parcelable {

    private String mNonce;

    public String getNonce() { return mNonce; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(mNonce); }
}
