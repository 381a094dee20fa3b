/*
 * Bus event reporting a refresh response from the backend, from which listeners read alerts.
 */
package com.lornerel.event.data.alert;

import com.lornerel.api.HBApiResponse;
import com.lornerel.api.refresh.RefreshResponse;
import com.lornerel.dao.Alert;
import com.lornerel.event.HBApiEvent;

import java.util.List;

/**
 * This signals the caller that alerts have been received from the backend.
 *
 */
public class AlertsReceived extends HBApiEvent<RefreshResponse> {

    private static final String NAME = AlertsReceived.class.getName();

    public AlertsReceived(HBApiResponse response) {
        super(NAME, response);
    }

    public AlertsReceived(Exception exception) {
        super(NAME, exception);
    }

    /**
     * Reads through the stored response's RefreshResponse payload on every call; mResponse is set
     * only by the response constructor or by an HBApiError exception.
     */
    public List<Alert> getAlerts() {
        return mResponse.getPayload().getAlerts();
    }
}
