package com.renvotra.gold.volley;

import com.google.gson.annotations.SerializedName;
import com.android.volley.Request.Method;
import com.renvotra.gold.Constants.SwanInfo;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.BasicV5ApiResponse;

import java.net.URLEncoder;

/**
 * Asks the billing service whether a VAT number is valid in the given country.
 */
public class VatValidationRequest extends BasicRequest {
    public VatValidationRequest(String countryCode, String vatNumber, ResponseListener rl) {
        super(Method.GET, null, null, rl);
        try {
            mUrl = SwanInfo.getV5BaseUrl() + "billing/vat_validation?" +
                    "country=" + URLEncoder.encode(countryCode != null ? countryCode : "", "UTF-8") +
                    "&vat=" + URLEncoder.encode(vatNumber != null ? vatNumber : "", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class VatValidationResponse extends BasicConvertibleObject {
        @SerializedName("valid")
        public boolean valid;

        /**
         * Reads the "data" of the reply; a reply that does not parse reads as not valid.
         */
        public static VatValidationResponse fromData(String json) {
            VatValidationData data = BasicConvertibleObject.fromJSON(json, VatValidationData.class);
            return data != null && data.data != null ? data.data : new VatValidationResponse();
        }
    }

    public static class VatValidationData extends BasicV5ApiResponse {
        @SerializedName("data")
        public VatValidationResponse data;
    }
}
