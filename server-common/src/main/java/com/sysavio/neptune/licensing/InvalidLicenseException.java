package com.sysavio.neptune.licensing;

/**
 * The licence cannot be read or is not valid.
 */
public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException(String message) {
		super(message);
	}
}
