// Stand-in for Braintree's 3D Secure request (com.braintreepayments.api.models.ThreeDSecureRequest).
package com.braintreepayments.api.models;

public class ThreeDSecureRequest {

    private String mAmount, mEmail, mVersionRequested;
    private ThreeDSecureAdditionalInformation mAdditionalInformation;

    public ThreeDSecureRequest amount(String v) { mAmount = v; return this; }
    public ThreeDSecureRequest email(String v) { mEmail = v; return this; }
    public ThreeDSecureRequest versionRequested(String v) { mVersionRequested = v; return this; }
    public ThreeDSecureRequest additionalInformation(ThreeDSecureAdditionalInformation v) { mAdditionalInformation = v; return this; }

    public String getAmount() { return mAmount; }
}
