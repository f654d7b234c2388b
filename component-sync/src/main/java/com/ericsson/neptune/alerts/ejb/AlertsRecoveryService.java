/*
 * Runs alert recovery actions as HTTP POST requests on a pool of ten threads. Each Command-type
 * RecoveryOption becomes a FixRecoveryOptionTask, which posts the option's parameters as JSON to
 * its URL and resolves a relative URL against a fixed local base. The task yields the response
 * code as a string, or an empty string when the request fails. recover submits one task and
 * returns at once, recoverAll submits them all and waits, and the pool is shut down when the
 * singleton is destroyed.
 */
package com.ericsson.neptune.alerts.ejb;

import com.ericsson.neptune.alerts.entity.RecoveryOption;
import com.ericsson.neptune.alerts.entity.RecoveryOptionType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.alerts.service.IAlertsRecoveryService;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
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
 * Service that provides capabilities to fix Alerts.
 */
@Startup
@Singleton(name="Neptune:service=com.sysavio.neptune.alerts.service.IAlertsRecoveryService")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Local(IAlertsRecoveryService.class)
public class AlertsRecoveryService implements IAlertsRecoveryService {
	private static final Logger logger = Logger.getLogger(AlertsRecoveryService.class);
	
	private static final String DEFAULT_BASE_URL = "https://localhost:8443";
	/**
	 * Shared by all callers of the singleton; with ten threads, further tasks wait in the pool's
	 * queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(10);
    /**
     * Connect and read timeouts in milliseconds, applied to every recovery request.
     */
    private int connTimeout = 30000;
    private int readTimeout = 60000;
    
    /**
     * Routine to execute an alert recovery action.
     * @param recoveryOption the recovery option to execute
     * @return the HTTP response code of the recovery request, or an empty string on failure;
     *         null for an option that gives no task
     */
	public Future<String> recover(final RecoveryOption recoveryOption) {
		final FixRecoveryOptionTask task = createFixRecoveryOptionTask(recoveryOption);
		// An option that gives no task is skipped, as in recoverAll.
		return task == null ? null : executorService.submit(task);
	}
	

	/**
	 * Blocks until every task has finished, as invokeAll does; the futures follow the order of the
	 * options that produced a task, and skipped options are left out.
	 */
	public List<Future<String>> recoverAll(List<RecoveryOption> recoveryOptions)
			throws InterruptedException {
		List<FixRecoveryOptionTask> tasks = new ArrayList<FixRecoveryOptionTask>();
		
		for(RecoveryOption option: recoveryOptions) {
			final FixRecoveryOptionTask task =  createFixRecoveryOptionTask(option);
			if(task != null) tasks.add(createFixRecoveryOptionTask(option));
		}
		
		return executorService.invokeAll(tasks);
	}
	
	private FixRecoveryOptionTask createFixRecoveryOptionTask(final RecoveryOption option) {
		FixRecoveryOptionTask task = null;
		
		// A null option or one of another type gives no task; a URL that cannot be parsed as a URI
		// is logged and also gives none.
		if(option != null && option.getType() == RecoveryOptionType.Command) {
			try {
				task = new FixRecoveryOptionTask(option.getUrl(), option.getParameters());
			} catch (Exception e) {
				logger.error("An error occured while creating the FixRecoveryOptionTask for RecoveryOption: "+option + ", Error: "+e);
			}
		}
		
		return task;
	}

    @PreDestroy
    public void stop() {
    	// Interrupts running tasks and drops queued ones, which then never send their request.
    	executorService.shutdownNow();

    }
    
    
    /**
     * Url request to trigger alert fixing.
     */
    private final class FixRecoveryOptionTask implements Callable<String> {
    	private String url;
    	private Map<String, String> params;


		public FixRecoveryOptionTask(String url, final Map<String, String> parameters) throws URISyntaxException {
    		URI uri = new URI(url);
    		if (uri.isAbsolute()) {
        		this.url = url;
    		} else {
        		this.url = DEFAULT_BASE_URL + url;	    			
    		}
    		this.params = parameters;
    	}
    	
        public String call() throws Exception {
        	return sendRecoveryRequest();
		}

		/**
		 * Every failure, including a timeout, is logged and turned into an empty string, and the
		 * connection is disconnected in every case.
		 */
		private String sendRecoveryRequest() {
			logger.info("Executing recovery request for Url: "+url+", params: "+params);

			HttpURLConnection conn = null;
			try {
				final URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
		        conn.setConnectTimeout(connTimeout);
		        conn.setReadTimeout(readTimeout);
		        
	            // encode params values to JSON format
		        final ObjectMapper mapper = new ObjectMapper();
		        // Jackson writes the map as a JSON object, for example {"id":"7"}, and writes a
		        // null map as null.
		        final String jsonString = mapper.writeValueAsString(params);
		        // The writer uses the platform default charset, and it is closed before the
		        // response code is read.
		        OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
		        osw.write(jsonString);
		        osw.close();

				// a 202 Accepted response is expected on success
		        if (conn.getResponseCode() == 202) {
					logger.info("Alert recovery URL: " + url+", returned successfully.");
				} else {
					logger.info("Alert recovery URL:" + url
							+ " connection failed: HTTP error code : "
							+ conn.getResponseCode() + " response message:" + conn.getResponseMessage());
				}

		        // The code is returned whatever the status, so callers must compare it with 202
		        // themselves; HttpURLConnection caches it, so the repeated getResponseCode calls
		        // do not resend the request.
		        return Integer.toString(conn.getResponseCode());

			} catch(SocketTimeoutException e) {
				logger.error(url + " connection timed out:" + e.getMessage());
			} catch (Exception e) {
				logger.error("Error occurred sending recover request to url: " + url+", parameters: "+params+", Error: "+e);
			} finally {
				if (conn != null) conn.disconnect();
			}
			
			return "";	
		}
    }
}
