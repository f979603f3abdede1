/*
 * Holds one server reply parsed by Gson, whose SerializedName annotations map the JSON keys to
 * fields. Each endpoint fills only the fields it sends, and Gson leaves the rest at their
 * defaults.
 */
package org.linphone.piper;

import com.google.gson.annotations.SerializedName;

/** Reply of the login, register and switch calls (rates, voucher recharge, transfer). */
public class ModelClass {
    @SerializedName("result")
    boolean result;

    /**
     * A missing statusCode reads as 0, and a missing result reads as false.
     */
    @SerializedName("statusCode")
    int statuscode;

    @SerializedName("message")
    String message;

    @SerializedName("countryName")
    String countryName;

    @SerializedName("minutesAllowed")
    String minutesAllowed;

    @SerializedName("ratePerPulse")
    String rateperpulse;

    public boolean getResult() {
        return result;
    }

    public int getStatuscode() {
        return statuscode;
    }

    public String getMessage() {
        return message;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getMinutesAllowed() {
        return minutesAllowed;
    }

    public String getRateperpulse() {
        return rateperpulse;
    }
}
