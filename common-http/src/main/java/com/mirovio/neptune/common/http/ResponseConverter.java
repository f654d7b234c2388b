/*
 * Turns an Apache HttpResponse into a ResponseEntity that holds the status code, a header map, and
 * the body as either UTF-8 text or raw bytes. Both public methods share the status and header copy
 * and differ only in how they read the body.
 */
package com.mirovio.neptune.common.http;

import com.mirovio.neptune.common.http.exception.ServiceException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class ResponseConverter {

	/**
	 * Convert http response to responseEntity
	 * @param httpResponse
	 * @return
	 */
	private ResponseEntity convertResponseEntity(HttpResponse httpResponse) {
		ResponseEntity responseEntity = new ResponseEntity();
		
		responseEntity.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		
		Map<String, String> headerMap = new HashMap<>();
		Header[] headers = httpResponse.getAllHeaders();
		if (headers != null && headers.length > 0) {
			// Headers are keyed by name in a HashMap, so for repeated names such as Set-Cookie
			// only the last value is kept.
			for (Header header:headers) {
				headerMap.put(header.getName(), header.getValue());
			}
		}
		responseEntity.setResponseHeaders(headerMap);
		return responseEntity;
	}

	/**
	 * Convert http response to string type responseEntity
	 * @param httpResponse
	 * @return
	 * @throws ServiceException
	 */
	public ResponseEntity convertRespoinseEntityToString(HttpResponse httpResponse) throws ServiceException {
		try {
			ResponseEntity responseEntity = convertResponseEntity(httpResponse);
			// A missing entity gives an empty string, and UTF-8 is used when the entity declares
			// no charset. Reading consumes the entity, so the body cannot be read a second time.
			responseEntity.setBody(httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			return responseEntity;
		} catch (ParseException | IOException e) {
			throw new ServiceException(e);
		}
	}

	
	/**
	 * Convert http response to byte type responseEntity
	 * @param httpResponse
	 * @return
	 * @throws ServiceException
	 */
	public ResponseEntity convertRespoinseEntityToBytes(HttpResponse httpResponse) throws ServiceException {
		try {
			ResponseEntity responseEntity = convertResponseEntity(httpResponse);
			// A missing entity gives a zero-length array rather than null.
			responseEntity.setBytes(httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity()));
			return responseEntity;
		} catch (ParseException | IOException e) {
			throw new ServiceException(e);
		}		
	}

}
