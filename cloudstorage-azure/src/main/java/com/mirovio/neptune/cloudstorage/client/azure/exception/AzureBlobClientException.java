/*
 * Exception the Azure client throws, a CloudStorageClientException so callers of the generic
 * client can catch it, which can also carry the storage service's HTTP status and error text
 * through the overridden getters. Only the two constructors that take statusCode and
 * serviceMessage set them; the other three leave both null.
 */
package com.mirovio.neptune.cloudstorage.client.azure.exception;

import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

/**
 * statusCode and serviceMessage are those of the storage service's error, null when there is none.
 */
public class AzureBlobClientException extends CloudStorageClientException {

	/**
	 * Boxed so that a missing status stays null instead of reading as 0.
	 */
	private Integer statusCode;
	private String serviceMessage;

	public AzureBlobClientException(String message) {
		super(message);
	}

	public AzureBlobClientException(Throwable cause) {
		super(cause);
	}

	public AzureBlobClientException(Throwable cause, Integer statusCode, String serviceMessage) {
		super(cause);
		this.statusCode = statusCode;
		this.serviceMessage = serviceMessage;
	}

	public AzureBlobClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public AzureBlobClientException(String message, Throwable cause, Integer statusCode, String serviceMessage) {
		super(message, cause);
		this.statusCode = statusCode;
		this.serviceMessage = serviceMessage;
	}

	@Override
	public Integer getStatusCode() {
		return statusCode;
	}

	@Override
	public String getServiceMessage() {
		return serviceMessage;
	}
}
