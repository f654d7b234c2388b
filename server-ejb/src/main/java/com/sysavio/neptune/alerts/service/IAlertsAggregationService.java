package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.Alert;

import java.util.List;

/**
 * Holds the alerts gathered from the alert providers.
 */
public interface IAlertsAggregationService
{
    void setAlerts(List<Alert> alerts);

    List<Alert> getAlerts();
}
