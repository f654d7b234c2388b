/*
 * Runs alert recovery actions as HTTP POST requests on a fixed pool of ten threads. Only non-null
 * options of type Command become tasks; each task posts the option's parameters as JSON to the
 * option's URL, with the default base added in front when the URL is relative. recover submits a
 * single task and returns null for an option that gives none, while recoverAll runs every task and
 * waits for them all. One HTTP client is built lazily and shared by all tasks; setHttpClient can
 * replace it. The pool is shut down when the bean is destroyed.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.RecoveryOption;
import com.ericsson.neptune.alerts.entity.RecoveryOptionType;
import com.ericsson.neptune.security.util.JsonUtil;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.sysavio.neptune.alerts.service.IAlertsRecoveryService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * This class handles the recovery of alerts.
 */
@Startup
@Singleton(name = "Neptune:service=com.sysavio.neptune.alerts.service.IAlertsRecoveryService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAlertsRecoveryService.class)
public class AlertsRecoveryService implements IAlertsRecoveryService {
    private static final Logger logger = Logger.getLogger(AlertsRecoveryService.class);

    /**
     * Joined directly to relative URLs, so a relative URL must supply its own leading slash.
     */
    private static final String DEFAULT_BASE_URL = "https://app:8443";

    /**
     * At most ten recovery requests run at once; further tasks wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(10);

    private int connTimeout = 30000;
    private int readTimeout = 60000;

    private CommonHttpClient httpClient;

    @Override
    public Future<String> recover(RecoveryOption recoveryOption) {
        FixRecoveryOptionTask task = createFixRecoveryOptionTask(recoveryOption);
        // An option that gives no task is skipped, as in recoverAll.
        return task == null ? null : executorService.submit(task);
    }

    @Override
    public List<Future<String>> recoverAll(List<RecoveryOption> recoveryOptions) throws InterruptedException {
        List<FixRecoveryOptionTask> tasks = new ArrayList<>();
        for (RecoveryOption option : recoveryOptions) {
            FixRecoveryOptionTask task = createFixRecoveryOptionTask(option);
            if (task != null) {
                tasks.add(createFixRecoveryOptionTask(option));
            }
        }
        // invokeAll blocks until every task has finished; each Future holds the status code
        // string, or throws ExecutionException on get if its task failed.
        return executorService.invokeAll(tasks);
    }

    private FixRecoveryOptionTask createFixRecoveryOptionTask(RecoveryOption option) {
        if (option != null && option.getType() == RecoveryOptionType.Command) {
            try {
                return new FixRecoveryOptionTask(option.getUrl(), option.getParameters());
            } catch (Exception e) {
                logger.error("An error occured while creating the FixRecoveryOptionTask for RecoveryOption: " + option + ", Error: " + e);
            }
        }

        return null;
    }

    /**
     * Stops task executor
     */
    @PreDestroy
    public void stop() {
        // Interrupts running tasks and discards tasks still queued.
        executorService.shutdownNow();
    }

    private final class FixRecoveryOptionTask implements Callable<String> {
        private String url;
        private Map<String, String> params;

        public FixRecoveryOptionTask(String url, Map<String, String> parameters) throws URISyntaxException {
            URI uri = new URI(url);
            // A URI is absolute when it has a scheme; anything else is treated as a path on the
            // default base.
            if (uri.isAbsolute()) {
                this.url = url;
            } else {
                this.url = DEFAULT_BASE_URL + url;
            }
            this.params = parameters;
        }

        // Callable methods.
        @Override
        public String call() throws Exception {
            return sendRecoveryRequest();
        }

        private String sendRecoveryRequest() {
            logger.debug("Executing recovery request for Url: " + url + ", params: " + params);
            String jsonString = JsonUtil.convertToJson(params).get();
            Map<String, String> headers = Maps.newHashMap();
            headers.put("Content-Type", "application/json");
            // Gets the shared client through the synchronized getter, which builds it on first
            // use.
            ResponseEntity response = getHttpClient().sendHttpRequest(url, jsonString, HttpMethod.POST, headers);

            if (response.getStatusCode() == 200) {
                logger.info("Alert recovery URL: " + url + ", returned successfully.");
            } else {
                logger.info("Alert recovery URL:" + url + " connection failed: HTTP error code : " + response.getStatusCode() + " response message:"
                        + response.getBody());
            }

            httpClient.validateResponse(response);
            // The status code is returned as text, for example "200".
            return String.valueOf(response.getStatusCode());
        }
    }

    /**
     * Synchronized so that concurrent tasks build at most one client.
     */
    public synchronized CommonHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new CommonHttpClient.CommonHttpClientBuilder().connectionTimeOut(connTimeout).socketTimeOut(readTimeout).sslMode(SSLMode.CERT).build();
        }
        return httpClient;
    }

    /**
     * A replacement client is used by tasks that call the getter afterwards.
     */
    public void setHttpClient(CommonHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
