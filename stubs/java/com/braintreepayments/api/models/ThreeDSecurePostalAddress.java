// Stand-in for Braintree's 3D Secure address (com.braintreepayments.api.models.ThreeDSecurePostalAddress).
package com.braintreepayments.api.models;

public class ThreeDSecurePostalAddress {

    private String mGivenName, mSurname, mStreetAddress, mExtendedAddress, mLocality, mPostalCode, mCountryCodeAlpha2;

    public ThreeDSecurePostalAddress givenName(String v) { mGivenName = v; return this; }
    public ThreeDSecurePostalAddress surname(String v) { mSurname = v; return this; }
    public ThreeDSecurePostalAddress streetAddress(String v) { mStreetAddress = v; return this; }
    public ThreeDSecurePostalAddress extendedAddress(String v) { mExtendedAddress = v; return this; }
    public ThreeDSecurePostalAddress locality(String v) { mLocality = v; return this; }
    public ThreeDSecurePostalAddress postalCode(String v) { mPostalCode = v; return this; }
    public ThreeDSecurePostalAddress countryCodeAlpha2(String v) { mCountryCodeAlpha2 = v; return this; }
}
