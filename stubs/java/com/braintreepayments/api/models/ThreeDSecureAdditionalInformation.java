// Stand-in for Braintree's 3D Secure extra data (com.braintreepayments.api.models.ThreeDSecureAdditionalInformation).
package com.braintreepayments.api.models;

public class ThreeDSecureAdditionalInformation {

    private ThreeDSecurePostalAddress mShippingAddress;
    private String mDeliveryEmail, mOrderDescription;

    public ThreeDSecureAdditionalInformation shippingAddress(ThreeDSecurePostalAddress v) { mShippingAddress = v; return this; }
    public ThreeDSecureAdditionalInformation deliveryEmail(String v) { mDeliveryEmail = v; return this; }
    public ThreeDSecureAdditionalInformation orderDescription(String v) { mOrderDescription = v; return this; }
}
