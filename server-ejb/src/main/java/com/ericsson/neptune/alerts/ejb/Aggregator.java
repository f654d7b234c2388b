/*
 * Polls for alerts over JMS, but only on the cluster master node. A poll puts one non-persistent
 * request on the alert command queue, carrying a URL whose startTime parameter is midnight of the
 * day a configured number of days back. It then waits on a temporary reply queue for a single JSON
 * reply, which it parses into Alert objects and passes to the aggregation service. The public
 * constructor builds a replicated alerts cache, registers it in the default service registry and
 * starts it. The JNDI context field is shared across calls: each poll reuses one set through
 * setContext or creates its own, and always closes and clears it at the end.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.alerts.entity.Alert;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.sysavio.neptune.actionItems.cache.ICacheService;
import com.sysavio.neptune.actionItems.cache.ReplicatedCompositeCache;
import com.sysavio.neptune.actionItems.cache.Service;
import com.sysavio.neptune.actionItems.cache.ServiceRegistry;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * This class queries the providers for alerts via JMS. It stores the updated alerts in a cache.
 */
public class Aggregator implements Runnable {
    private static final String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String TIME_INTERVAL_SETTING =  "time_interval";
    public static final String PROVIDER_URL = "https://app:8443/workflow/alarms";

    private static final Logger logger = Logger.getLogger(Aggregator.class);

    /**
     * Passed to receive as milliseconds, so a poll waits at most this long for the reply; under
     * JMS rules a value of 0 waits without limit.
     */
    private int responseTimeout = 10000;
    /**
     * JNDI name of the request queue, looked up on every poll; AlertCmdMDBean listens on the same
     * destination.
     */
    private String alertQueueName = "queue/AlertCmdQueue";

    /**
     * Only set by the public constructor, so it stays null with the no-argument constructor.
     */
    private ICacheService<List<Alert>> alertsCache;

    private static final String ALERTS_CACHE_NAME = "alertsCache";

    /**
     * Resolved by JNDI name whenever an instance is created, including through the no-argument
     * constructor.
     */
    IAlertsAggregationService alertsAggregationService =
            InjectionUtil.injectInstance("cms/AlertsAggregationService/local", IAlertsAggregationService.class);

