/*
 * Registers one shared instance of each of the three REST resources with JAX-RS through
 * getSingletons. getClasses is left empty, so no resource is created per request.
 */
package com.ericsson.neptune.rest.services;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class NeptuneRESTServicesApplication extends Application {

	HashSet<Object> singletons = new HashSet<Object>();
	HashSet<Class<?>> classes = new HashSet<Class<?>>();

	/**
	 * Created by this field initializer, which runs before the constructor body adds it to the
	 * singleton set.
	 */
	ConfigurationSettingsResource settingsService = new ConfigurationSettingsResource();
	UsersResource usersService = null;
	LicenseManagerResource licenseService = null;
	

	public NeptuneRESTServicesApplication() {

		singletons.add(settingsService);
		
		usersService = new UsersResource();
		singletons.add(usersService);
		
		licenseService = new LicenseManagerResource();
        singletons.add(licenseService);
	}

	@Override
	public Set<Class<?>> getClasses() {
		return classes;
	}

	@Override
	public Set<Object> getSingletons() {
		return singletons;
	}
}
