/*
 * A Quartz job that, each time it fires, sends one JMS poll message per configured alert provider
 * to a command queue, then gathers the providers' JSON replies from a temporary queue. The url,
 * user and pwd values and the provider count come from the aggregation service's init properties.
 * Replies are read until none arrives within the timeout. Each reply is parsed into Alert objects,
 * and the merged list is handed to the injected aggregation service. The static queue name and
 * timeout are shared by every instance.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.Alert;
import com.sysavio.neptune.alerts.service.IAlertsAggregationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jms.JMSException;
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
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AggregationJob implements Job {
    private static final Logger logger = Logger.getLogger(AggregationJob.class);

    static String alertQueueName = "queue/AlertCmdQueue";  // queue the poll requests are sent to
    /**
     * The timeout applies to each receive separately, so the reply loop runs until one full gap
     * passes with no reply, not for a fixed total time.
     */
    static int responseTimeout = 10000; // milliseconds
    /**
     * Resolved when the job instance is constructed; it receives the merged alert list at the end
     * of each poll.
     */
    IAlertsAggregationService alertsAggregationService = InjectionUtil.injectInstance(
            "cms/AlertsAggregationService/local" , IAlertsAggregationService.class);

    /**
     * pollAlertProviders catches every exception itself, so this method never actually throws
     * JobExecutionException.
     */
    public void execute(JobExecutionContext jobContext) throws JobExecutionException {
        pollAlertProviders();
    }

    /**
     * Sends a message with information to every Alert provider.
     */
    private void pollAlertProviders() {
        Context context = null;
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        String queueConnectionFactoryName = "java:/JmsXA";

        try {
            context = new InitialContext();
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup(queueConnectionFactoryName);
            queueConnection = queueFactory.createQueueConnection();
            // A non-transacted, auto-acknowledge session sends each message at once and
            // acknowledges each reply as it is received.
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) context.lookup(alertQueueName);
            QueueSender queueSender = queueSession.createSender(queue);

            // create a temporary queue to retrieve replies from alert providers
            TemporaryQueue replyQueue = queueSession.createTemporaryQueue();

            // When no properties are available the method returns before sending anything, but the
            // finally block still closes the session, connection and context.
            Properties props = AlertsAggregationService.readInitProperties();
            String url = null, name = null, pwd = null;
            if (props != null) {
                // A missing key makes toString fail with a NullPointerException, which the outer
                // catch logs, so nothing is sent.
                url = props.get("test.url").toString();
                name = props.get("test.user").toString();
                pwd = props.get("test.pwd").toString();
            } else {
                return;
            }

            // A count of zero sends nothing, and after one timeout an empty list is set. A
            // non-numeric value throws and is logged.
            int num_providers = Integer.parseInt(props.get("test.provider.num").toString());

            // send a poll request per provider
            for (int i = 0; i < num_providers; i++) {
                // Each message has no body; it carries only the reply-to queue and the three
                // string properties.
                ObjectMessage message = queueSession.createObjectMessage();

                // Set response queue
                message.setJMSReplyTo(replyQueue);
                message.setStringProperty("url", url);
                message.setStringProperty("user", name);
                message.setStringProperty("pwd", pwd);

                queueSender.send(queue, message);
            }

            // Start receiving replies from the mdb's
            queueConnection.start();

            // create consumer and register the replyTo destination
            MessageConsumer consumer = queueSession.createConsumer(replyQueue);

            Message response = null;
            List<Alert> allAlerts = new ArrayList<Alert>();
            // Example: replies at 1 s, 2 s and 15 s with a 10 s timeout give two alerts lists,
            // because the loop ends at 12 s. Replies are never counted against num_providers.
            while ((response = consumer.receive(responseTimeout)) != null) {
                // A non-text reply causes a ClassCastException, which ends the poll without
                // updating the service.
                TextMessage res = (TextMessage) response;
                logger.debug("Recv Json String from MDB:" + res.getText());
                List<Alert> componentAlertList = getAlertsFromJsonString(res.getText());
                logger.debug("List of Alerts: "+ getAlertsFromJsonString(res.getText()).toString());

                allAlerts.addAll(componentAlertList);
            }
            logger.info("Total # of alerts from polled alert providers: " + allAlerts.size());
            // Reached only if every reply parsed without error.
            alertsAggregationService.setAlerts(allAlerts);


        } catch (Exception e) {
            logger.error("Exception while sending the event", e);
        } finally {
            try {
                if (queueSession != null)
                    queueSession.close();
                if (queueConnection != null)
                    queueConnection.close();
                if (context != null)
                    context.close();
            } catch (Exception e) {
                logger.error("Failed to close the JMS session, connection and context", e);
            }
        }
    }

    void setProperties(Message message, Queue replyQueue, String url, String name, String pwd) throws JMSException {

        message.setJMSReplyTo(replyQueue);
        message.setStringProperty("url", url);
        message.setStringProperty("user", name);
        message.setStringProperty("pwd", pwd);
    }

    /**
     * Converts a Json String to a List of Alerts
     * @param jsonString
     * @return List<Alert>
     * @throws Exception
     */
    public static List<Alert> getAlertsFromJsonString(String jsonString) throws Exception {
        ObjectMapper  mapper= new ObjectMapper();

        // The target type is List of Alert, so Jackson builds Alert elements rather than generic
        // maps. Malformed JSON throws to the caller.
        Class<?> clz = Class.forName(Alert.class.getName());
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, clz);

        return mapper.readValue(jsonString, type);

    }

}
