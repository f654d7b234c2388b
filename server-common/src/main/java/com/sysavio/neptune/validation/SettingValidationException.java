package com.sysavio.neptune.validation;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;

/**
 * Settings that fail their definitions; the errors go back to REST callers as JSON.
 */
public class SettingValidationException extends ValidationException {

	private static final long serialVersionUID = 1L;

	public SettingValidationException(List<String> validationErrors) {
		super(validationErrors);
	}

	/**
	 * {"validationErrors":["...", ...]}
	 */
	public String getValidationErrorsAsJSON() {
		JsonArrayBuilder errors = Json.createArrayBuilder();
		getMessages().forEach(errors::add);
		return Json.createObjectBuilder().add("validationErrors", errors).build().toString();
	}
}
