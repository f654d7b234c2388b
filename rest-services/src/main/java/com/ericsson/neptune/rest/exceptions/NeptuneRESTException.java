package com.ericsson.neptune.rest.exceptions;

import javax.json.Json;

/**
 * A REST request that cannot be served; the message goes back to the caller as JSON.
 */
public class NeptuneRESTException extends Exception {

	private static final long serialVersionUID = 1L;

	public NeptuneRESTException(String message) {
		super(message);
	}

	/**
	 * {"error":"..."}
	 */
	public String getErrorAsJSON() {
		return Json.createObjectBuilder().add("error", String.valueOf(getMessage())).build().toString();
	}
}
