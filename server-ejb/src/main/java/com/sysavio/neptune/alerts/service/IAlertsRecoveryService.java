package com.sysavio.neptune.alerts.service;

import com.ericsson.neptune.alerts.entity.RecoveryOption;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Runs the recovery options of alerts.
 */
public interface IAlertsRecoveryService
{
    /**
     * @return the HTTP status of the option's request, as text
     */
    Future<String> recover(RecoveryOption recoveryOption);

    List<Future<String>> recoverAll(List<RecoveryOption> recoveryOptions) throws InterruptedException;
}
