/*
 * Handles alert requests arriving on the alert command queue. For each message that has a reply-to
 * destination, it reads the "url" string property and fetches the alerts through a REST client. It
 * sends the result as a non-persistent text message, with its correlation ID set to the request's
 * message ID. If the fetch fails, a reply is still sent with null text, which Aggregator treats as
 * no update. The read timeout is loaded from settings after construction, and the REST client is
 * created on first use with whatever timeouts are set then.
 */
package com.ericsson.neptune.alerts.ejb;

import com.sysavio.neptune.alerts.rest.client.RestClient;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.log4j.Logger;

@MessageDriven(name = "AlertCmdHandlerMDBean", activationConfig = {
        @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
        @ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/AlertCmdQueue"),
        @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge") })
public class AlertCmdMDBean implements MessageListener {
    private static final Logger logger = Logger.getLogger(AlertCmdMDBean.class);
    private static final String ALERT_TIME_INTERVAL_SETTING = "com.ericsson.cms.neptune.uialerts.timeinterval";
    private static final String READ_TIMEOUT_SETTING = "read_timeout";
    @EJB
    private ISettingsService settingsService;
    private int connTimeout = 4000;
    // Kept as the default when the read_timeout setting cannot be parsed.
    private int readTimeout = 10000;
    @Resource(mappedName = "java:/ConnectionFactory")
    private QueueConnectionFactory queueFactory;
    private RestClient restClient;

    /**
     * Fetches alerts from the URL in the message and sends them to the message's reply destination.
     *
     * @param msg The message, which contains the URL and the reply destination.
     */
    public void onMessage(final Message msg) {
        long lStartTime = System.nanoTime();
        QueueSession replySession = null;
        QueueConnection queueConnection = null;
        try {
            Destination returnDestination = msg.getJMSReplyTo();
            // A message with no reply-to destination is dropped and no reply is sent.
            if (returnDestination == null) {
                return;
            }
            String res = null;
            try {
                String url = msg.getStringProperty("url");
                res = getRestClient().getAlerts(url);
            } catch (final Exception e) {
                // Log and reply with a null result.
                logger.warn("cannot get alerts, error: " + e.getLocalizedMessage());
            }

            // A new connection and session are made for each message and closed in the finally
            // block.
            queueConnection = queueFactory.createQueueConnection();
            replySession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer messageProducer = replySession.createProducer(returnDestination);
            messageProducer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            Message returnMessage = replySession.createTextMessage(res);

            returnMessage.setJMSCorrelationID(msg.getJMSMessageID());
            messageProducer.send(returnMessage);
        } catch (Exception e) {
            logger.error("error when getting alerts", e);
        } finally {
            try {
                // The session is closed before its connection, and each close failure is logged on
                // its own so one cannot stop the other.
                if (replySession != null) {
                    replySession.close();
                }
            } catch (final JMSException e) {
                logger.warn("Failed to close the JMS session: " + e.getLocalizedMessage());
            }
            try {
                if (queueConnection != null) {
                    queueConnection.close();
                }
            } catch (final JMSException e) {
                logger.warn("cannot close JMS queue connection: " + e.getLocalizedMessage());
            }

            long lEndTime = System.nanoTime();
            long difference = lEndTime - lStartTime;
            logger.info("Elapsed milliseconds in onMessage : " + difference / 1000000L);
        }
    }

    @PostConstruct
    public void loadReadTimeoutSetting() {
        try {
            // If the setting is absent, get returns null and parseInt throws; the catch then keeps
            // the current value.
            readTimeout = Integer
                    .parseInt(settingsService.getProperties(ALERT_TIME_INTERVAL_SETTING).get(READ_TIMEOUT_SETTING));
        } catch (Exception e) {
            logger.error("Unable to parse setting " + ALERT_TIME_INTERVAL_SETTING + ", " + READ_TIMEOUT_SETTING
                    + ". Using default value " + readTimeout, e);
        }
    }

    private RestClient getRestClient() {
        // Takes readTimeout at first use; since PostConstruct runs before any onMessage call, the
        // configured value is the one used.
        if (restClient == null) {
            restClient = new RestClient(readTimeout, connTimeout);
        }
        return restClient;
    }
}
