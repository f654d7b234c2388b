package com.ericsson.neptune.rest.services;

import java.util.ResourceBundle;

import javax.json.Json;

/**
 * The messages of the REST services (RestValidationMessages.properties), given to callers as JSON.
 */
public class RestValidationMessages {

	private static final ResourceBundle messages = ResourceBundle.getBundle(RestValidationMessages.class.getName());

	/**
	 * {"error":"&lt;message of the key&gt;"}
	 */
	public static String getStringAsJSON(String key) {
		return Json.createObjectBuilder().add("error", messages.getString(key)).build().toString();
	}
}
