package com.ericsson.neptune.componentmgr.service;

import com.ericsson.neptune.distributed.component.jaxb.ComponentType;

import java.util.List;

/**
 * Fetches the registration data of the registered components and keeps their modules in the realm.
 */
public interface IComponentSynchronizer {

    void synchronize();

    /**
     * Synchronizes the component of that name; false when it is unknown or did not answer.
     */
    boolean updateRegistration(String componentName);

    /**
     * The registration data of the components that answered.
     */
    List<ComponentType> getComponentRegistrationData();

    void deleteComponentRegistrationData(List<String> componentNames);
}
