package com.ericsson.neptune.rest.authorization;

import java.util.Calendar;
import java.util.Date;

/**
 * This is Standard fields for carrying authenticated
 * user information
 */
public class NeptuneSSOPrincipal {

	private int expiryLimit;
	private String userName;
	private Date expiryDate = null;

	/**
	 * 
	 * @return true if the Security Token has expired
	 */
	public boolean isExpired() {
		if ((expiryDate != null) && (Calendar.getInstance().getTime().after(expiryDate)))
			return true;
		return false;
	}

	/**
	 * Clear all the fields in the Security Principal
	 */
	public void clearAll() {
		userName = "";
		expiryDate = null;
		expiryLimit = 0;
	}

	/**
	 * Getter
	 * 
	 * @return the expiry limit
	 */
	public int getExpiryLimit() {
		return expiryLimit;
	}

	/**
	 * Setter
	 * 
	 * @param expiryLimit
	 *            the expiry limit
	 */
	public void setExpiryLimit(int expiryLimit) {
		this.expiryLimit = expiryLimit;
		if (expiryLimit > 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, expiryLimit);
			this.expiryDate = cal.getTime();
		}
	}

	/**
	 * Getter
	 * 
	 * @return the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Setter
	 * 
	 * @param userName
	 *            the user name to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
