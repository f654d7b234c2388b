package com.sysavio.neptune.configuration.entity;

import java.io.Serializable;

/**
 * The customer solution installed, from the environment settings. Serializable, as the remote view returns it.
 */
public interface ICustomerProductInfo extends Serializable {

	String getCustomerProductVersion();

	String getCustomerProductTitle();
}
