/*
 * Maps the recharge reply's JSON keys to fields through Gson's SerializedName and exposes them
 * through read-only getters; the amounts arrive as strings and are not parsed here.
 */
package org.linphone.piper;

import com.google.gson.annotations.SerializedName;

/** Reply of the online recharge calls: coupons, transaction start and the card recharge. */
public class ModelClassRecharge {
    /**
     * False when the key is absent, since Gson keeps the primitive default.
     */
    @SerializedName("result")
    boolean result;

    @SerializedName("message")
    String message;

    @SerializedName("couponAmount")
    String couponAmount;

    @SerializedName("processingFees")
    String processingFees;

    @SerializedName("totalAmount")
    String totalAmount;

    @SerializedName("transaction_code")
    String transaction_code;

    public boolean getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getProcessingFees() {
        return processingFees;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTransaction_code() {
        return transaction_code;
    }
}
