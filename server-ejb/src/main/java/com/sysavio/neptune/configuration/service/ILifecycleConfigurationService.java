package com.sysavio.neptune.configuration.service;

/**
 * Started by the container before the service answers.
 */
public interface ILifecycleConfigurationService {

	void start() throws Exception;
}
