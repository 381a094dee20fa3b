/*
 * Gson holder for the list under the JSON "alerts" key, returned by the getter as parsed.
 */
package com.lornerel.api.alert;

import com.google.gson.annotations.SerializedName;
import com.lornerel.api.HBApi;
import com.lornerel.dao.Alert;

import java.util.List;

public class AlertsResponse implements HBApi.JsonFields {
    @SerializedName("alerts")
    List<Alert> mAlerts;

    public List<Alert> getAlerts() {
        return mAlerts;
    }
}
