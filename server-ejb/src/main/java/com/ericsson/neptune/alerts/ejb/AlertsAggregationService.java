/*
 * Starts at deployment, reads the alert interval settings, builds an Aggregator from wait_time and
 * alerts_cache_size, and creates a repeating timer. The timer's poll_interval both delays the
 * first run and spaces the later ones. Each timeout runs the Aggregator once. setAlerts and
 * getAlerts store and read one list under a single key of the Aggregator's cache. Concurrency is
 * bean-managed, so the container does not serialize calls.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.Alert;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * Holds the alerts of the alert providers in the replicated alerts cache, and polls the providers through the
 * Aggregator every poll_interval.
 */
@Startup
@Singleton(name = "AlertsAggregationService")
@DependsOn("Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAlertsAggregationService.class)
public class AlertsAggregationService implements IAlertsAggregationService {
    private static final Logger logger = Logger.getLogger(AlertsAggregationService.class);
    /**
     * The setting group that supplies the wait time, cache size and poll interval; a missing value
     * makes parsing throw at startup.
     */
    private static final String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String ALERTS_KEY = "alerts";

    @EJB
    private ISettingsService settingsService;
    @Resource
    private TimerService timerService;
    private Aggregator aggregator;

    @PostConstruct
    public void start() {
        Map<String, String> settings = settingsService.getProperties(ALERT_TIME_INTERVAL_SETTING);
        aggregator = new Aggregator(Integer.parseInt(settings.get("wait_time")), Integer.parseInt(settings.get("alerts_cache_size")));
        long pollInterval = Long.parseLong(settings.get("poll_interval"));
        // For example, poll_interval 30000 fires first after 30000 ms and then every 30000 ms; the
        // timer is not persistent, so it is not kept across restarts.
        timerService.createIntervalTimer(pollInterval, pollInterval, new TimerConfig(null, false));
    }

    /**
     * Outside a transaction, so the request to the providers is sent at once, not when a transaction commits.
     */
    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void poll() {
        // Catching here turns a failing provider poll into a log entry instead of an exception out
        // of the timeout.
        try {
            aggregator.run();
        } catch (Exception e) {
            logger.error("Polling the alert providers failed", e);
        }
    }

    public void setAlerts(List<Alert> alerts) {
        // Stores a copy, so later changes to the caller's list do not alter the cached alerts.
        aggregator.getCache().put(ALERTS_KEY, new ArrayList<Alert>(alerts));
    }

    public List<Alert> getAlerts() {
        List<Alert> alerts = aggregator.getCache().get(ALERTS_KEY);
        // An empty list when nothing has been stored yet, so callers need not check for null.
        return alerts == null ? Collections.<Alert>emptyList() : alerts;
    }
}
