package com.ericsson.neptune.security.authprovider;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * What the sign-in provider's validate URL answers for an access token, {"user_name":"...","expires_in":seconds}, or
 * {"error_code":1|2,"error_message":"..."} for an invalid or expired token (the codes of JwtTokenValidator). A
 * provider that cannot be reached or fails gives SERVER_ERROR.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenInfo {

	public static final int INVALID_TOKEN = 1;
	public static final int EXPIRED_TOKEN = 2;
	public static final int SERVER_ERROR = 500;

	private int error_code;
	private String error_message;
	private int expires_in;
	private String user_name;
	private String accessToken;

	public static TokenInfo parse(String json) throws IOException {
		return new ObjectMapper().readValue(json, TokenInfo.class);
	}

	public boolean isValid() {
		return error_code == 0 && user_name != null;
	}

	public boolean isServerError() {
		return error_code == SERVER_ERROR;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Without the access token, which is not written to the log.
	 */
	@Override
	public String toString() {
		return "TokenInfo [user_name=" + user_name + ", expires_in=" + expires_in + ", error_code=" + error_code
		        + ", error_message=" + error_message + "]";
	}
}
