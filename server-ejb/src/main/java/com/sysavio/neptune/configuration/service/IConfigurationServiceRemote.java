package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.entity.ICustomerProductInfo;
import com.sysavio.neptune.configuration.entity.IPrepackInfo;
import com.sysavio.neptune.configuration.entity.IProductInfo;

/**
 * Remote view of the configuration service: what is installed.
 */
public interface IConfigurationServiceRemote {

	IProductInfo getProductInfo();

	ICustomerProductInfo getCustomerProductInfo();

	IPrepackInfo getPrepackInfo();
}
