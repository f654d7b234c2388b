package com.sysavio.neptune.licensing.ejb;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;

import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The licence manager that ships: no valid licence is installed, so every read is refused.
 */
@Stateless(name = "LicenseManager")
@Local(ILicenseManager.class)
public class LicenseManager implements ILicenseManager {

	private static final String NO_LICENSE = "No valid licence is installed";

	@Override
	public String getProperty(String key) throws InvalidLicenseException {
		throw new InvalidLicenseException(NO_LICENSE);
	}

	@Override
	public Properties getProperties() throws InvalidLicenseException {
		throw new InvalidLicenseException(NO_LICENSE);
	}
}
