package com.sysavio.neptune.configuration.entity;

import java.io.Serializable;

/**
 * The installed product: title and version from product.properties, whether the licence is valid, and the
 * server's date and time pattern. Serializable, as the remote view returns it.
 */
public interface IProductInfo extends Serializable {

	String getProductVersion();

	String getProductTitle();

	String getServerTimeDisplayPattern();

	Boolean isLicenseValid();
}
