package com.sysavio.neptune.licensing;

import java.util.Properties;

/**
 * Reads the installed licence: properties such as expirationDate (yyyy-MM-dd) and IsRCSOnly.
 */
public interface ILicenseManager {

	String getProperty(String key) throws InvalidLicenseException;

	Properties getProperties() throws InvalidLicenseException;
}