    ISettingsService settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);

    private IClusterService clusterService;

    private Context context;

    @VisibleForTesting
    Aggregator() {
    }

    /**
     * Creates an aggregator with the given response timeout and alerts cache size.
     *
     * @param responseTimeout
     * @param alertsCacheSize
     */
    public Aggregator(int responseTimeout, int alertsCacheSize) {
        this.responseTimeout = responseTimeout;
        alertsCache = new ReplicatedCompositeCache<>(ALERTS_CACHE_NAME, alertsCacheSize);
        addService(alertsCache);
    }

    /**
     * Returns the cache holding the alerts.
     *
     * @return The cache holding the alerts.
     */
    public ICacheService<List<Alert>> getCache() {
        return alertsCache;
    }

    /**
     * Registers the service under the name it reports, then starts it.
     */
    private void addService(Service service) {
        ServiceRegistry.getDefault().register(service.getServiceName(), service);
        service.start();
    }

    @Override
    public void run() {
        // Nodes that are not master skip the poll, so only one node in the cluster sends requests.
        if (getClusterService().isMaster()) {
            pollAlertProviders();
        }
    }

    /*
     * This will query the providers for alerts. If there are alert messages then the cache is updated; otherwise nothing is
     * done.
     */
    @VisibleForTesting
    void pollAlertProviders() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The setting holds a number of days; because this runs before the try block, a missing or
        // non-numeric value throws NumberFormatException out of run.
        int daysDuration = Integer.parseInt(settingsService.getProperties(ALERT_TIME_INTERVAL_SETTING).get(TIME_INTERVAL_SETTING));
        // The 24L makes the product a long so large day counts do not overflow int; for example, 7
        // days subtracts 604,800,000 ms.
        Date dateBefore = new Date(System.currentTimeMillis() - (daysDuration * 24L * 3600 * 1000));

        logger.debug("Polling Date: " + dateFormat.format(dateBefore));
        try {
            // Reuses a context supplied by setContext; otherwise it creates a new one, which the
            // finally block closes.
            context = (context == null) ? new InitialContext() : context;
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("java:/JmsXA");

            try(QueueConnection queueConnection = queueFactory.createQueueConnection();
                QueueSession queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                QueueSender queueSender = queueSession.createSender((Queue)context.lookup(alertQueueName));) {

                queueSender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
                // Reply destination for this poll only; it lives no longer than the connection
                // closed by the try-with-resources.
                TemporaryQueue queue = queueSession.createTemporaryQueue();

                // Only the date part of dateBefore is kept and the time is forced to midnight, so
                // the window starts at the beginning of that day; URLEncoder turns the space into
                // '+' and each ':' into %3A.
                StringBuilder startTime = new StringBuilder(dateFormat.format(dateBefore.getTime())).append(" 00:00:00");
                StringBuilder url = new StringBuilder(PROVIDER_URL).append("?startTime=").append(URLEncoder.encode(startTime.toString(), "UTF-8"));
                logger.debug("URL: " + url.toString());
                ObjectMessage message = queueSession.createObjectMessage();
                message.setJMSReplyTo(queue);
                message.setStringProperty("url", url.toString());
                queueSender.send(message);

                // Starting the connection after the send is still needed, because the consumer
                // below cannot receive until the connection is started.
                queueConnection.start();

                List<Alert> allAlerts = new ArrayList<>();

                long lStartTime = System.nanoTime();

                boolean isUpdateNeeded = false;
                try (MessageConsumer consumer = queueSession.createConsumer(queue)) {
                    long providerStart = System.currentTimeMillis();
                    // Only one reply is read; receive returns null when the timeout expires.
                    Message response = consumer.receive(responseTimeout);
                    long providerEnd = System.currentTimeMillis();
                    logger.debug("Received provider message after: " + (providerEnd - providerStart) + " millis");
                    // A timeout, a null text or an empty text leaves isUpdateNeeded false, so the
                    // alerts already held by the aggregation service stay as they were.
                    if (response != null) {
                        String jSonString = ((TextMessage) response).getText();
                        if (jSonString != null && !jSonString.isEmpty()) {
                            // A JSON parse error goes to the outer catch, which also skips the
                            // update.
                            allAlerts.addAll(getAlertsFromJsonString(jSonString));
                            isUpdateNeeded = true;
                        }
                    }
                }

                long lEndTime = System.nanoTime();
                long difference = lEndTime - lStartTime;
                logger.debug("Elapsed milliseconds building provider responses: " + difference / 1000000L);
                logger.debug("Total # of alerts from polled alert providers: " + allAlerts.size());
                // A reply of "[]" still counts as an update and sets an empty list.
                if (isUpdateNeeded) {
                    alertsAggregationService.setAlerts(allAlerts);
                }
            }
        } catch (Exception e) {
            logger.error("Exception while sending the event", e);
        } finally {
            try {
                if (context != null) {
                    // Nulling the field means the next poll builds a fresh InitialContext, even
                    // when this one came from setContext.
                    context.close();
                    context = null;
                }
            } catch (Exception e) {
                logger.error("Failed to close the JMS session and context", e);
            }
        }
    }

    private List<Alert> getAlertsFromJsonString(String jsonString) throws JsonProcessingException, ClassNotFoundException {
        ObjectMapper mapper = new ObjectMapper();
        Class<?> clz = Class.forName(Alert.class.getName());
        // Builds a List<Alert> type so Jackson creates Alert elements instead of generic maps.
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, clz);
        return mapper.readValue(jsonString, type);
    }

    private IClusterService getClusterService() {
        // The cluster service is looked up on the first call and cached for later ones.
        if (clusterService == null) {
            clusterService = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        }
        return clusterService;
    }

    @VisibleForTesting
    void setContext(Context context) {
        this.context = context;
    }
}
