/*
 * Reports a GCS storage failure as a CloudStorageClientException with an optional status code and
 * service message. Each constructor passes the message, the cause or both to the parent and then
 * calls setValue. The variants without those two arguments store null for both, so callers must
 * null-check getStatusCode and getServiceMessage.
 */
package com.mirovio.neptune.cloudstorage.client.gcp.exception;

import com.mirovio.neptune.cloudstorage.client.exception.CloudStorageClientException;

public class GCPStorageClientException extends CloudStorageClientException {

	/**
	 * Boxed so that null can mean no status was supplied.
	 */
	private Integer statusCode;
	private String serviceMessage;

	public GCPStorageClientException(Throwable cause, Integer statusCode, String serviceMessage) {
		super(cause);
		setValue(statusCode, serviceMessage);
	}

	public GCPStorageClientException(Throwable cause) {
		super(cause);
		setValue(null, null);
	}

	private void setValue(Integer statusCode, String serviceMessage) {
		this.statusCode=statusCode;
		this.serviceMessage=serviceMessage;
	}

	public GCPStorageClientException(String message, Integer statusCode, String serviceMessage) {
		super(message);
		setValue(statusCode, serviceMessage);
	}

	public GCPStorageClientException(String message) {
		super(message);
		setValue(null, null);
	}

	public GCPStorageClientException(String message, Throwable cause, Integer statusCode, String serviceMessage) {
		super(message, cause);
		setValue(statusCode, serviceMessage);
	}

	public GCPStorageClientException(String message, Throwable cause) {
		super(message, cause);
		setValue(null, null);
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
