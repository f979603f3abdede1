/*
 * Gson model for a JSON object whose recharge_status, details and notification_status keys fill
 * the matching fields, the last two as nested DetailsClassTwo and NotificationStatus objects.
 */
package org.linphone.piper;

import com.google.gson.annotations.SerializedName;

class DetailsClass {

   public String getRecharge_status() {
       return recharge_status;
   }

   public void setRecharge_status(String recharge_status) {
       this.recharge_status = recharge_status;
   }

    /**
     * SerializedName ties each field to its JSON key, so renaming a field does not change the
     * mapping.
     */
    @SerializedName("recharge_status")
    String recharge_status;

    @SerializedName("details")
    DetailsClassTwo details;

    public DetailsClassTwo getDetails() {
        return details;
    }

    public void setDetails(DetailsClassTwo details) {
        this.details = details;
    }

    @SerializedName("notification_status")
    NotificationStatus notification_status;

    public NotificationStatus getNotification_status() {
        return notification_status;
    }

    public void setNotification_status(NotificationStatus notification_status) {
        this.notification_status = notification_status;
    }
}
