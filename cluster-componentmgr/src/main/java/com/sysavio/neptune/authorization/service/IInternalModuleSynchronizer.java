package com.sysavio.neptune.authorization.service;

/**
 * Keeps the realm's modules and permissions in step with what this server and the registered components define.
 */
public interface IInternalModuleSynchronizer {

    /**
     * Stores the modules of this server.
     */
    void synchronize();

    /**
     * Stores the modules that the provider gives for the component of that id.
     */
    void synchronize(Long componentId, IModuleProvider moduleProvider);

    /**
     * Grants every permission to the roles of the administrator.
     */
    void updateAdministratorRoles();

    /**
     * Grants every permission to the roles of the services user.
     */
    void updateServicesUserRoles();
}
