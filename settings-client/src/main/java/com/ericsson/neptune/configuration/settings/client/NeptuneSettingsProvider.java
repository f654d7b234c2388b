/*
 * Implements the settings provider by fetching and saving settings through NeptuneClient calls on
 * the settings routes. Both read methods share one retry rule. An IOException is retried up to
 * retry times, with interval seconds of sleep before each retry. Any other exception, or running
 * out of retries, is logged and turned into an empty result instead of being thrown. Saving a
 * single value builds a one-entry JSON object by hand and rethrows any failure, while bulk saving
 * throws UnsupportedOperationException.
 */
package com.ericsson.neptune.configuration.settings.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Settings provider that reads and saves settings through neptune.
 * 
 */

public class NeptuneSettingsProvider implements ISettingsProvider {
	
	private static final Logger logger = Logger.getLogger(NeptuneSettingsProvider.class);
	
	private static final String IGNORE_VALIDATION = "?ignoreValidation=true";
	/**
	 * Counts retries after the first attempt, so a read is tried at most RETRIES + 1 times, here
	 * 2.
	 */
	private static final int RETRIES = 1;
	// Interval in seconds
	private static final int RETRY_INTERVAL = 10;

	/**
	 * Per-instance copies of the defaults that setRetry and setInterval change.
	 */
	private int retry = RETRIES;
	private int interval = RETRY_INTERVAL;

	/** 
	 * @see com.ericsson.neptune.configuration.settings.client.ISettingsProvider#getProperties(java.lang.String)
	 */
	@Override
	public Map<String,String> getProperties(String path) {
		// The client is built once and reused for every attempt.
		NeptuneClient<Map> request = getClient(path);
		int count = 0;
		while (true) {
			try {
				@SuppressWarnings("unchecked")
				Map<String,String> map = (Map<String,String>)request.invoke(Map.class, null);
				logger.debug("\n Settings for path " + path + " " + map);
				return map;
			} catch (Exception e) {
				count++;
				// With retry 1, a first IOException gives count 1, a sleep and another attempt; a
				// second gives count 2 > 1 and returns an empty map. A non-IO exception returns at
				// once.
				if (count > this.retry || !(e instanceof IOException)) {
					logger.error("Failed to get settings for " + path, e);
					return new HashMap<String,String>();
				}
				// An interrupt during the sleep is caught, and the next attempt starts
				// immediately.
				try {
					logger.warn("Failed to get settings for " + path + ", retrying attempt " + count + " out of total " + this.retry, e);
					// add a delay, before retry to get it from Neptune
					Thread.sleep(this.interval * 1000);
				} catch (InterruptedException interrupted) {
                    // retry without waiting
                }
			}
		}
	}

	/** 
	 * @see com.ericsson.neptune.configuration.settings.client.ISettingsProvider#getPropertiesAsJSON(java.lang.String)
	 */
	@Override
	public String getPropertiesAsJSON(String path) {
		    // Same retry loop as getProperties, but it returns the raw response body and falls
		    // back to the string {}.
		    NeptuneClient<Map> request = getClient(path);
		    int count = 0;
		    while (true) {
		    	try {
		    		String json = request.getResponseAsString();
		    		logger.debug("Settings for path " + path + " " + json);
		    		return json;
		    	} catch (Exception e) {
		    		count++;
		    		if (count > this.retry || !(e instanceof IOException)) {
		    			logger.error("Failed to get settings for " + path, e);
		    			return "{}";
		    		}
		    		try {
		    			logger.warn("Failed to get settings for " + path + ", retrying attempt " + count + " out of total " + this.retry, e);
		    			// add a delay, before retry to get it from Neptune
		    			Thread.sleep(this.interval * 1000);
		    		} catch (InterruptedException interrupted) {
                        // retry without waiting
                    }
				}
			}
	}

	/**
	 * @param path path
	 * @return client via Neptune route 
	 */
	protected NeptuneClient<Map> getClient(String path) {
		// Protected so a subclass can supply the client both read methods use.
		return new NeptuneClient<Map>(NeptuneClient.Route.SETTINGS, path);
	}

	/** 
	 * @see com.ericsson.neptune.configuration.settings.client.ISettingsProvider#saveSingleSetting(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void saveSingleSetting(String path, String name, String value) throws Exception {
		// Unlike the reads, saving is tried only once.
		NeptuneClient<Void> request = new NeptuneClient<>(NeptuneClient.Route.SETTINGS_SAVE, path, IGNORE_VALIDATION);
		try {
			// With name a"b and value x, the body sent is {"a\"b":"x"}.
			request.invoke(Void.class, "{\"" + escapeJson(name) + "\":\"" + escapeJson(value) + "\"}");
			logger.debug("Saved setting " + path + " " + name + ", " + value);
		} catch (Exception e) {
			logger.warn("Failed to save settings for " + path, e);
			// Logged and rethrown so the caller still sees the failure.
			throw e;
		}
	}

	// Escapes characters that would break a JSON string literal
	private static String escapeJson(String s) {
		// null passes through, and the concatenation then puts the letters null inside the quotes.
		if (s == null)
			return null;
		// Backslashes must be escaped first; doing it after the quote step would double the
		// backslash added before each quote.
		return s.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
		
	/** 
	 * @see com.ericsson.neptune.configuration.settings.client.ISettingsProvider#saveSettings(java.lang.String, java.util.Map)
	 */
	@Override
	public void saveSettings(String path,Map<String,String> settings) throws Exception {
		throw new UnsupportedOperationException();
	}

    /**
     * A value of 0 or less turns retrying off, so the first failure returns the fallback.
     */
    public void setRetry(int retry) {
		this.retry = retry;
	}

	/**
	 * Seconds, multiplied by 1000 before each Thread.sleep.
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}
	
}
