package com.ericsson.neptune.security;

import com.ericsson.neptune.security.authprovider.TokenInfo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

/**
 * The authenticated user of a request (or of a browser session): the user name, the token it signed in with (an
 * OAuth2 access token, or the password of a Basic sign-in), when that token expires and the roles
 * (MODULENAME_PERMISSIONNAME) the user holds.
 */
public class NeptunePrincipal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String token;
	private Date expiryDate;
	private Set<String> roles;

	public NeptunePrincipal() {
	}

	/**
	 * A principal that never expires.
	 */
	public NeptunePrincipal(String userName) {
		this.userName = userName;
	}

	/**
	 * The user of a token the sign-in provider validated; it expires expires_in seconds from now.
	 */
	public NeptunePrincipal(TokenInfo tokenInfo, String token) {
		this.userName = tokenInfo.getUser_name();
		this.token = token;
		if (tokenInfo.getExpires_in() > 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, tokenInfo.getExpires_in());
			this.expiryDate = cal.getTime();
		}
	}

	/**
	 * @return true if the token has expired
	 */
	public boolean isExpired() {
		return expiryDate != null && new Date().after(expiryDate);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}
}
