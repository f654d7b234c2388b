/*
 * Read-only holder of a customer solution name and version, backed by a map that is either
 * supplied or defaulted to empty strings.
 */
package com.sysavio.neptune.configuration.entity;

import java.util.HashMap;
import java.util.Map;

public class CustomerProductInfo implements ICustomerProductInfo {

	public static final String APPLICATION_CUSTOMER_TITLE_KEY = "customerSolutionName";
	public static final String APPLICATION_CUSTOMER_VERSION = "customerSolutionVersion";
	private Map<String, String> info = null;

	/**
	 * Keeps the given map itself, so later changes to it show through the getters. A key missing
	 * from it makes its getter return null.
	 */
	public CustomerProductInfo(Map<String, String> customerProductInfo) {
		this.info = customerProductInfo;
	}

	public CustomerProductInfo() {
		this.info = new HashMap<String, String>();
		this.info.put(APPLICATION_CUSTOMER_TITLE_KEY, "");
		this.info.put(APPLICATION_CUSTOMER_VERSION, "");
	}

	public String getCustomerProductVersion() {
		return this.info.get(APPLICATION_CUSTOMER_VERSION);
	}

	public String getCustomerProductTitle() {
		return this.info.get(APPLICATION_CUSTOMER_TITLE_KEY);
	}

}
